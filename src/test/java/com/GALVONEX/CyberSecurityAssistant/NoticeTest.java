/*
 * Exercises the notice centre end to end: opening it from the bell on main, its three tabs, a
 * notice's detail screen, bulk mark-read and delete on the edit screen, and the pop-up ad images
 * that link to notices. Each test starts from main through AppTest helpers and moves by clicks,
 * waiting on destination() and screen() before reading views. The helpers build on one another:
 * openCentre gets to the centre, showKind switches its tab, and list() is read again after each
 * switch because the rows shown belong to the selected tab.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NoticeTest extends AppTest {

    /**
     * Main shows a pop-up dialog on launch, so it is dismissed first; the unread badge reading "6"
     * is the sign that the notices have loaded before the bell is tapped.
     */
    private void openCentre() {
        guideSeen();
        launch(R.id.mainFragment);
        waitFor(() -> dialog() != null);
        dialog().dismiss();
        // The bulk-edit test ends by expecting "3" here, so this count is its starting point.
        waitFor(() -> ((TextView) view(R.id.txt_main_unread)).getText().toString().equals("6"));
        click(R.id.img_main_bell);
        waitFor(() -> destination() == R.id.noticeMainFragment && screen().getView() != null);
    }

    private RecyclerView list() {
        RecyclerView list = view(R.id.recycler_notice_main);
        // Waiting for laid-out children as well as adapter items keeps callers' getChildAt(0) and
        // getChildAt(1) from returning null.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** Starts at main and taps one of the pop-up ads. */
    private void tapAd(int image) {
        guideSeen();
        launch(R.id.mainFragment);
        waitFor(() -> dialog() != null);
        dialog().findViewById(image).performClick();
    }

    private void showKind(int tab) {
        TabLayout tabs = view(R.id.tab_notice_main_layout);
        // Only the tab changes here; callers wait on list() or texts() afterwards to see that
        // tab's rows.
        tabs.getTabAt(tab).select();
    }

    @Test
    public void theBellOpensTheCentreWithItsThreeKinds() {
        openCentre();
        TabLayout tabs = view(R.id.tab_notice_main_layout);
        assertEquals(3, tabs.getTabCount());
        // The titles are in tab order, so titles[i] must be in the list shown by tab i.
        String[] titles = {"資安情報：釣魚簡訊提醒", "系統推播：服務維護公告", "好康資訊：限時優惠"};
        for (int i = 0; i < 3; i++) {
            showKind(i);
            List<String> texts = texts(list());
            assertTrue(texts.toString(), texts.contains(titles[i]));
            // Every kind holds at least one unread notice, and such a notice shows "NEW".
            assertTrue(texts.contains("NEW"));
        }
        assertEquals(Arrays.asList("資安情報", "系統推播", "好康資訊"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
    }

    @Test
    public void aNoticeOpensWithItsTextsAndImages() {
        openCentre();
        // Row 0 of the first tab is the phishing notice, which has texts, a link button and
        // images.
        list().getChildAt(0).performClick();
        waitFor(() -> destination() == R.id.noticeDetailFragment && screen().getView() != null);
        assertEquals("資安情報", ((TextView) view(R.id.toolbar_notice_detail_title)).getText().toString());
        assertEquals("資安情報：釣魚簡訊提醒", ((TextView) view(R.id.txt_notice_detail_title)).getText().toString());
        assertEquals("請勿點擊不明連結。", ((TextView) view(R.id.txt_notice_detail_content2)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.btn_notice_detail_link).getVisibility());
        ImageView image = view(R.id.img_notice_detail_image1);
        // The image arrives later than the texts, so the test waits on the drawable rather than
        // asserting it at once.
        waitFor(() -> image.getDrawable() != null);
        click(R.id.btn_notice_detail_close);
        waitFor(() -> destination() == R.id.noticeMainFragment && screen().getView() != null);
        // back in the centre, the review flow has run once
        assertFalse(new ViewModelProvider(activity).get(NoticeTagViewModel.class).isToReviewFlow());
        // a notice with no text and no images opens too
        list().getChildAt(1).performClick();
        waitFor(() -> destination() == R.id.noticeDetailFragment && screen().getView() != null);
        // Row 1 has no text and no images, yet the detail screen still opens and shows its title.
        assertEquals("資安情報：系統更新", ((TextView) view(R.id.txt_notice_detail_title)).getText().toString());
    }

    @Test
    public void bulkEditMarksReadAndDeletesSystemPush() {
        openCentre();
        // read: the selected notice loses its New label and the badge count drops
        click(R.id.txt_notice_main_edit);
        waitFor(() -> destination() == R.id.noticeEditFragment && screen().getView() != null);
        // The delete button is hidden for the first kind; on the SystemPush tab it is shown
        // (checked further down).
        assertEquals(View.GONE, view(R.id.btn_notice_edit_delete).getVisibility());
        RecyclerView edit = view(R.id.recycler_notice_edit);
        // The first kind holds exactly two notices, so both rows are on screen.
        waitFor(() -> edit.getChildCount() == 2);
        // select all, then leave the second out: bound again, its row shows it unselected
        ((CheckBox) view(R.id.chk_notice_edit_select_all)).setChecked(true);
        settle();
        ((CheckBox) edit.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chk_notice_edit_select)).setChecked(false);
        // Rebinding row 1 checks that the adapter keeps the per-row deselection instead of showing
        // the select-all state again.
        edit.getAdapter().notifyItemChanged(1);
        settle();
        assertFalse(((CheckBox) edit.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chk_notice_edit_select)).isChecked());
        click(R.id.btn_notice_edit_read);
        waitFor(() -> destination() == R.id.noticeMainFragment && screen().getView() != null);
        // Only row 0 was selected when read was tapped, so only it loses its New label, while row
        // 1 keeps it.
        waitFor(() -> list().getChildAt(0).findViewById(R.id.txt_notice_new).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(R.id.txt_notice_new).getVisibility());

        // delete (SystemPush only): every selected notice is hidden
        showKind(1);
        click(R.id.txt_notice_main_edit);
        waitFor(() -> destination() == R.id.noticeEditFragment && screen().getView() != null);
        assertEquals(View.VISIBLE, view(R.id.btn_notice_edit_delete).getVisibility());
        ((CheckBox) view(R.id.chk_notice_edit_select_all)).setChecked(true);
        click(R.id.btn_notice_edit_delete);
        waitFor(() -> destination() == R.id.noticeMainFragment && screen().getView() != null);
        // The tab is selected again before checking, because the centre's list shows whichever tab
        // is selected.
        showKind(1);
        waitFor(() -> texts(view(R.id.recycler_notice_main)).isEmpty());

        // select all, then read, leaves the deleted ones deleted
        click(R.id.txt_notice_main_edit);
        waitFor(() -> destination() == R.id.noticeEditFragment && screen().getView() != null);
        ((CheckBox) view(R.id.chk_notice_edit_select_all)).setChecked(true);
        click(R.id.btn_notice_edit_read);
        waitFor(() -> destination() == R.id.noticeMainFragment && screen().getView() != null);
        showKind(1);
        // settle() is used with a plain assertion here, since the list was already empty and there
        // is no change to wait for.
        settle();
        assertTrue(texts(view(R.id.recycler_notice_main)).isEmpty());

        nav().navigateUp();
        waitFor(() -> destination() == R.id.mainFragment && screen().getView() != null);
        // The badge drops from 6 to 3 after one notice is read and the SystemPush notices are
        // deleted.
        waitFor(() -> ((TextView) view(R.id.txt_main_unread)).getText().toString().equals("3"));
    }

    @Test
    public void anAdsNoticeLinkOpensThatNotice() {
        tapAd(R.id.img_ad2);
        waitFor(() -> destination() == R.id.noticeDetailFragment && screen().getView() != null);
        assertEquals("好康資訊", ((TextView) view(R.id.toolbar_notice_detail_title)).getText().toString());
        assertEquals("好康資訊：限時優惠", ((TextView) view(R.id.txt_notice_detail_title)).getText().toString());
        // Once the ad's notice has opened, MyApplication.actionGoTo is left empty.
        assertTrue(MyApplication.actionGoTo.isEmpty());
    }

    @Test
    public void anAdsLinkToAMissingNoticeOpensTheCentreOnlyOnce() {
        tapAd(R.id.img_ad3);
        waitFor(() -> destination() == R.id.noticeMainFragment && screen().getView() != null);
        // Ad 3 links to a notice that does not exist, so the centre opens on its first tab.
        assertEquals(0, ((TabLayout) view(R.id.tab_notice_main_layout)).getSelectedTabPosition());
        list();
        // A single back press lands on main, which shows the centre was pushed onto the stack only
        // once.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals(R.id.mainFragment, destination());
    }
}
