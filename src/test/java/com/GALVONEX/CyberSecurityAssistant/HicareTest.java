/*
 * Drives the hiCare screens once per product, HiNet then mobile, through login, the main screen,
 * settings and the report, and checks the views, the stored service rows and the observer counts.
 * The field p holds the current product. The id, screen, account and row helpers read it to build
 * the view ids, destinations and expected values for that product, so each loop or openMain sets
 * it first. openMain relaunches the activity and logs in, and waitMain is the common wait for the
 * main screen. The first test also records every URL queued on the Volley singleton, to prove that
 * locally rejected input sends nothing.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.db.AppDatabase;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.http.VolleySingleton;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;
import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** hiCare, HiNet and mobile: each job runs once per product, as the two are near copies (ids differ by hinet/mobile). */
public class HicareTest extends AppTest {
    /**
     * Each value replaces "%s" in the view-id templates and picks the mobile or HiNet branch of
     * every helper through p.
     */
    private static final String[] PRODUCTS = {"hinet", "mobile"};
    /**
     * The password that the tests expect to log in both products' accounts.
     */
    private static final String PASSWORD = "12345678";
    /**
     * The product under test; mobile(), id(), screen(), account() and row() all read it, so it
     * must be set before any of them runs.
     */
    private String p;
    /**
     * URLs queued since the last clear(). The Volley listener adds to it while the test reads and
     * clears it, hence the synchronized wrapper.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Runs before each test. It turns off the flag that MainScreenTest turns on to show the pop-up
     * ad, so the only dialogs seen here are the screens' own answers.
     */
    @Before
    public void noAd() throws Exception {
        setStatic(Utils.class, "showAdTag", false);
    }

    @Test
    public void verifyRejectsBadInputAndStoresAGoodLogin() {
        guideSeen();
        launch(R.id.mainFragment);
        // Registered once on the shared queue, so it records requests from every product in the
        // loop.
        VolleySingleton.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) calls.add(request.getUrl());
        });
        for (String product : PRODUCTS) {
            p = product;
            toVerify();
            // Cleared after reaching Verify, so only requests caused by the submissions below are
            // counted.
            calls.clear();
            String inputError = activity.getString(R.string.error_login_input);
            // An empty account and a one-character-short account (for example "2345678" for HiNet)
            // must both fail before any request is made. The isEmpty check on calls proves that.
            submit("", PASSWORD);
            assertEquals(inputError, answerDialog());
            submit(account().substring(1), PASSWORD);
            assertEquals(inputError, answerDialog());
            assertTrue(calls.toString(), calls.isEmpty());
            // A wrong password gets the same input error; calls is not checked here, because this
            // case may reach the backend.
            submit(account(), "wrong");
            assertEquals(inputError, answerDialog());
            // A second account with a valid password that the backend reports as not subscribed.
            // The answer differs and the screen stays on Verify.
            submit(mobile() ? "0923456789" : "23456789", mobile() ? "12345678" : "23456789");
            assertEquals(activity.getString(R.string.error_login_unsubscription), answerDialog());
            assertEquals(screen("Verify"), destination());
            submit(account(), PASSWORD);
            waitMain();
            assertTrue(storedServices().contains(row()));
            // Cleared again before going back, so the next product starts from an empty record.
            calls.clear();
            activity.getOnBackPressedDispatcher().onBackPressed();
            // The next product's toVerify needs the service list on screen.
            waitFor(() -> destination() == R.id.mainFragment && screen().getView() != null);
        }
    }

    @Test
    public void mainShowsTheCategoriesAndTheParentCountdown() throws Exception {
        for (String product : PRODUCTS) {
            openMain(product);
            // The five statuses in the order video, social, eshop, game, safe, as fresh from
            // login.
            assertEquals(Arrays.asList("啟用", "關閉", "啟用", "關閉", "啟用"), statuses());
            assertEquals(View.GONE, view(id("linear_%s_hicare_main_account")).getVisibility());
            assertEquals(mobile() ? "09******78" : "HN12****78", text("txt_%s_hicare_main_account"));
            // The backend now holds a 240-minute temporary allow, which the running screen has not
            // yet fetched.
            parentModeFromElsewhere();
            // back to the service list, and in again by its row
            activity.getOnBackPressedDispatcher().onBackPressed();
            waitFor(() -> destination() == R.id.mainFragment && screen().getView() != null);
            // The list rows follow the stored order, so the row's index in storedServices() is its
            // position in the list.
            tapRow(view(R.id.recycler_service_list), storedServices().indexOf(row()), false);
            waitMain();
            assertEquals(View.VISIBLE, view(id("vw_%s_hicare_main_mask")).getVisibility());
            assertEquals(View.GONE, view(id("txt_%s_hicare_main_account")).getVisibility());
            assertEquals(mobile() ? "09******78" : "HN12****78", text("txt_%s_hicare_main_parent_account"));
            // 240 minutes set a moment ago leaves 239 whole minutes, shown as 3 hours 59 minutes.
            assertEquals("3 小時 59 分鐘", text("txt_%s_hicare_main_time"));
            // Leaving main and coming back must not leave a second observer on the parent-mode
            // data.
            assertEquals(1, observers(isParent()));
        }
    }

    @Test
    public void settingsSaveCategoriesAndMainShowsThem() throws Exception {
        for (String product : PRODUCTS) {
            openMain(product);
            // Toggles only the social switch, so only the second status flips.
            saveSettings("sw_%s_hicare_setting_social");
            assertEquals(Arrays.asList("啟用", "啟用", "啟用", "關閉", "啟用"), statuses());
            assertEquals(1, observers(isParent()));
        }
    }

    @Test
    public void reportShowsTotalsParentHistoryAndACategorysDays() throws Exception {
        for (String product : PRODUCTS) {
            openMain(product);
            // Cleared so the assertion at the end shows that returning from the report asked for a
            // review.
            setStatic(Utils.class, "reviewManager", null);
            click(id("img_%s_hicare_main_report"));
            RecyclerView blocks = view(id("recycler_%s_hicare_report_block_list"));
            // Six children: the five category rows plus the footer.
            waitFor(() -> blocks.getAdapter() != null && blocks.getChildCount() == 6);
            // Record counts per category, then a footer built from the 14-day period.
            assertEquals(Arrays.asList("有害網站", "6 筆記錄", "影音網站", "4 筆記錄", "社群網站", "1 筆記錄",
                    "購物網站", "無攔阻記錄", "遊戲網站", "無攔阻記錄", activity.getString(R.string.report_footer_content, 14)), texts(blocks));
            tapRow(blocks, 5, false); // the footer: stays put
            assertEquals(screen("Report"), destination());
            tapRow(blocks, 0, false);
            waitFor(() -> destination() == screen("Detail") && screen().getView() != null);
            RecyclerView days = view(id("recycler_%s_hicare_report_detail"));
            waitFor(() -> days.getAdapter() != null && days.getChildCount() > 0);
            assertEquals("有害網站", text("toolbar_%s_hicare_detail_title"));
            // The first category's 6 records split into 5 one day back and 1 four days back, with
            // the dates built by the same Utils calls the app uses.
            assertEquals(Arrays.asList(Utils.transformDate(Utils.getDate(1, true)), "5次",
                    Utils.transformDate(Utils.getDate(4, true)), "1次"), texts(days).subList(0, 4));
            ((Toolbar) view(id("toolbar_%s_hicare_detail"))).getMenu().performIdentifierAction(R.id.close_item_1, 0);
            waitFor(() -> destination() == screen("Report") && screen().getView() != null);
            assertEquals(1, observers(reportTotals()));
            TabLayout tabs = view(id("tab_%s_hicare_report_layout"));
            tabs.getTabAt(1).select();
            RecyclerView parent = view(id("recycler_%s_hicare_report_parent_mode"));
            // On the parent-mode tab the durations sit at the odd positions of the texts. Those
            // positions show the 30-minute, 1-hour and 2-hour history.
            waitFor(() -> parent.getVisibility() == View.VISIBLE && parent.getChildCount() == 4);
            List<String> history = texts(parent);
            assertEquals(Arrays.asList("30 分鐘", "1 小時", "2 小時"), Arrays.asList(history.get(1), history.get(3), history.get(5)));
            activity.getOnBackPressedDispatcher().onBackPressed();
            waitMain();
            // The review request has already been made, so the flag is expected cleared and
            // reviewManager set.
            assertFalse(toReviewFlow());
            assertNotNull(getStatic("reviewManager"));
        }
    }

    @Test
    public void calcAllowTimeCountsWholeMinutesLeft() throws Exception {
        // An empty start time gives "0" allowed and 0 minutes left.
        assertEquals("0", Utils.calcAllowTime("", "60").get("allowTime"));
        assertEquals(0, Utils.calcAllowTime("", "60").get("minutesLeft"));
        long now = System.currentTimeMillis();
        // Started 30 min 20 s ago with 60 allowed: 60 − 30.33 leaves 29 whole minutes.
        assertEquals(29, Utils.calcAllowTime(stamp(now - 30 * 60000 - 20000), "60").get("minutesLeft"));
        assertEquals("60", Utils.calcAllowTime(stamp(now - 30 * 60000 - 20000), "60").get("allowTime"));
        // Started 120 min 1 s ago: 60 − 120.02 gives −60, so an overrun is cut toward zero
        // (flooring would give −61).
        assertEquals(-60, Utils.calcAllowTime(stamp(now - 120 * 60000 - 1000), "60").get("minutesLeft"));
    }

    /** saveSetting picks its calls by old and new mode; main's next query shows what reached the backend. */
    @Test
    public void saveSettingCallsFollowTheModeChange() {
        for (String product : PRODUCTS) {
            // A fresh login with parent mode off, so the first save below is an off-to-on change.
            openMain(product);
            // off -> on: temp allow only, so the category change made before is not sent
            saveSettings("sw_%s_hicare_setting_video", "sw_%s_hicare_setting_mode", "chk_%s_hicare_setting_allow3");
            assertEquals(View.VISIBLE, view(id("vw_%s_hicare_main_mask")).getVisibility());
            // The third allow option gives roughly two hours, shown with the seconds already gone
            // as 1 hour 59 minutes.
            assertEquals("1 小時 59 分鐘", text("txt_%s_hicare_main_time"));
            // The video switch was flipped in the same save, but the status is still the original
            // one.
            assertEquals("啟用", statuses().get(0));
            // on -> on: temp allow again with the new time
            saveSettings("chk_%s_hicare_setting_allow1");
            // The first allow option restarts the countdown at about 30 minutes.
            assertEquals("0 小時 29 分鐘", text("txt_%s_hicare_main_time"));
            // on -> off: restore, then the categories
            saveSettings("sw_%s_hicare_setting_mode", "sw_%s_hicare_setting_video");
            assertEquals(View.GONE, view(id("vw_%s_hicare_main_mask")).getVisibility());
            // After restoring, the video switch flipped on this visit reaches the backend and
            // shows as the first status.
            assertEquals(Arrays.asList("關閉", "關閉", "啟用", "關閉", "啟用"), statuses());
        }
    }

    /** ServiceViewModel.check_service: subscribed 1, unsubscribed 2, password modified 3, bad refresh token 4, other 5. */
    @Test
    public void subscriptionAnswersSetTheServiceStatuses() {
        // Each row's position fixes its expected answer. Both the status and the sequence are
        // expected to equal i + 1.
        String[][] rows = {{"HinetHicare", "12345678"}, {"HinetHicare", "23456789"}, {"MobileHicare", "0912345678"},
                {"MobileHicare", "0923456789"}, {"HinetHicare", "99999999"}};
        // The third row answers "password modified".
        backend.setSubscription("MobileHicare", "0912345678", "passwd_modified");
        for (int i = 0; i < rows.length; i++) {
            String[] t = backend.issueTokens(rows[i][0], rows[i][1]);
            // Stored with status 0, so any non-zero status seen later was written by the check
            // that main runs.
            AppDatabase.getDatabase(MyApplication.getAppContext()).serviceDao().replaceServices(new Service(
                    rows[i][0].startsWith("Hinet") ? "hinet" : "mobile", rows[i][0], rows[i][1], "x", "u", t[0], t[1], 0, i + 1));
        }
        // Expired access and revoked refresh tokens for the fourth row give the bad-refresh-token
        // status.
        backend.expireAccessTokens("0923456789");
        backend.revokeRefreshTokens("0923456789");
        guideSeen();
        launch(R.id.mainFragment);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) expected.add(rows[i][0] + " " + rows[i][1] + " " + (i + 1) + " " + (i + 1));
        // Polls until the check has rewritten every row: "name account status sequence" with both
        // numbers equal to the row's place.
        waitFor(() -> storedServices().equals(expected));
    }

    // ---- helpers ----

    private boolean mobile() {
        return p.equals("mobile");
    }

    private String name() {
        return mobile() ? "MobileHicare" : "HinetHicare";
    }

    /** The stored service after a login, HiNet logged in first. */
    private String row() {
        // The format is "name account status sequence". HiNet logs in first, so mobile's sequence
        // is 2, for example "MobileHicare 0912345678 1 2".
        return name() + " " + account() + " 1 " + (mobile() ? 2 : 1);
    }

    private String account() {
        return mobile() ? "0912345678" : "12345678";
    }

    /** A view id, "%s" standing for hinet or mobile. */
    private int id(String name) {
        // getIdentifier returns 0 for a name that has no id in the package.
        return activity.getResources().getIdentifier(String.format(name, p), "id", activity.getPackageName());
    }

    /** The destination id of this product's screen ("Verify", "Main", …). */
    private int screen(String name) {
        // For example, screen("Verify") on mobile looks up "hicareMobileVerifyFragment". There is
        // no "%s" in this name, so p only acts through the "Mobile" part.
        return id("hicare" + (mobile() ? "Mobile" : "") + name + "Fragment");
    }

    private String text(String name) {
        return texts(view(id(name))).get(0);
    }

    /** main -> the add-service cell -> this product's image. */
    private void toVerify() {
        RecyclerView list = view(R.id.recycler_service_list);
        // The add-service cell is one past the stored services. The wait ensures the list already
        // shows every stored row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == storedServices().size() + 1);
        // The last cell can be below the fold and has no view until scrolled to.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        tapRow(list, list.getAdapter().getItemCount() - 1, false);
        waitFor(() -> destination() == R.id.addServiceFragment && screen().getView() != null);
        click(mobile() ? R.id.img_add_service_hicare_m : R.id.img_add_service_hicare);
        waitFor(() -> destination() == screen("Verify") && screen().getView() != null);
    }

    private void submit(String account, String password) {
        ((EditText) view(id("ed_%s_hicare_verify_account"))).setText(account);
        ((EditText) view(id("ed_%s_hicare_verify_password"))).setText(password);
        click(id("btn_%s_hicare_verify_add"));
    }

    /** A new process that logs the product's account in and lands on its main screen. */
    private void openMain(String product) {
        // Destroys the previous activity so each product starts from a fresh launch. The stored
        // services remain, so the mobile row still gets sequence 2.
        if (activity != null) {
            controller.pause().stop().destroy();
        }
        p = product;
        guideSeen();
        launch(R.id.mainFragment);
        toVerify();
        submit(account(), PASSWORD);
        waitMain();
    }

    private void waitMain() {
        // The video status being visible marks the main screen's data as displayed.
        waitFor(() -> destination() == screen("Main") && screen().getView() != null
                && view(id("txt_%s_hicare_main_video_status")).getVisibility() == View.VISIBLE);
        settle(); // the view model's last value shows first, then the fresh query
    }

    private List<String> statuses() {
        List<String> out = new ArrayList<>();
        for (String c : new String[]{"video", "social", "eshop", "game", "safe"}) out.add(text("txt_%s_hicare_main_" + c + "_status"));
        return out;
    }

    /** main -> settings, taps the given views once the settings have loaded, saves, and waits for main again. */
    private void saveSettings(String... taps) {
        // Main's settings icon. The settle below lets the loaded values land before the taps, or
        // the loaded values would overwrite them.
        click(id("img_%s_hicare_main_setting"));
        waitFor(() -> destination() == screen("Setting") && screen().getView() != null);
        settle();
        // Each template flips or checks one setting in the given order.
        for (String tap : taps) click(id(tap));
        click(id("btn_%s_hicare_setting_save"));
        // Each save expects the success dialog before main is awaited.
        assertEquals(activity.getString(R.string.success_ok), answerDialog());
        waitMain();
    }

    private boolean toReviewFlow() {
        ViewModelProvider vms = new ViewModelProvider(activity);
        return mobile() ? vms.get(MobileHicareViewModel.class).isToReviewFlow() : vms.get(HinetHicareViewModel.class).isToReviewFlow();
    }

    /** The main screen's data and the report's totals: each kept by the screen showing it alone. */
    private LiveData<?> isParent() {
        ViewModelProvider vms = new ViewModelProvider(activity);
        return mobile() ? vms.get(MobileHicareViewModel.class).getIsParentLiveData() : vms.get(HinetHicareViewModel.class).getIsParentLiveData();
    }

    private LiveData<?> reportTotals() {
        ViewModelProvider vms = new ViewModelProvider(activity);
        return mobile() ? vms.get(MobileHicareViewModel.class).getReportTotalData() : vms.get(HinetHicareViewModel.class).getReportTotalData();
    }

    /**
     * Reads a private static field of Utils through reflection.
     */
    private static Object getStatic(String name) throws Exception {
        Field field = Utils.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Parent mode on for 4 hours, set in the backend by another client of the account. */
    private void parentModeFromElsewhere() throws Exception {
        // Fresh tokens for the same account act as another client logged into it.
        String[] tokens = backend.issueTokens(name(), account());
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/" + name() + "SetTempAllow").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + tokens[0]);
        // The body is keyed "hn" or "mobile". bypass_status true with allow_time "240" turns
        // parent mode on for 240 minutes.
        c.getOutputStream().write(("{\"" + (mobile() ? "mobile" : "hn") + "\":\"" + account() + "\",\"setting\":{\"bypass_status\":true,\"allow_time\":\"240\"}}")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    private static String stamp(long millis) {
        // Formats in the default time zone as yyyyMMddHHmmss, the form that calcAllowTime is fed
        // here.
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(millis));
    }
}
