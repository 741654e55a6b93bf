/*
 * Tests the main screen: the service list with the statuses the app writes after checking each
 * service, the product tabs, drag-to-reorder and the pop-up ad. Services are seeded through the
 * view model with tokens the backend issued, so the app's checks and requests work against them.
 * The ad is kept off by writing today's date under the same preference key that the "don't show
 * today" box writes. newStart relaunches with the ad flag on, as a fresh process would. The
 * expected list texts pair each product label with its masked account and a status word.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.db.AppDatabase;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 900dp-tall screen, which gives the list and the ad dialog that much height to lay out in.
 */
@Config(qualifiers = "h900dp")
public class MainScreenTest extends AppTest {

    /** Stores a service with fresh tokens from the backend, as a login would. */
    private void seed(String type, String product, String account, int status, int sequence) {
        String[] tokens = backend.issueTokens(product, account);
        // For example, HiNet "12345678" becomes "HN12****78" and mobile "0912345678" becomes
        // "09******78".
        String hidden = (type.equals("hinet") ? "HN" + account.substring(0, 2) + "****" : "09******") + account.substring(account.length() - 2);
        new ServiceViewModel(RuntimeEnvironment.getApplication()).replaceServices(
                new Service(type, product, account, hidden, "utag", tokens[0], tokens[1], status, sequence));
        // Waits until the row can be read back, so the launch that follows sees it.
        waitFor(() -> AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).serviceDao().getService(product, account).size() == 1);
    }

    /** The services' texts, without the add-service cell's label. */
    private static List<String> services(RecyclerView list) {
        List<String> texts = texts(list);
        // Removes the first occurrence only; the list has one add-service cell.
        texts.remove("新增服務");
        return texts;
    }

    private void noAdToday() {
        // The ad is skipped when this holds today's date, as the last test's checkbox step shows.
        Utils.getSharedPreferences().edit().putString("adTime", Utils.getDate(0, true)).commit();
    }

    private void newStart() throws Exception {
        controller.pause().stop().destroy();
        // Turns the flag back on, as at a new process start.
        setStatic(Utils.class, "showAdTag", true);
        launch(R.id.mainFragment);
    }

    @Test
    public void returningToMainLeavesOneObserverOfTheUnreadCount() throws Exception {
        guideSeen();
        noAdToday();
        launch(R.id.mainFragment);
        // Two round trips, so a leaked observer would show as a count above 1.
        for (int i = 0; i < 2; i++) {
            click(R.id.img_main_setting);
            waitFor(() -> destination() == R.id.settingsFragment && screen().getView() != null);
            nav().navigateUp();
            waitFor(() -> destination() == R.id.mainFragment && screen().getView() != null);
        }
        assertEquals(1, observers(new ViewModelProvider(activity).get(NoticeTagViewModel.class).getUnreadCount()));
    }

    @Test
    public void listsTheStoredServicesWithTheCheckedStatusesFiltersByTabAndShowsTheVersion() {
        guideSeen();
        noAdToday();
        // Seeded with status 5, so seeing 1 later shows that the check rewrote it.
        seed("hinet", "HinetHicare", "12345678", 5, 1);
        seed("hinet", "HinetHicare", "23456789", 1, 2);
        seed("mobile", "MobileHicare", "0912345678", 1, 3);
        seed("mobile", "MobileHicare", "0923456789", 1, 4);
        seed("hinet", "HinetHisecure", "99999999", 1, 5);
        // These set up the password-modified, bad-token and other answers for the third, fourth
        // and fifth rows.
        backend.setSubscription("MobileHicare", "0912345678", "passwd_modified");
        backend.revokeRefreshTokens("0923456789");
        backend.expireAccessTokens("0923456789");
        launch(R.id.mainFragment);
        RecyclerView list = view(R.id.recycler_service_list);
        List<String> all = Arrays.asList("色守Ｈ", "HN12****78", "正常", "色守Ｈ", "HN23****89", "未訂閱",
                "色守行", "09******78", "密碼已變更", "色守行", "09******89", "請重新驗證", "防駭Ｈ", "HN99****99", "異常");
        waitFor(() -> services(list).equals(all));
        int[] icons = {R.mipmap.hicare_01, R.mipmap.hicare_01, R.mipmap.hicare_m_01, R.mipmap.hicare_m_01, R.mipmap.hisecure_01};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = list.getLayoutManager().findViewByPosition(i).findViewById(R.id.img_service);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Each row ends with status equal to its sequence, following the answer codes 1 to 5.
        assertEquals(Arrays.asList("[1, 1]", "[2, 2]", "[3, 3]", "[4, 4]", "[5, 5]"), statusBySequence());

        // The HiNet tab shows the two HiNet hiCare rows and the HiNet hiSecure row. The mobile tab
        // shows the two mobile rows.
        List<String> hinet = new ArrayList<>(all.subList(0, 6));
        hinet.addAll(all.subList(12, 15));
        TabLayout tabs = view(R.id.tab_main_layout);
        tabs.getTabAt(1).select();
        waitFor(() -> services(list).equals(hinet));
        tabs.getTabAt(2).select();
        waitFor(() -> services(list).equals(all.subList(6, 12)));
        tabs.getTabAt(0).select();
        waitFor(() -> services(list).equals(all));

        assertEquals("版本 1.2.1", ((TextView) view(R.id.txt_app_version)).getText().toString());
        // Position 5, after the five services, is the add-service cell.
        tapRow(list, 5, false);
        waitFor(() -> destination() == R.id.addServiceFragment);
    }

    /** The stored [sequence, status] pairs in list order. */
    private List<String> statusBySequence() {
        List<String> out = new ArrayList<>();
        // storedServices rows are "name account status sequence", so parts 3 and 2 give the
        // sequence and status.
        for (String row : storedServices()) out.add(Arrays.asList(row.split(" ")[3], row.split(" ")[2]).toString());
        return out;
    }

    @Test
    public void aLongPressDragMovesAServiceAndStoresTheNewOrder() {
        guideSeen();
        noAdToday();
        seed("hinet", "HinetHicare", "12345678", 1, 1);
        seed("hinet", "HinetOtm", "12345678", 1, 2);
        seed("hinet", "HinetHisecure", "12345678", 1, 3);
        launch(R.id.mainFragment);
        RecyclerView list = view(R.id.recycler_service_list);
        waitFor(() -> services(list).equals(Arrays.asList("色守Ｈ", "HN12****78", "正常", "網管Ｈ", "HN12****78", "正常", "防駭Ｈ", "HN12****78", "正常")));
        settle();

        // as a finger would: press, hold past the long-press timeout (onLongClick starts the drag), move down past the next row, lift
        View row = list.getLayoutManager().findViewByPosition(0);
        // The touch point is the middle of the first row.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout is what starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 0.15 row height carry the finger 1.5 rows down, past the second row's
            // middle.
            y += row.getHeight() * 0.15f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        // The first two rows swap and the sequences are renumbered 1, 2, 3 in the new order.
        waitFor(() -> storedServices().equals(Arrays.asList("HinetOtm 12345678 1 1", "HinetHicare 12345678 1 2", "HinetHisecure 12345678 1 3")));
        waitFor(() -> services(list).equals(Arrays.asList("網管Ｈ", "HN12****78", "正常", "色守Ｈ", "HN12****78", "正常", "防駭Ｈ", "HN12****78", "正常")));
    }

    @Test
    public void popUpAdsShowOncePerProcessAndNotAgainOnADayMarkedDontShowToday() throws Exception {
        guideSeen();
        launch(R.id.mainFragment);
        waitFor(() -> dialog() != null);
        AlertDialog ad = dialog();
        for (int card : new int[]{R.id.card_ad1, R.id.card_ad2, R.id.card_ad3}) {
            assertEquals(View.VISIBLE, ad.findViewById(card).getVisibility());
        }
        // with three pictures loaded, the tick box and the button stay inside the window
        for (int image : new int[]{R.id.img_ad1, R.id.img_ad2, R.id.img_ad3}) {
            // The layout check below is valid only once all three images have loaded.
            waitFor(() -> ((ImageView) dialog().findViewById(image)).getDrawable() instanceof BitmapDrawable);
        }
        settle();
        for (int control : new int[]{R.id.checkBox, R.id.btn_ad_close}) {
            View v = ad.findViewById(control);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Each control must have height and end inside the dialog's window.
            assertTrue(v.getHeight() > 0 && at[1] + v.getHeight() <= ad.getWindow().getDecorView().getHeight());
        }
        ad.findViewById(R.id.btn_ad_close).performClick();
        assertFalse(ad.isShowing());
        // once per process: main again shows none
        click(R.id.img_main_setting);
        waitFor(() -> destination() == R.id.settingsFragment);
        nav().navigateUp();
        waitFor(() -> destination() == R.id.mainFragment && screen().getView() != null);
        settle();
        // The ad is shown once per process, so returning to main shows none.
        assertNull(dialog());

        // the next start shows it again; "don't show today", then its web link
        newStart();
        waitFor(() -> dialog() != null);
        ad = dialog();
        ad.findViewById(R.id.checkBox).performClick();
        // Ticking the box stores today's date under adTime.
        assertEquals(Utils.getDate(0, true), Utils.getSharedPreferences().getString("adTime", ""));
        // Tapping the first picture closes the dialog and opens its link in a browser intent.
        ad.findViewById(R.id.img_ad1).performClick();
        assertFalse(ad.isShowing());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/promo", web.getDataString());

        // The date just stored suppresses the ad even though the flag is on again.
        newStart();
        settle();
        assertNull(dialog());
    }
}
