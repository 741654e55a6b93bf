/*
 * Shows the detail report for the category picked on the main report screen, and loads more rows
 * as the user scrolls to the bottom. It shares the activity-scoped MobileHisecureViewModel with
 * the other screens. onActivityCreated reads product, account and category name from it, requests
 * the first report detail, and observes its report detail LiveData; the observer rebuilds the list
 * and attaches the paging listener. When a load fails, a dialog opens; dismissing it either queues
 * a re-verify route in MyApplication.actionGoTo and goes to the main fragment, or just navigates
 * up. Leaving by back or by the close item sets the review-flow flag that the main report screen
 * consumes.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hisecure;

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
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHisecureViewModel;

import java.util.List;

public class HisecureMobileDetailFragment extends Fragment {

    private View view;
    private Toolbar toolbarMobileHisecureDetail;
    private TextView toolbarMobileHisecureDetailTitle;
    private RecyclerView recyclerMobileHisecureReportDetail;
    /**
     * Assigned in findView, which runs in onActivityCreated. The back callback, the close item and
     * the failure dialogs all navigate through it, so they depend on findView having already run.
     */
    private NavController controller;
    private MobileHisecureViewModel mobileHisecureViewModel;
    /**
     * Read once from the view model, so both failure handlers pass the same product and account to
     * Utils.handleOnFailure.
     */
    private String product;
    private String account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_hisecure_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mobileHisecureViewModel = new ViewModelProvider(requireActivity()).get(MobileHisecureViewModel.class);

        product = mobileHisecureViewModel.getProduct();
        account = mobileHisecureViewModel.getAccount();

        // The first argument is true for this initial request and false from the scroll listener
        // below. The lambda is the failure path only; data that loads successfully reaches the
        // screen through getReportDetailData.
        mobileHisecureViewModel.getReportDetail(true, response -> {
            String[] dialogText = Utils.handleOnFailure(response, product, account);
            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialogInterface, i) -> {
                // Only the refresh-token-invalid message leads to re-verification. The map is
                // cleared so that just type 3 and the verify action remain, then the main fragment
                // is opened. Any other error simply goes back one screen.
                if (dialogText[1].equals(view.getContext().
                        getString(R.string.error_content_refresh_token_invalid))) { //重登
                    MyApplication.actionGoTo.clear();
                    MyApplication.actionGoTo.put("type", 3);
                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureMobileVerifyFragment);
                    controller.navigate(R.id.action_hisecureMobileDetailFragment_to_mainFragment);
                }
                else {
                    controller.navigateUp();
                }
            });
        });

        //init views
        findView(view);
        //toolbar
        toolbarMobileHisecureDetail.inflateMenu(R.menu.close);
        // The listener handles only the close item; other items fall through to the default result
        // described below.
        toolbarMobileHisecureDetail.setOnMenuItemClickListener(close_clickListener);
        //title
        toolbarMobileHisecureDetailTitle.setText(mobileHisecureViewModel.getCurrentCatgName());
        //detail
        mobileHisecureViewModel.getReportDetailData().observe(getViewLifecycleOwner(), report_detail_observer);

        Utils.setGaScreenView("防駭行",
                "防駭行_報表_" + mobileHisecureViewModel.getCurrentCatgName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The callback is tied to this fragment's lifecycle, so the dispatcher drops it when
            // the fragment is destroyed. It uses the view model and controller, which are only set
            // later in onActivityCreated.
            activity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    mobileHisecureViewModel.setToReviewFlow(true);
                    controller.navigateUp();
                }
            });
        }
    }

    private void findView(View view) {
        toolbarMobileHisecureDetail = view.findViewById(R.id.toolbar_mobile_hisecure_detail);
        toolbarMobileHisecureDetailTitle = view.findViewById(R.id.toolbar_mobile_hisecure_detail_title);
        recyclerMobileHisecureReportDetail = view.findViewById(R.id.recycler_mobile_hisecure_report_detail);
        controller = Navigation.findNavController(view);
    }

    /**
     * The close item sets the review flow, navigates up and reports that result. Any other item
     * returns Fragment's default onOptionsItemSelected value, which is false.
     */
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if (item.getItemId() == R.id.close_item_1) {
            mobileHisecureViewModel.setToReviewFlow(true);
            return controller.navigateUp();
        }
        return super.onOptionsItemSelected(item);
    };

    private final Observer<List<HisecureReportDetail>> report_detail_observer = new Observer<List<HisecureReportDetail>>() {
        @Override
        public void onChanged(List<HisecureReportDetail> hisecureReportDetails) {
            //adapter & layout manager
            ShareHisecureReportDetailAdapter adapter = new ShareHisecureReportDetailAdapter(hisecureReportDetails);
            // Each emission builds a new adapter and layout manager, so the list redraws from the
            // top. The restore step at the end moves it back down.
            recyclerMobileHisecureReportDetail.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerMobileHisecureReportDetail.setAdapter(adapter);
            //set listener
            recyclerMobileHisecureReportDetail.clearOnScrollListeners();
            recyclerMobileHisecureReportDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    // More rows load when the last item is fully visible: with 60 items, position
                    // 59 must be visible. On an empty list both sides are -1, because the layout
                    // manager returns RecyclerView.NO_POSITION.
                    if (layoutManager.findLastCompletelyVisibleItemPosition()
                            == recyclerView.getAdapter().getItemCount() - 1) {
                        // Uses the same failure dialog and routing as the initial request.
                        mobileHisecureViewModel.getReportDetail(false, response -> {
                            String[] dialogText = Utils.handleOnFailure(response, product, account);
                            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialogInterface, i) -> {
                                if (dialogText[1].equals(view.getContext().
                                        getString(R.string.error_content_refresh_token_invalid))) { //重登
                                    MyApplication.actionGoTo.clear();
                                    MyApplication.actionGoTo.put("type", 3);
                                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureMobileVerifyFragment);
                                    controller.navigate(R.id.action_hisecureMobileDetailFragment_to_mainFragment);
                                }
                                else {
                                    controller.navigateUp();
                                }
                            });
                        });
                    }

                }
            });
            //restore scroll position when back
            int loadedPages = mobileHisecureViewModel.getCurrentPage() - 1;
            // For example, getCurrentPage() of 4 gives loadedPages 3, and the list scrolls to 30 ×
            // 2 − 1 = 59. A current page of 2 or less leaves the list at the top.
            if (loadedPages > 1) {
                recyclerMobileHisecureReportDetail.scrollToPosition(30 * (loadedPages-1) - 1);
            }

        }
    };

}
