/*
 * Tests the tutorial, whose pages come from the backend's UserGuide call and are shown in a
 * Banner. One button steps through the pages and finishes on the last one. On first run, finishing
 * sets both the first-open time and the guide-seen time and then opens main. Reopened from
 * settings, the tutorial shows a toolbar that can close it. Finishing there renews the guide time
 * but keeps the first-open time.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.data.Tutorial;
import com.youth.banner.Banner;

import org.junit.Test;

public class TutorialTest extends AppTest {

    /** Waits for the guide pages from the backend, then returns the Banner. */
    private Banner pages() {
        Banner banner = view(R.id.bnr_tutorial);
        // The button becomes visible only after the pages have arrived, so both conditions are
        // waited for.
        waitFor(() -> banner.getAdapter() != null && view(R.id.btn_tutorial).getVisibility() == View.VISIBLE);
        return banner;
    }

    private void finish(Banner banner) {
        Button button = view(R.id.btn_tutorial);
        while (banner.getCurrentItem() < banner.getRealCount() - 1) click(R.id.btn_tutorial);
        assertEquals("開始使用", button.getText().toString());
        click(R.id.btn_tutorial);
        waitFor(() -> destination() == R.id.mainFragment);
    }

    @Test
    public void firstRunShowsTheGuidePagesAndFinishingStoresTheTimesThenOpensMain() {
        launch(R.id.tutorialFragment);
        Banner banner = pages();
        Button button = view(R.id.btn_tutorial);
        // On first run, the toolbar and its close item stay hidden.
        assertEquals(View.INVISIBLE, view(R.id.toolbar_tutorial).getVisibility());
        assertEquals(3, banner.getRealCount());
        // The backend builds each src from its image address plus the seeded file name, so the
        // third page ends with guide3.png.
        assertTrue(((Tutorial) banner.getAdapter().getRealData(2)).getSrc().endsWith("/guide3.png"));
        // the pages have room, and the first one shows its picture
        RecyclerView shown = (RecyclerView) banner.getViewPager2().getChildAt(0);
        waitFor(() -> shown.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) shown.findViewHolderForAdapterPosition(0).itemView).getDrawable() != null);
        assertTrue(banner.getWidth() > 0 && banner.getHeight() > 0);
        assertEquals("下一步", button.getText().toString());
        click(R.id.btn_tutorial);
        assertEquals(1, banner.getCurrentItem());
        assertEquals("下一步", button.getText().toString());
        click(R.id.btn_tutorial);
        assertEquals(2, banner.getCurrentItem());
        assertEquals("開始使用", button.getText().toString());
        // The first-open time stays empty until the last page is finished.
        assertEquals("", Utils.getFirstOpenTime());
        click(R.id.btn_tutorial);
        waitFor(() -> destination() == R.id.mainFragment);
        assertNotEquals("", Utils.getFirstOpenTime());
        assertNotEquals("", Utils.getUserGuideTime());
    }

    @Test
    public void settingsReopensItWithACloseToolbarAndFinishingKeepsTheFirstOpenTime() {
        // A guide time in 2099 is newer than any guide, so the start goes to main instead of the
        // tutorial. The earlier first-open time must survive the visit.
        Utils.getSharedPreferences().edit().putString("firstOpenTime", "2020-01-01 00:00:00")
                .putString("userGuideTime", "2099-01-01 00:00:00").commit();
        launch(R.id.mainFragment);
        click(R.id.img_main_setting);
        waitFor(() -> destination() == R.id.settingsFragment);
        click(R.id.txt_other_item_1);
        waitFor(() -> destination() == R.id.tutorialFragment);
        assertEquals(3, pages().getRealCount());
        Toolbar toolbar = view(R.id.toolbar_tutorial);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Triggers the close menu item directly, which should return to settings without finishing
        // the tutorial.
        toolbar.getMenu().performIdentifierAction(R.id.close_item_1, 0);
        waitFor(() -> destination() == R.id.settingsFragment);

        click(R.id.txt_other_item_1);
        waitFor(() -> destination() == R.id.tutorialFragment);
        finish(pages());
        assertEquals("2020-01-01 00:00:00", Utils.getFirstOpenTime());
        // Finishing from settings replaces the 2099 guide time, while the first-open time stays as
        // it was.
        assertNotEquals("2099-01-01 00:00:00", Utils.getUserGuideTime());
    }
}
