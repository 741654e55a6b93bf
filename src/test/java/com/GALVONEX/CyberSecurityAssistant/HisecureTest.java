/*
 * Tests the hiSecure services for HiNet and mobile. Verifying adds the caller's line without an
 * account entry, and the tests cover the 30-day totals per category and the detail list that loads
 * 30 events a page. A Product record holds each product's destinations, view ids, masked account
 * and seeded per-category counts, so each test loops over both. verify() adds a product and
 * returns its totals list, detail() opens one category, and page() reads the view model's page
 * counter to check paging. The counts drive the expected rows: a category with more than 30 events
 * loads in two pages, a smaller one in one.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHisecureViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHisecureViewModel;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** hiSecure, HiNet and mobile: verify by the caller's line, the 30-day totals, the paged detail. */
public class HisecureTest extends AppTest {

    /**
     * Category titles in the same order as the totals rows and the counts arrays.
     */
    private static final String[] NAMES = {"惡意程式", "釣魚網站", "詐騙網站", "殭屍網路", "挖礦程式", "惡意廣告", "勒索軟體", "間諜程式"};

    /** One product: its screens and views, the line's account, and the seeded 30-day count per category. */
    private static final class Product {
        /**
         * stored is the expected storedServices() row without its trailing sequence; hidden is the
         * masked account shown on main.
         */
        final String stored, hidden;
        final int image, verify, add, main, totals, detail, details;
        /**
         * Events per category as seeded in the backend, indexed like NAMES.
         */
        final int[] counts;
        final int big, small; // a category with two pages, one with a few events

        Product(String stored, String hidden, int image, int verify, int add, int main, int totals, int detail, int details,
                int[] counts, int big, int small) {
            this.stored = stored;
            this.hidden = hidden;
            this.image = image;
            this.verify = verify;
            this.add = add;
            this.main = main;
            this.totals = totals;
            this.detail = detail;
            this.details = details;
            this.counts = counts;
            this.big = big;
            this.small = small;
        }
    }

    /**
     * The HiNet category 0 has 35 events (two pages) and category 1 has 3.
     */
    private static final Product HINET = new Product("HinetHisecure 12345678 1", "HN12****78", R.id.img_add_service_hisecure,
            R.id.hisecureVerifyFragment, R.id.btn_hinet_hisecure_verify_add, R.id.hisecureMainFragment,
            R.id.recycler_hinet_hisecure_report_total, R.id.hisecureDetailFragment, R.id.recycler_hinet_hisecure_report_detail,
            new int[]{35, 3, 0, 2, 0, 0, 0, 1}, 0, 1);
    /**
     * The mobile category 2 has 33 events (two pages) and category 4 has 2.
     */
    private static final Product MOBILE = new Product("MobileHisecure 0912345678 1", "09******78", R.id.img_add_service_hisecure_m,
            R.id.hisecureMobileVerifyFragment, R.id.btn_mobile_hisecure_verify_add, R.id.hisecureMobileMainFragment,
            R.id.recycler_mobile_hisecure_report_total, R.id.hisecureMobileDetailFragment, R.id.recycler_mobile_hisecure_report_detail,
            new int[]{0, 0, 33, 0, 2, 0, 1, 0}, 2, 4);
    private static final Product[] BOTH = {HINET, MOBILE};

    private void openMain() {
        guideSeen();
        launch(R.id.mainFragment);
        // Main opens a dialog at launch here, and it must be dismissed before the list can be
        // tapped.
        waitFor(() -> dialog() != null);
        dialog().dismiss();
    }

    /** main → the add-service cell → the product's image. */
    private void openVerify(Product p) {
        RecyclerView list = view(R.id.recycler_service_list);
        // The add-service cell sits one past the stored services.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == storedServices().size() + 1);
        tapRow(list, list.getAdapter().getItemCount() - 1, false);
        waitFor(() -> destination() == R.id.addServiceFragment && screen().getView() != null);
        click(p.image);
        waitFor(() -> destination() == p.verify && screen().getView() != null);
    }

    /** Adds the product from main and waits for its totals. */
    private RecyclerView verify(Product p) {
        openVerify(p);
        click(p.add);
        waitFor(() -> destination() == p.main && screen().getView() != null);
        RecyclerView totals = view(p.totals);
        // Nine rows: eight categories plus the footer.
        waitFor(() -> totals.getAdapter() != null && totals.getAdapter().getItemCount() == 9);
        return totals;
    }

    /** Opens a category's detail and waits for its first page. */
    private RecyclerView detail(Product p, RecyclerView totals, int category) {
        tapRow(totals, category, false);
        waitFor(() -> destination() == p.detail && screen().getView() != null);
        RecyclerView details = view(p.details);
        // The first page holds at most 30 events plus one extra row. For example, 35 events give
        // 31 items and 3 events give 4.
        waitFor(() -> details.getAdapter() != null && details.getAdapter().getItemCount() == Math.min(30, p.counts[category]) + 1);
        assertTrue(texts(screen().requireView()).contains(NAMES[category]));
        return details;
    }

    private void back(int destination) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> destination() == destination && screen().getView() != null);
    }

    private List<String> row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Rows scrolled into place get a view only after layout, so the wait comes before reading.
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return texts(list.getLayoutManager().findViewByPosition(position));
    }

    /** Drags the list to its end, as a finger would, and lets the next page (if any) arrive. */
    private void scrollToEnd(RecyclerView list) {
        // One large scroll reaches the end of any list here. That triggers the next page's
        // request, and settle lets its answer arrive.
        list.scrollBy(0, 1_000_000);
        settle();
    }

    private int page(Product p) {
        ViewModelProvider vms = new ViewModelProvider(activity);
        // Products are compared by identity with the two constants.
        return p == HINET ? vms.get(HinetHisecureViewModel.class).getCurrentPage() : vms.get(MobileHisecureViewModel.class).getCurrentPage();
    }

    /** Set when the app asks Play for the in-app review flow. */
    private static Object reviewManager() {
        try {
            Field field = Utils.class.getDeclaredField("reviewManager");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Wrapped so callers inside waitFor lambdas need no checked exception.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void verifyStoresTheCallersLineAndOpensItsMain() {
        openMain();
        for (Product p : BOTH) {
            verify(p);
            assertTrue(texts(screen().requireView()).contains(p.hidden));
            back(R.id.mainFragment);
        }
        // HiNet is added first and gets sequence 1, mobile gets 2.
        assertEquals(Arrays.asList(HINET.stored + " 1", MOBILE.stored + " 2"), storedServices());
    }

    @Test
    public void withoutALineVerifyFailsAndStoresNothing() {
        // With no line for the local address the backend cannot identify the caller, so verifying
        // fails.
        backend.removeLine("127.0.0.1");
        openMain();
        for (Product p : BOTH) {
            openVerify(p);
            click(p.add);
            assertEquals(activity.getString(R.string.error_login_invalid), answerDialog());
            // The error leaves the screen on Verify, so going back takes two steps to main.
            assertEquals(p.verify, destination());
            back(R.id.addServiceFragment);
            back(R.id.mainFragment);
        }
        assertTrue(storedServices().isEmpty());
    }

    @Test
    public void mainShowsThe30DayTotalsAndItsFooterOpensNothing() {
        openMain();
        for (Product p : BOTH) {
            RecyclerView totals = verify(p);
            for (int i = 0; i < 8; i++) {
                // A category with events shows its count; one with none shows the no-record text.
                String count = p.counts[i] > 0 ? p.counts[i] + " 筆記錄" : "無攔阻記錄";
                assertEquals(Arrays.asList(NAMES[i], count), row(totals, i));
            }
            // The footer reports the 30-day period.
            assertEquals(Arrays.asList(activity.getString(R.string.report_footer_content, 30)), row(totals, 8));
            tapRow(totals, 8, false);
            // The tap on the footer gets time to act before the check that nothing opened.
            settle();
            assertEquals(p.main, destination());
            back(R.id.mainFragment);
        }
    }

    @Test
    public void detailPagesItsEventsAndReturningAsksForAReview() throws Exception {
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        openMain();
        for (Product p : BOTH) {
            RecyclerView details = detail(p, verify(p), p.big);
            // The newest event comes first.
            assertEquals(Arrays.asList(today + " 09:23:17", "行動裝置", "threat-site-29.example", "否"), row(details, 0));
            assertEquals(Arrays.asList(today + " 08:00:00", "電腦", "threat-site-00.example", "是"), row(details, 1));
            scrollToEnd(details);
            // After the second page, 35 or 33 events plus the extra row.
            waitFor(() -> details.getAdapter().getItemCount() == p.counts[p.big] + 1);

            // Cleared so the next wait shows that leaving the detail asked for a review.
            setStatic(Utils.class, "reviewManager", null);
            back(p.main);
            waitFor(() -> reviewManager() != null);
            back(R.id.mainFragment);
        }
    }

    @Test
    public void pagingStopsAtTheLastPageAndANewCategoryStartsAtPageOne() throws Exception {
        openMain();
        for (Product p : BOTH) {
            RecyclerView totals = verify(p);
            RecyclerView details = detail(p, totals, p.big);
            scrollToEnd(details);
            waitFor(() -> details.getAdapter().getItemCount() == p.counts[p.big] + 1);
            // After two loaded pages the counter points at page 3.
            assertEquals(3, page(p));
            scrollToEnd(details);
            // A scroll at the last page fetches nothing more, so the page and the item count stay
            // put.
            assertEquals(3, page(p));
            assertEquals(p.counts[p.big] + 1, details.getAdapter().getItemCount());

            back(p.main);
            detail(p, view(p.totals), p.small);
            // A new category resets paging: a single page leaves the counter at 2.
            assertEquals(2, page(p));
            // the detail observes once, and main, left behind, not at all
            ViewModelProvider vms = new ViewModelProvider(activity);
            assertEquals(Arrays.asList(1, 0), p == HINET
                    ? Arrays.asList(observers(vms.get(HinetHisecureViewModel.class).getReportDetailData()), observers(vms.get(HinetHisecureViewModel.class).getReportTotalData()))
                    : Arrays.asList(observers(vms.get(MobileHisecureViewModel.class).getReportDetailData()), observers(vms.get(MobileHisecureViewModel.class).getReportTotalData())));
            back(p.main);
            back(R.id.mainFragment);
        }
    }
}
