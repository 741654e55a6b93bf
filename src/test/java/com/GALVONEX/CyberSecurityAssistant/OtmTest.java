/*
 * Drives the HiNet OTM screens through the UI: login on the verify screen, the week on OTM main
 * with its day dialogs, the settings for custom slots, parent and priority modes, and the report
 * with its record dialog. Two further tests call HinetOtmViewModel and Utils directly for the slot
 * counts and the category words. The helpers chain together: openVerify reaches the verify screen,
 * login and week() reach the loaded main screen, and openSettings, row and openDay work in
 * settings, where adapter position 0 is the header and positions 1 to 7 are Monday to Sunday. The
 * screens share the activity-scoped HinetOtmViewModel, and the tests check its flags and
 * observers.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.adapter.HinetOtmWeekSetAdapter;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tall screen: the week and the settings days fit without scrolling. */
@Config(qualifiers = "h1600dp")
public class OtmTest extends AppTest {

    /** main → add-service cell → the OTM image; lands on the verify screen. */
    private void openVerify() throws Exception {
        guideSeen();
        // Utils.showAdTag is turned off before main launches; the notice tests show main opening a
        // pop-up dialog on launch, and these tests never dismiss it.
        setStatic(Utils.class, "showAdTag", false);
        launch(R.id.mainFragment);
        // Row 0 of the service list is the add-service cell.
        tapRow(view(R.id.recycler_service_list), 0, false);
        waitFor(() -> destination() == R.id.addServiceFragment && screen().getView() != null);
        click(R.id.img_add_service_otm);
        waitFor(() -> destination() == R.id.otmVerifyFragment && screen().getView() != null);
    }

    /**
     * Waits for nothing after the tap; callers follow up with answerDialog() for rejected input or
     * week() for a successful login.
     */
    private void login(String account, String password) {
        ((EditText) view(R.id.ed_hinet_otm_verify_account)).setText(account);
        ((EditText) view(R.id.ed_hinet_otm_verify_password)).setText(password);
        click(R.id.btn_hinet_otm_verify_add);
    }

    /** Logs in with the seeded account and waits for OTM main to show the week. */
    private RecyclerView openMain() throws Exception {
        openVerify();
        // The account 12345678 with password 12345678 is the one the backend accepts.
        login("12345678", "12345678");
        return week();
    }

    private RecyclerView week() {
        waitFor(() -> destination() == R.id.otmMainFragment && screen().getView() != null);
        RecyclerView week = view(R.id.recycler_hinet_otm_query_set);
        // Seven rows, Monday to Sunday, mean the week set has arrived.
        waitFor(() -> week.getAdapter() != null && week.getChildCount() == 7);
        settle(); // the time query has answered
        return week;
    }

    /** Taps a day row on main and returns the dialog's texts (title, count, slots). */
    private List<String> dayDialog(RecyclerView week, int day) {
        // Lets 400 ms of main-looper time pass before tapping the next day row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // apart from the last tap
        tapRow(week, day, false);
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.txt_hinet_otm_week_set_title) != null);
        AlertDialog d = dialog();
        // Without this, texts() would see only the rows that fit, so slots further down a day's
        // list would be missing.
        layOutAll(d.findViewById(R.id.recycler_hinet_otm_week_set));
        List<String> texts = texts(d.getWindow().getDecorView());
        // The dialog is closed so that the next dayDialog call's dialog() finds the new one.
        d.findViewById(R.id.btn_hinet_otm_week_set_close).performClick();
        return texts;
    }

    private void openSettings() {
        click(R.id.img_hinet_otm_main_setting);
        waitFor(() -> destination() == R.id.otmSettingFragment && screen().getView() != null);
        // Row 0 is the header that holds the mode switches, so its presence means the list is
        // bound.
        waitFor(() -> row(0) != null);
    }

    private View row(int position) {
        RecyclerView days = view(R.id.recycler_hinet_otm_setting_day);
        // The holder is null until that position is laid out; row() then returns null, and waitFor
        // keeps polling.
        RecyclerView.ViewHolder holder = days.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Opens a day's panel in settings and returns its row. */
    private View openDay(int position) {
        // Tapping the day's header expands its panel; the wait confirms the same position now
        // shows layout_setting_day.
        row(position).findViewById(R.id.linear_days).performClick();
        waitFor(() -> row(position) != null && row(position).findViewById(R.id.layout_setting_day).getVisibility() == View.VISIBLE);
        return row(position);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Lays a dialog's list out tall enough for all its rows. */
    private static void layOutAll(RecyclerView list) {
        // An exact height of 9000 px is enough for all 48 slot rows, so every one is bound at
        // once.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 9000);
    }

    private void save() {
        click(R.id.btn_hinet_otm_setting_save);
        // A save is counted as successful only when the answer dialog shows success_ok.
        assertEquals(activity.getString(R.string.success_ok), answerDialog());
    }

    @Test
    public void verifyRejectsBadInputThenLoginStoresTheServiceAndOpensOtmMain() throws Exception {
        openVerify();
        // A seven-digit account, an empty password and an empty account are each rejected with
        // error_login_input.
        for (String[] bad : new String[][]{{"1234567", "12345678"}, {"12345678", ""}, {"", "12345678"}}) {
            login(bad[0], bad[1]);
            assertEquals(activity.getString(R.string.error_login_input), answerDialog());
            settle();
            assertNull(dialog()); // no call answered with a second dialog
        }
        assertEquals(R.id.otmVerifyFragment, destination());
        // Rejected logins store no service.
        assertTrue(storedServices().isEmpty());

        login("12345678", "12345678");
        week();
        // One service record is stored for the seeded account after a successful login.
        assertEquals(Collections.singletonList("HinetOtm 12345678 1 1"), storedServices());
    }

    @Test
    public void mainShowsTheWeekAndADayOpensItsOpenSlots() throws Exception {
        RecyclerView week = openMain();
        // Texts come in pairs of day and mode: Monday to Friday are custom, Saturday is open all
        // day and Sunday is closed all day.
        assertEquals(Arrays.asList("週一", "自訂時段", "週二", "自訂時段", "週三", "自訂時段", "週四", "自訂時段",
                "週五", "自訂時段", "週六", "整日開放", "週日", "整日管制"), texts(week));
        // The account 12345678 is shown as HN, its first two digits, four stars and its last two
        // digits.
        assertEquals("HN12****78", text(view(R.id.txt_hinet_otm_main_account)));
        assertEquals(View.GONE, view(R.id.txt_hinet_otm_main_status).getVisibility());

        List<String> monday = dayDialog(week, 0);
        // Monday's open slots run from 07:00 to 22:00, which is 15 hours × 2 = 30 half-hour slots,
        // so the slots just before and just after that range are absent.
        assertEquals(Arrays.asList("週一 開放時段", "關閉", "30 個時段", "07:00-07:30"), monday.subList(0, 4));
        assertTrue(monday.contains("21:30-22:00"));
        assertFalse(monday.contains("06:30-07:00") || monday.contains("22:00-22:30"));
        // A whole-day mode shows its mode word and a confirm button in place of a slot list.
        assertEquals(Arrays.asList("週六 開放時段", "關閉", "整日開放", "確定"), dayDialog(week, 5));
        assertEquals(Arrays.asList("週日 開放時段", "關閉", "整日管制", "確定"), dayDialog(week, 6));
    }

    @Test
    public void settingsSaveCustomSlotsThenParentMode() throws Exception {
        openMain();
        openSettings();
        // Position 1 is Monday, so this sets Monday to open all day.
        openDay(1).findViewById(R.id.rdi_open).performClick();
        View saturday = openDay(6);
        saturday.findViewById(R.id.rdi_custom).performClick();
        TabLayout tabs = saturday.findViewById(R.id.tab_time_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Saturday switches from open all day to custom with every slot open, and each box clicked
        // closes one slot.
        saturday.findViewById(R.id.chk_time_13).performClick();   // 06:00-06:30, tab 06-12
        tabs.getTabAt(3).view.performClick();                      // tab 00-06
        saturday.findViewById(R.id.chk_time_01).performClick();   // 00:00-00:30
        save();
        RecyclerView week = week();
        assertEquals(Arrays.asList("週一", "整日開放"), texts(week.getChildAt(0)));
        assertEquals(Arrays.asList("週六", "自訂時段"), texts(week.getChildAt(5)));
        List<String> sat = dayDialog(week, 5);
        // Two slots are closed, so 48 − 2 = 46 remain, and the first open one is now 00:30-01:00.
        assertEquals(Arrays.asList("週六 開放時段", "關閉", "46 個時段", "00:30-01:00"), sat.subList(0, 4));
        assertFalse(sat.contains("06:00-06:30"));
        assertTrue(sat.contains("06:30-07:00"));

        openSettings();
        ((Switch) row(0).findViewById(R.id.sw_hinet_otm_setting_parent_mode)).performClick();
        CheckBox allow30 = row(0).findViewById(R.id.chk_hinet_otm_setting_parent_allow1);
        // Turning on parent mode checks the 30-minute allowance by default.
        assertTrue(allow30.isChecked());
        row(0).findViewById(R.id.chk_hinet_otm_setting_parent_allow2).performClick();  // 1 小時
        // Choosing 1 hour unchecks 30 minutes, so only one allowance is selected at a time.
        assertFalse(allow30.isChecked());
        save();
        week();
        assertEquals(View.VISIBLE, view(R.id.linear_hinet_otm_main_parent).getVisibility());
        assertEquals(View.GONE, view(R.id.linear_hinet_otm_main).getVisibility());
        String countdown = text(view(R.id.txt_hinet_otm_main_parent_time));
        // The 1-hour countdown may have lost a minute or two by the time it is read, so 0 h 58
        // min, 0 h 59 min and 1 h 0 min are all accepted.
        assertTrue(countdown, countdown.matches("0 小時 5[89] 分鐘|1 小時 0 分鐘"));
        assertEquals(View.VISIBLE, view(R.id.vw_hinet_otm_main_mask).getVisibility());
        openSettings();                                              // opened in parent mode, the days are masked
        assertEquals(View.VISIBLE, view(R.id.vw_hinet_otm_setting_mask).getVisibility());
    }

    @Test
    public void reportSplitsTheRecordsAndABasicRowShowsItsWeek() throws Exception {
        openMain();
        // Clearing reviewManager lets the test show, further down, that returning to main creates
        // it again.
        setStatic(Utils.class, "reviewManager", null);
        click(R.id.img_hinet_otm_main_report);
        waitFor(() -> destination() == R.id.otmReportFragment && screen().getView() != null);
        RecyclerView parent = view(R.id.recycler_hinet_otm_report_parent);
        RecyclerView normal = view(R.id.recycler_hinet_otm_report_normal);
        // Three children are two records and the footer row.
        waitFor(() -> parent.getChildCount() == 3);
        String footer = activity.getString(R.string.report_footer_content, 14);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        // The expected dates are computed from today, to match records dated relative to the day
        // the test runs.
        String daysAgo1 = LocalDate.now().minusDays(1).format(day), daysAgo8 = LocalDate.now().minusDays(8).format(day);
        // The parent tab holds the parent-mode and immediate-block records; the normal tab below
        // holds the basic-setting ones.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(3).format(day) + " 08:15:00", "家長模式 - 1小時", "網頁/10.0.0.8",
                LocalDate.now().minusDays(5).format(day) + " 19:30:00", "立即限制", "電話語音/10.0.0.9", footer), texts(parent));

        TabLayout tabs = view(R.id.tab_hinet_otm_report_layout);
        tabs.getTabAt(1).view.performClick();
        // Selecting tab 1 hides the parent list and shows the normal one.
        assertEquals(View.GONE, parent.getVisibility());
        waitFor(() -> normal.getChildCount() == 3);
        assertEquals(Arrays.asList(daysAgo1 + " 21:30:00", "基本設定", "APP/127.0.0.1",
                daysAgo8 + " 10:00:00", "基本設定", "客服設定/10.0.0.10", footer), texts(normal));

        tapRow(normal, 2, false); // the footer row opens nothing
        assertNull(dialog());
        tapRow(normal, 1, false);
        waitFor(() -> dialog() != null);
        AlertDialog d = dialog();
        Spinner spinner = d.findViewById(R.id.spinner_hinet_otm_report);
        RecyclerView slots = d.findViewById(R.id.recycler_hinet_otm_report);
        // The spinner being enabled and the slot adapter being set show that the record's week has
        // loaded.
        waitFor(() -> spinner.isEnabled() && slots.getAdapter() != null);
        assertEquals(daysAgo8 + " 10:00:00", text(d.findViewById(R.id.txt_hinet_otm_report_date)));
        assertEquals("客服設定/10.0.0.10", text(d.findViewById(R.id.txt_hinet_otm_report_content)));
        // On Monday, slots 0 and 15 are closed and slot 16 is open; on Sunday all three are open.
        assertEquals(Arrays.asList("週一", "00:00-00:30", "管制", "07:30-08:00", "管制", "08:00-08:30", "開放"), detail(spinner, slots, 0));
        assertEquals(Arrays.asList("週日", "00:00-00:30", "開放", "07:30-08:00", "開放", "08:00-08:30", "開放"), detail(spinner, slots, 6));
        d.findViewById(R.id.btn_hinet_otm_report_close).performClick();

        // back to main runs the review flow
        activity.getOnBackPressedDispatcher().onBackPressed();
        week();
        // reviewManager is read by reflection to check that it is no longer null.
        Field review = Utils.class.getDeclaredField("reviewManager");
        review.setAccessible(true);
        assertNotNull(review.get(null));
        HinetOtmViewModel vm = new ViewModelProvider(activity).get(HinetOtmViewModel.class);
        // The view model's review flag is false again once main has run the flow.
        assertFalse(vm.isToReviewFlow());
        // the report and its dialog have left, and main observes once
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(observers(vm.getNormalEditRecord()), observers(vm.getReportWeekSetLiveData()), observers(vm.getWeekSetLiveData())));
    }

    @Test
    public void openSlotsFollowEachDaysModeAndItsSlotString() {
        // Built directly rather than through a ViewModelProvider, so no screen shares or observes
        // this instance.
        HinetOtmViewModel vm = new HinetOtmViewModel(RuntimeEnvironment.getApplication());
        vm.setAccount("12345678");
        // The first token that backend.issueTokens returns serves as the access token.
        vm.setAccessToken(backend.issueTokens("HinetOtm", "12345678")[0]);
        assertEquals(Collections.nCopies(7, 48), vm.getWeekOpenSet()); // before any answer: open all day
        List<List<String>> slots = vm.getWeekSetDetail();
        // Week-set codes: 0 is open all day, 1 is closed all day, 2 is custom; in a day's slot
        // strings, "0" is open and "1" is closed.
        vm.getWeekSet().set(0, 2);                   // custom, every slot closed
        Collections.fill(slots.get(0), "1");
        vm.getWeekSet().set(1, 2);                   // custom, every slot open
        vm.getWeekSet().set(2, 1);                   // closed all day, whatever its slots say
        vm.getWeekSet().set(3, 2);                   // custom, the first and last half hour open
        Collections.fill(slots.get(3), "1");
        slots.get(3).set(0, "0");
        slots.get(3).set(47, "0");
        // Day 4 keeps code 0, so its slots do not matter and it counts as 48 open.
        Collections.fill(slots.get(4), "1");         // open all day, whatever its slots say
        boolean[] saved = {false};
        vm.saveWeekSet(new HinetOtmViewModel.VolleyCallback() {
            public void onSuccess(org.json.JSONObject result) { saved[0] = true; }
            public void onFailure(com.android.volley.NetworkResponse error) { }
        });
        waitFor(() -> saved[0]);
        Collections.fill(slots.get(3), "0");         // the query replaces what is held
        vm.getTimeQuery(error -> { });
        waitFor(() -> vm.getWeekSetLiveData().getValue() != null);

        // Days 4 to 6 were left at code 0 and read back unchanged.
        assertEquals(Arrays.asList(2, 2, 1, 2, 0, 0, 0), vm.getWeekSet());
        // Day 0 has all slots "1", giving 0 open; day 1 is custom with its slots untouched, giving
        // 48; day 3 has only slots 0 and 47 open, giving 2.
        assertEquals(Arrays.asList(0, 48, 0, 2, 48, 48, 48), vm.getWeekOpenSet());
        assertEquals(Arrays.asList(0, 47), vm.getWeekOpenSetDetail().get(3));
        // Slot i starts at i × 30 minutes, so slot 47 is the last half hour of the day.
        assertEquals("23:30-24:00", vm.getTimeList().get(47));
        // the day dialog lists the open slots, and none for a whole open day
        assertEquals(2, new HinetOtmWeekSetAdapter(3, vm).getItemCount());
        assertEquals(0, new HinetOtmWeekSetAdapter(1, vm).getItemCount());
    }

    @Test
    public void categoriesAndAllowTimesReadAsWords() {
        // Each case is code, allow time, expected category and, for P only, the expected
        // allowance: N, A and B ignore the time, an unknown code comes back as itself, 60 to 240
        // minutes read in hours, and 30 and 90 read in minutes.
        String[][] cases = {{"N", "", "基本設定"}, {"A", "", "立即限制"}, {"B", "", "立即開放"}, {"X", "60", "X"}, {"P", "30", "家長模式 - 30分鐘", "30 分鐘"},
                {"P", "60", "家長模式 - 1小時", "1 小時"}, {"P", "120", "家長模式 - 2小時", "2 小時"}, {"P", "180", "家長模式 - 3小時", "3 小時"},
                {"P", "240", "家長模式 - 4小時", "4 小時"}, {"P", "90", "家長模式 - 90分鐘", "90 分鐘"}};
        for (String[] c : cases) {
            assertEquals(c[2], Utils.transformCategory(c[0], c[1]));
            if (c.length > 3) assertEquals(c[3], Utils.transformAllowTime(c[1]));
        }
    }

    @Test
    public void parentAndPriorityModeExcludeEachOther() throws Exception {
        openMain();
        openSettings();
        HinetOtmViewModel vm = new ViewModelProvider(activity).get(HinetOtmViewModel.class);
        View header = row(0);
        Switch parentMode = header.findViewById(R.id.sw_hinet_otm_setting_parent_mode);
        Switch priorityMode = header.findViewById(R.id.sw_hinet_otm_setting_priority_mode);
        CheckBox bypassed = header.findViewById(R.id.chk_hinet_otm_setting_priority_bypassed);
        parentMode.performClick();
        assertEquals(View.VISIBLE, view(R.id.vw_hinet_otm_setting_mask).getVisibility());
        priorityMode.performClick();                                 // priority on: parent off, 立即開放 by default
        assertFalse(parentMode.isChecked());
        assertTrue(bypassed.isChecked());
        // The flags are read in the order parent, blocked, bypassed, user-defined.
        assertEquals(Arrays.asList(false, false, true, false), Arrays.asList(vm.getIsParent(), vm.getIsBlocked(), vm.getIsBypassed(), vm.getIsUserdefine()));
        parentMode.performClick();                                   // parent on: priority off, the days stay masked
        assertFalse(priorityMode.isChecked());
        assertEquals(View.VISIBLE, view(R.id.vw_hinet_otm_setting_mask).getVisibility());
        // Turning parent mode back on also sets the user-defined flag and clears bypassed.
        assertEquals(Arrays.asList(true, false, false, true), Arrays.asList(vm.getIsParent(), vm.getIsBlocked(), vm.getIsBypassed(), vm.getIsUserdefine()));
        priorityMode.performClick();
        save();                                                      // B: 開放中
        week();
        assertEquals("開放中", text(view(R.id.txt_hinet_otm_main_status)));
        assertEquals(View.VISIBLE, view(R.id.vw_hinet_otm_main_mask).getVisibility());

        openSettings();                                              // the screen restores 立即開放, then 立即限制
        // Settings restore the saved priority mode, so the switch is waited on before the blocked
        // box is clicked.
        waitFor(() -> ((Switch) row(0).findViewById(R.id.sw_hinet_otm_setting_priority_mode)).isChecked());
        row(0).findViewById(R.id.chk_hinet_otm_setting_priority_blocked).performClick();
        // Checking blocked unchecks bypassed, so only one priority choice holds at a time.
        assertFalse(((CheckBox) row(0).findViewById(R.id.chk_hinet_otm_setting_priority_bypassed)).isChecked());
        save();                                                      // A: 限制中, and the days are masked
        RecyclerView week = week();
        assertEquals("限制中", text(view(R.id.txt_hinet_otm_main_status)));
        tapRow(week, 0, false);
        // While the status is blocked, tapping a day opens no dialog.
        assertNull(dialog());
    }

    /** Picks a day in the record dialog's spinner; returns the day and the slots 0, 15 and 16 as shown. */
    private List<String> detail(Spinner spinner, RecyclerView slots, int day) {
        spinner.setSelection(day);
        // The adapter may still hold the previous day until it reports 48 items for the new
        // selection.
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() == 48);
        layOutAll(slots);
        List<String> all = texts(slots);
        // Each of the 48 slot rows gives two texts, time and state, so 96 in all; indices 30 to 33
        // belong to slots 15 and 16.
        assertEquals(96, all.size());
        return Arrays.asList(spinner.getSelectedItem().toString(), all.get(0), all.get(1), all.get(30), all.get(31), all.get(32), all.get(33));
    }
}
