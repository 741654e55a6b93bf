/*
 * Shows a two-tab report screen. Each tab is backed by a RecyclerView filled from LiveData in the
 * activity-scoped MobileHicareViewModel. When the activity is created, the fragment requests the
 * block list and, if a request fails, shows a dialog built by Utils.handleOnFailure. It then wires
 * the toolbar, tabs, observers and a row-click handler. Tapping a block-list row copies that row's
 * type, name and analytics label into the view model and opens the detail screen. The toolbar and
 * system back both set the review-flow flag before navigating up.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hicare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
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
import com.GALVONEX.CyberSecurityAssistant.adapter.MobileHicareReportBlockListAdapter;
import com.GALVONEX.CyberSecurityAssistant.adapter.ShareHicareReportParentModeAdapter;
import com.GALVONEX.CyberSecurityAssistant.drag.OnRecyclerItemClickListener;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;
import com.android.volley.NetworkResponse;
import com.google.android.material.tabs.TabLayout;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class HicareMobileReportFragment extends Fragment {

    /**
     * Root view kept from onCreateView. Dialogs, observers and findView take their context from
     * it, so it is null until the view is inflated.
     */
    private View view;
    /**
     * Assigned only in findView, so every navigation call in the listeners below depends on
     * onActivityCreated having run first.
     */
    private NavController controller;
    private MobileHicareViewModel mobileHicareViewModel;
    private Toolbar toolbarMobileHicareReport;
    private TabLayout tabMobileHicareReportLayout;
    private RecyclerView recyclerMobileHicareReportBlockList;
    private RecyclerView recyclerMobileHicareReportParentMode;
    /**
     * Same steps as the system back callback in onCreate: set the shared review-flow flag, then
     * pop this screen.
     */
    private final View.OnClickListener toolbar_clickListener = v -> {
        mobileHicareViewModel.setToReviewFlow(true);
        controller.navigateUp();
    };
    private final TabLayout.OnTabSelectedListener tabSelected_listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs are told apart by comparing their visible text with fixed titles, so the
            // layout's tab text must match these literals exactly. Each branch shows one recycler
            // and hides the other.
            if (Objects.equals(tab.getText(), "攔阻紀錄")){
                //ga
                Utils.setGaEvent("\u8272\u5b88\u884c_\u9032\u5165\u5831\u8868_\u6514\u963b\u8a18\u9304");
                Utils.setGaScreenView("\u8272\u5b88\u884c", "\u8272\u5b88\u884c_\u5831\u8868_\u6514\u963b\u8a18\u9304");

                recyclerMobileHicareReportBlockList.setVisibility(View.VISIBLE);
                recyclerMobileHicareReportParentMode.setVisibility(View.GONE);
            }
            if (Objects.equals(tab.getText(), "家長模式")){
                //ga
                Utils.setGaEvent("\u8272\u5b88\u884c_\u9032\u5165\u5831\u8868_\u5bb6\u9577\u6a21\u5f0f");
                Utils.setGaScreenView("\u8272\u5b88\u884c", "\u8272\u5b88\u884c_\u5831\u8868_\u5bb6\u9577\u6a21\u5f0f");

                recyclerMobileHicareReportBlockList.setVisibility(View.GONE);
                recyclerMobileHicareReportParentMode.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab){
        }
        @Override
        public void onTabReselected(TabLayout.Tab tab){
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned and also stored in the field used by the later callbacks.
        return view = inflater.inflate(R.layout.fragment_mobile_hicare_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the view model to the activity lets this fragment share product, account and
        // block data with the other screens of the same activity.
        mobileHicareViewModel = new ViewModelProvider(requireActivity()).get(MobileHicareViewModel.class);
        // Product and account are read once here and reused by both error paths to build the
        // dialog text.
        String product = mobileHicareViewModel.getProduct();
        String account = mobileHicareViewModel.getAccount();
        mobileHicareViewModel.getBlockList(new MobileHicareViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // On success, the account edit record is requested next, and its callback shows a
                // dialog from handleOnFailure with the same product and account.
                mobileHicareViewModel.getAccountEditRecord(response -> {
                    String[] dialogText = Utils.handleOnFailure(response, product, account);
                    Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                        // A dialog message equal to the refresh-token-invalid string sends the
                        // user back to the main screen with a pending destination. Any other
                        // message just navigates up.
                        if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                            //re go back
                            MyApplication.actionGoTo.clear();
                            // actionGoTo is cleared first, so only the two keys put here remain
                            // when the main screen is reached.
                            MyApplication.actionGoTo.put("type",3);
                            MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
                            controller.navigate(R.id.action_hicareMobileReportFragment_to_mainFragment);

                        }else {
                            controller.navigateUp();
                        }
                    });
                });
            }
            @Override
            public void onFailure(NetworkResponse response) {
                // A failed block-list request is handled exactly like the nested callback above:
                // build the dialog text, then navigate based on the message.
                String[] dialogText = Utils.handleOnFailure(response, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                        //re go back
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type",3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
                        controller.navigate(R.id.action_hicareMobileReportFragment_to_mainFragment);

                    }else {
                        controller.navigateUp();
                    }
                });
            }
        });

        //find view by id
        findView(view);

        //set toolbar
        toolbarMobileHicareReport.setNavigationOnClickListener(toolbar_clickListener);

        //set tab layout action
        tabMobileHicareReportLayout.addOnTabSelectedListener(tabSelected_listener);

        //observe report total data
        mobileHicareViewModel.getReportTotalData().observe(getViewLifecycleOwner(), report_total_observer);

        //observe report parent mode data
        mobileHicareViewModel.getReportParentModeData().observe(getViewLifecycleOwner(), report_parent_mode_observer);

        //item click
        recyclerMobileHicareReportBlockList.addOnItemTouchListener(recycler_item_clickListener(recyclerMobileHicareReportBlockList));

        //ga
        Utils.setGaScreenView("\u8272\u5b88\u884c", "\u8272\u5b88\u884c_\u5831\u8868_\u6514\u963b\u8a18\u9304");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Passing this as the lifecycle owner removes the callback when the fragment is
            // destroyed. Because it is created enabled, it takes every back press while the
            // fragment is started. It uses fields that are only set in onActivityCreated.
            activity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    mobileHicareViewModel.setToReviewFlow(true);
                    controller.navigateUp();
                }
            });
        }
    }

    private void findView(View view){
        toolbarMobileHicareReport = view.findViewById(R.id.toolbar_mobile_hicare_report);
        tabMobileHicareReportLayout = view.findViewById(R.id.tab_mobile_hicare_report_layout);
        recyclerMobileHicareReportBlockList = view.findViewById(R.id.recycler_mobile_hicare_report_block_list);
        recyclerMobileHicareReportParentMode = view.findViewById(R.id.recycler_mobile_hicare_report_parent_mode);
        // findNavController walks up from the given view to the NavController that hosts this
        // fragment.
        controller = Navigation.findNavController(view);
    }

    /**
     * A new adapter and layout manager are built on every emission, replacing whatever the
     * block-list recycler showed before. The view model is passed along with the counts table.
     */
    private final Observer<Hashtable<String, Integer>> report_total_observer = new Observer<Hashtable<String, Integer>>() {
        @Override
        public void onChanged(Hashtable<String, Integer> stringIntegerHashtable){
            MobileHicareReportBlockListAdapter mobileHicareBlockListAdapter = new MobileHicareReportBlockListAdapter(stringIntegerHashtable, mobileHicareViewModel);
            recyclerMobileHicareReportBlockList.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerMobileHicareReportBlockList.setAdapter(mobileHicareBlockListAdapter);
        }
    };

    /**
     * The parent-mode list is rebuilt the same way: each emitted list gets a fresh adapter and
     * layout manager.
     */
    private final Observer<List<Hashtable<String, String>>> report_parent_mode_observer = new Observer<List<Hashtable<String, String>>>() {
        @Override
        public void onChanged(List<Hashtable<String, String>> hashtables) {
            ShareHicareReportParentModeAdapter shareHicareReportParentModeAdapter = new ShareHicareReportParentModeAdapter(hashtables);
            recyclerMobileHicareReportParentMode.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerMobileHicareReportParentMode.setAdapter(shareHicareReportParentModeAdapter);
        }
    };

    /**
     * Row clicks come through OnRecyclerItemClickListener, which hands over the tapped ViewHolder.
     * The row position indexes into the view model's block-list keys.
     */
    private RecyclerView.OnItemTouchListener recycler_item_clickListener(RecyclerView recyclerView) {
        return new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                List<String> block_list = mobileHicareViewModel.getBlockListData();
                // Positions at or past the key list's size belong to extra rows. For example, with
                // 3 keys, position 3 returns here without navigating.
                if (vh.getLayoutPosition() >= block_list.size()) return; // footer row
                Hashtable<String, String> block_type = mobileHicareViewModel.getBlockType();
                Hashtable<String, String> block_ga = mobileHicareViewModel.getBlockGa();
                String blockKey = block_list.get(vh.getLayoutPosition());
                // Every key must contain an underscore: lastIndexOf returns -1 otherwise, and
                // substring(0, -1) throws. A key "abc_2" becomes "abc", which is stored as the
                // current block type.
                int last_index = blockKey.lastIndexOf("_");
                blockKey = blockKey.substring(0, last_index);
                //set the current clicked block type
                mobileHicareViewModel.setCurrentBlockType(blockKey);
                // The name and analytics lookups use the full untrimmed key, unlike the block type
                // set above.
                mobileHicareViewModel.setCurrentBlockName(block_type.get(block_list.get(vh.getLayoutPosition())));
                mobileHicareViewModel.setCurrentBlockGa(block_ga.get(block_list.get(vh.getLayoutPosition())));

                //ga
                Utils.setGaEvent("\u8272\u5b88\u884c_\u9032\u5165\u5831\u8868\u6514\u963b\u8a18\u9304_" + block_ga.get(block_list.get(vh.getLayoutPosition())));

                //go to detail page
                controller.navigate(R.id.action_hicareMobileReportFragment_to_hicareMobileDetailFragment);
            }
            // Long presses on a row are ignored.
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh){
            }
        };
    }
}
