/*
 * Shows the report detail rows for the category picked on the main screen and loads further pages
 * as the user scrolls. Product, account, category name and paging state come from the
 * activity-scoped HinetHisecureViewModel, and rows arrive through its report-detail LiveData
 * rather than through the request call. Each failed request shows a dialog whose button either
 * returns to the main fragment or navigates up. Leaving through the close item or the back button
 * first sets the view model's review-flow flag, which HisecureMainFragment reads and clears when
 * it next builds its view.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hisecure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.ShareHisecureReportDetailAdapter;
import com.GALVONEX.CyberSecurityAssistant.data.HisecureReportDetail;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHisecureViewModel;

import java.util.List;

public class HisecureDetailFragment extends Fragment {

    private View view;
    private HinetHisecureViewModel hinetHisecureViewModel;
    /**
     * Read once from the view model so the first-page request and every scroll-triggered request
     * pass the same values to Utils.handleOnFailure.
     */
    private String product, account;

    private Toolbar toolbarHinetHisecureDetail;
    private TextView toolbarHinetHisecureDetailTitle;
    private RecyclerView recyclerHinetHisecureReportDetail;


    /**
     * Assigned in findView; the navigation handlers read it only when they run, after
     * onActivityCreated has set it.
     */
    private NavController controller;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_hisecure_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hinetHisecureViewModel = new ViewModelProvider(requireActivity()).get(HinetHisecureViewModel.class);
        product = hinetHisecureViewModel.getProduct();
        account = hinetHisecureViewModel.getAccount();
        // The first request passes true and the scroll listener passes false. The lambda handles
        // failure only; loaded rows reach the screen through report_detail_observer.
        hinetHisecureViewModel.getReportDetail(true, (response) -> {
            String[] dialogText = Utils.handleOnFailure(response, product, account);
            // The button handler compares the second dialog string with the refresh-token-invalid
            // resource to choose between the two exits.
            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialogInterface, i) -> {
                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                    // Clearing first drops any keys left in the shared map from an earlier flow
                    // before type 3 and the verify action id are stored.
                    MyApplication.actionGoTo.clear();
                    MyApplication.actionGoTo.put("type", 3);
                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureVerifyFragment);
                    controller.navigate(R.id.action_hisecureDetailFragment_to_mainFragment);
                } else
                    controller.navigateUp();
            });
        });

        // Runs before the toolbar, title and observer setup below, because those use the views and
        // controller that findView assigns.
        findView(view);

        toolbarHinetHisecureDetail.inflateMenu(R.menu.close);
        toolbarHinetHisecureDetail.setOnMenuItemClickListener(close_clickListener);

        toolbarHinetHisecureDetailTitle.setText(hinetHisecureViewModel.getCurrentCatgName());
        // This view is the owner here, so the observer goes away with the view.
        hinetHisecureViewModel.getReportDetailData().observe(getViewLifecycleOwner(), report_detail_observer);

        Utils.setGaScreenView("防駭Ｈ", "防駭Ｈ_報表_" + hinetHisecureViewModel.getCurrentCatgName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Registering with this fragment as owner ties the callback to the fragment's
            // lifecycle. The handler uses hinetHisecureViewModel and controller, which are
            // assigned only in onActivityCreated.
            activity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Set before leaving so HisecureMainFragment runs Utils.setReviewFlow once on
                    // its next onActivityCreated.
                    hinetHisecureViewModel.setToReviewFlow(true);
                    controller.navigateUp();
                }
            });
        }
    }

    /**
     * Field initialisers run at construction, but controller is read only when a menu item is
     * clicked.
     */
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if (item.getItemId() == R.id.close_item_1) {
            hinetHisecureViewModel.setToReviewFlow(true);
            return controller.navigateUp();
        } else
            return super.onOptionsItemSelected(item);
    };

    private void findView(View view) {
        toolbarHinetHisecureDetail = view.findViewById(R.id.toolbar_hinet_hisecure_detail);
        toolbarHinetHisecureDetailTitle = view.findViewById(R.id.toolbar_hinet_hisecure_detail_title);
        recyclerHinetHisecureReportDetail = view.findViewById(R.id.recycler_hinet_hisecure_report_detail);


        controller = Navigation.findNavController(view);
    }

    /**
     * Each emission replaces the adapter and layout manager with new ones built from the full
     * list.
     */
    private final Observer<List<HisecureReportDetail>> report_detail_observer = new Observer<List<HisecureReportDetail>>() {
        @Override
        public void onChanged(List<HisecureReportDetail> list) {
            ShareHisecureReportDetailAdapter adapter = new ShareHisecureReportDetailAdapter(list);
            recyclerHinetHisecureReportDetail.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetHisecureReportDetail.setAdapter(adapter);
            // Removes the listener added by the previous emission. Without it every emission would
            // stack another listener, and one scroll to the end would send several page requests.
            recyclerHinetHisecureReportDetail.clearOnScrollListeners();
            recyclerHinetHisecureReportDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The cast holds because this observer always installs a LinearLayoutManager
                    // first. With an empty list the target is 0 - 1 = -1, the same value the
                    // layout manager returns when no item is fully visible, so that case also
                    // sends a request.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Request more report details once the last item is fully visible
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        hinetHisecureViewModel.getReportDetail(false, (response) -> {
                            String[] dialogText = Utils.handleOnFailure(response, product, account);
                            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialogInterface, i) -> {
                                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                                    MyApplication.actionGoTo.clear();
                                    MyApplication.actionGoTo.put("type", 3);
                                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureVerifyFragment);
                                    controller.navigate(R.id.action_hisecureDetailFragment_to_mainFragment);
                                } else
                                    controller.navigateUp();
                            });
                        });
                    }
                }
            });

            // Keep the list near the previously loaded page after the data is replaced
            int loadedPages = hinetHisecureViewModel.getCurrentPage() - 1;
            // With 30 rows per page, a getCurrentPage() of 4 gives loadedPages 3 and position 59, the
            // last row of the second page. A value of 2 or less leaves the list at the top.
            if (loadedPages > 1)
                recyclerHinetHisecureReportDetail.scrollToPosition((loadedPages - 1) * 30 - 1);
        }
    };
}
