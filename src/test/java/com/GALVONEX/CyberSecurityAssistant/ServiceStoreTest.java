/*
 * Tests the Room-backed service and notice-tag storage through the view models that the screens
 * use. Each test gets a fresh ServiceViewModel. The expect helper observes a LiveData until its
 * rows, written as text, match the expected list, and then hands back the entities. The first
 * three tests work on the stored services only: their order by sequence, filtering by type,
 * replacing a row, single-row updates and renumbering after a drag. The last test starts the
 * activity so that NoticeTagViewModel runs against notices from the backend and the notice_tag
 * table.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.adapter.ServiceAdapter;
import com.GALVONEX.CyberSecurityAssistant.db.AppDatabase;
import com.GALVONEX.CyberSecurityAssistant.db.NoticeTag;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.drag.RecyclerItemTouchHelperCallback;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stored services and notice tags (Room), through the view models the screens use. */
public class ServiceStoreTest extends AppTest {
    private ServiceViewModel services;

    @Before
    public void viewModel() {
        // Built straight from the Robolectric application rather than through ViewModelProvider,
        // so the three service tests need no launched activity.
        services = new ServiceViewModel(RuntimeEnvironment.getApplication());
    }

    private Service service(String type, String product, String account, String token, int sequence) {
        // Hidden account, utag and status are fixed, and the two tokens differ only by their
        // prefix, so every row can be told apart by its token: token "h" gives access "a-h" and
        // refresh "r-h".
        return new Service(type, product, account, "hidden", "utag", "a-" + token, "r-" + token, 1, sequence);
    }

    /** Waits until the live list reads as expected, each row as "product account status sequence accessToken". */
    private List<Service> expect(LiveData<List<Service>> data, String... rows) {
        // Both lists are cleared on every emission, so after the wait they hold only the latest
        // list the LiveData delivered.
        List<Service> last = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        Observer<List<Service>> observer = list -> {
            last.clear();
            last.addAll(list);
            seen.clear();
            for (Service s : list) seen.add(s.getProduct() + " " + s.getAccount() + " " + s.getStatus() + " " + s.getSequence() + " " + s.getAccessToken());
        };
        // observeForever needs no lifecycle owner. The finally block removes the observer so that
        // later calls on the same LiveData do not stack observers.
        data.observeForever(observer);
        try {
            waitFor(() -> seen.equals(Arrays.asList(rows)));
        } catch (AssertionError e) {
            // When waitFor gives up with an AssertionError, the same comparison is made with
            // assertEquals, so the failure message shows both the expected and the last seen rows.
            assertEquals(Arrays.asList(rows), seen);
        } finally {
            data.removeObserver(observer);
        }
        // Returns the entities themselves, so callers can read ids and fields that the text form
        // leaves out, such as refresh token, utag and hidden account.
        return last;
    }

    private void storeThree() {
        // Stored out of order (sequences 2, 3, 1), so the ordered results show sorting by sequence
        // rather than by insertion. The two hinet rows share an account and differ only by
        // product.
        services.replaceServices(service("mobile", "MobileHicare", "0912345678", "m", 2));
        services.replaceServices(service("hinet", "HinetHicare", "12345678", "h", 3));
        services.replaceServices(service("hinet", "HinetOtm", "12345678", "o", 1));
    }

    @Test
    public void servicesComeBackInStoredOrderAndASecondLoginReplacesTheRow() {
        storeThree();
        expect(services.getAllServices(), "HinetOtm 12345678 1 1 a-o", "MobileHicare 0912345678 1 2 a-m", "HinetHicare 12345678 1 3 a-h");
        expect(services.getTypeServices("hinet"), "HinetOtm 12345678 1 1 a-o", "HinetHicare 12345678 1 3 a-h");
        expect(services.getTypeServices("mobile"), "MobileHicare 0912345678 1 2 a-m");
        // An empty type gives every service, in the same order as getAllServices.
        expect(services.getTypeServices(""), "HinetOtm 12345678 1 1 a-o", "MobileHicare 0912345678 1 2 a-m", "HinetHicare 12345678 1 3 a-h");

        // The same product and account stored again with token "h2" leaves three rows, with only
        // HinetHicare's tokens changed.
        services.replaceServices(service("hinet", "HinetHicare", "12345678", "h2", 3));
        expect(services.getAllServices(), "HinetOtm 12345678 1 1 a-o", "MobileHicare 0912345678 1 2 a-m", "HinetHicare 12345678 1 3 a-h2");
    }

    @Test
    public void statusAndTokenUpdatesChangeThatRowAlone() {
        storeThree();
        List<Service> rows = expect(services.getAllServices(), "HinetOtm 12345678 1 1 a-o", "MobileHicare 0912345678 1 2 a-m", "HinetHicare 12345678 1 3 a-h");
        // rows.get(1) is MobileHicare (sequence 2). Its status goes from 1 to 4 by id.
        services.updateStatusServices(rows.get(1).getId(), 4);
        // Targets the row by product and account, so HinetOtm, which shares account 12345678, must
        // keep its tokens.
        services.updateTokenServices("HinetHicare", "12345678", "a-new", "r-new", "HN12****78", "u-new");
        rows = expect(services.getAllServices(), "HinetOtm 12345678 1 1 a-o", "MobileHicare 0912345678 4 2 a-m", "HinetHicare 12345678 1 3 a-new");
        // Only the third row's refresh token changes; r-o and r-m show that the other two rows
        // were left alone.
        assertEquals(Arrays.asList("r-o", "r-m", "r-new"), Arrays.asList(rows.get(0).getRefreshToken(), rows.get(1).getRefreshToken(), rows.get(2).getRefreshToken()));
        assertEquals("u-new", rows.get(2).getUtag());
        assertEquals("hidden", rows.get(0).getHiddenAcc());
    }

    @Test
    public void aDragStoresTheNewOrderOfTheShownTabAndLeavesTheOthersInPlace() {
        storeThree();
        // the HiNet tab shows HinetOtm (1) and HinetHicare (3); drag the first below the second
        ServiceAdapter adapter = new ServiceAdapter();
        // Position 0 is HinetOtm (sequence 1) and position 1 is HinetHicare (sequence 3), taken
        // from the stored rows.
        adapter.setAllServices(expect(services.getTypeServices("hinet"), "HinetOtm 12345678 1 1 a-o", "HinetHicare 12345678 1 3 a-h"));
        RecyclerItemTouchHelperCallback callback = new RecyclerItemTouchHelperCallback(adapter, services, true, true, RuntimeEnvironment.getApplication());
        // Swapping the adapter's own list stands in for the move. Nothing is written until
        // clearView below.
        Collections.swap(adapter.getAllServices(), 0, 1);
        // Called directly with a throwaway RecyclerView and holder, as at the end of a drag. The
        // shown rows take the tab's sequences in their new order: HinetHicare gets 1 and HinetOtm
        // gets 3, while MobileHicare, in another tab, keeps 2.
        callback.clearView(new RecyclerView(RuntimeEnvironment.getApplication()), new ServiceAdapter.ServiceViewHolder(new View(RuntimeEnvironment.getApplication())));
        expect(services.getAllServices(), "HinetHicare 12345678 1 1 a-h", "MobileHicare 0912345678 1 2 a-m", "HinetOtm 12345678 1 3 a-o");
    }

    @Test
    public void noticeTagsMarkNoticesReadOrDeletedAndAreKept() {
        guideSeen();
        Utils.getSharedPreferences().edit().putString("adTime", Utils.getDate(0, true)).commit();
        launch(R.id.mainFragment);
        NoticeTagViewModel tags = new ViewModelProvider(activity).get(NoticeTagViewModel.class);
        // Six unread at the start: two notices each of GoodNews, InfoSecurity and SystemPush, as
        // the restarted activity below shows.
        waitFor(() -> tags.getUnreadCount().getValue() == 6);
        tags.replaceNoticeTag(new NoticeTag("InfoSecurity", "1", 1));
        // Tagging the same SystemPush notice a second time replaces its state rather than adding a
        // tag. Two notices are tagged, so the count drops by 2 to 4, not by 3.
        tags.replaceNoticeTag(new NoticeTag("SystemPush", "3", 1));
        tags.replaceNoticeTag(new NoticeTag("SystemPush", "3", 2));
        // Asserted without waiting, so the count and the tag maps change in memory at once. The
        // database write is waited for separately below.
        assertEquals(4, (int) tags.getUnreadCount().getValue());
        assertEquals(Integer.valueOf(1), tags.getNoticeTags("InfoSecurity").get("1"));
        assertEquals(Integer.valueOf(2), tags.getNoticeTags("SystemPush").get("3"));
        // Read from the table directly. Only two rows exist, because the second SystemPush "3" tag
        // replaced the first, keeping state 2.
        waitFor(() -> storedTags().equals(Arrays.asList("InfoSecurity 1 1", "SystemPush 3 2")));

        // the next start reads them back
        controller.pause().stop().destroy();
        launch(R.id.mainFragment);
        NoticeTagViewModel next = new ViewModelProvider(activity).get(NoticeTagViewModel.class);
        // The restarted screen reloads all six notices. The unread count of 4 then comes from the
        // tags read back from the database.
        waitFor(() -> next.getNotices("GoodNews").size() == 2 && next.getNotices("InfoSecurity").size() == 2 && next.getNotices("SystemPush").size() == 2);
        waitFor(() -> next.getUnreadCount().getValue() == 4);
        assertEquals(Integer.valueOf(2), next.getNoticeTags("SystemPush").get("3"));
    }

    private List<String> storedTags() {
        List<String> out = new ArrayList<>();
        // Goes around the DAO with raw SQL. The ORDER BY makes the list comparable regardless of
        // insertion order, and state is read as an int.
        try (Cursor c = AppDatabase.getDatabase(activity).getOpenHelper().getReadableDatabase()
                .query("SELECT type, id, state FROM notice_tag ORDER BY type, id")) {
            while (c.moveToNext()) out.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
        }
        return out;
    }
}
