/*
 * Shows a report screen with two lists, blocked-content records and parent-mode entries, filled
 * from the activity-scoped HinetHicareViewModel. When the activity is ready it requests the block
 * list and, on success, the account edit record. A failure from either shows a dialog that leads
 * to the main screen or back up. LiveData observers rebuild each list's adapter when report data
 * changes, and the tabs switch which list is visible and log analytics. Tapping a block row copies
 * that row's type, name and analytics label into the view model before going to the detail screen.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hicare;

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
import com.GALVONEX.CyberSecurityAssistant.adapter.HinetHicareReportBlockListAdapter;
import com.GALVONEX.CyberSecurityAssistant.adapter.ShareHicareReportParentModeAdapter;
import com.GALVONEX.CyberSecurityAssistant.drag.OnRecyclerItemClickListener;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.android.volley.NetworkResponse;
import com.google.android.material.tabs.TabLayout;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class HicareReportFragment extends Fragment {

    /**
     * Inflated root kept from onCreateView; dialogs and observers take their Context from it.
     */
    private View view;

    //layout
    private Toolbar toolbarHinetHicareReport;
    private TabLayout tabHinetHicareReportLayout;
    private RecyclerView recyclerHinetHicareReportBlockList;
    private RecyclerView recyclerHinetHicareReportParentMode;

    //view_model
    private HinetHicareViewModel hinetHicareViewModel;
    /**
     * Assigned in findView; every navigation path in this class, including the network callbacks
     * and the back handler, goes through it.
     */
    private NavController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigns and returns in one step, so the field and the fragment's view are the same
        // object.
        return view = inflater.inflate(R.layout.fragment_hinet_hicare_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity rather than the fragment, so report data, selected block and
        // review flag are shared with other fragments of the same activity.
        hinetHicareViewModel = new ViewModelProvider(requireActivity()).get(HinetHicareViewModel.class);
        // Product and account are read once here and passed to Utils.handleOnFailure to build the
        // error text.
        String product = hinetHicareViewModel.getProduct();
        String account = hinetHicareViewModel.getAccount();
        hinetHicareViewModel.getBlockList(new HinetHicareViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                //取得紀錄
                hinetHicareViewModel.getAccountEditRecord(failureResponse -> {
                    // Only the first two entries of the returned array are used: index 0 and index
                    // 1 go to the dialog, and index 1 alone decides where navigation goes.
                    String[] dialogText = Utils.handleOnFailure(failureResponse, product, account);
                    Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                        // When the message equals the invalid-refresh-token string, a pending
                        // redirect (type 3 plus the verify action id) is stored in
                        // MyApplication.actionGoTo for the main screen to act on. Any other
                        // failure just pops back.
                        if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))){
                            MyApplication.actionGoTo.clear();
                            MyApplication.actionGoTo.put("type", 3);
                            MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareVerifyFragment);
                            controller.navigate(R.id.action_hicareReportFragment_to_mainFragment);
                        }
                        else controller.navigateUp();
                    });
                });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                // Same dialog and routing as the nested call above, applied when the block list
                // request itself fails.
                String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))){
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareVerifyFragment);
                        controller.navigate(R.id.action_hicareReportFragment_to_mainFragment);
                    }
                    else controller.navigateUp();
                });
            }
        });
        // Runs after the request is started, and it also assigns controller. The callbacks above
        // depend on controller and view being set by the time they run.
        findView(view);

        toolbarHinetHicareReport.setNavigationOnClickListener(toolbar_clickListener);
        tabHinetHicareReportLayout.addOnTabSelectedListener(tabSelected_listener);
        // Both observers use the fragment's view as lifecycle owner, so they go away with it.
        hinetHicareViewModel.getReportTotalData().observe(getViewLifecycleOwner(), report_total_observer);
        hinetHicareViewModel.getReportParentModeData().observe(getViewLifecycleOwner(), report_parent_mode_observer);
        // Only the block list gets a click handler; parent-mode rows do not react to taps.
        recyclerHinetHicareReportBlockList.addOnItemTouchListener(recycler_item_clickListener(recyclerHinetHicareReportBlockList));

        // Logs the block-record screen name at creation, the same name the first tab logs when
        // selected.
        Utils.setGaScreenView("色守Ｈ", "色守Ｈ_報表_攔阻記錄");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //當點選系統導航鍵「返回上一頁」
        FragmentActivity activity = getActivity();
        if (activity != null){
            // Passing this ties the callback to the fragment's lifecycle. If getActivity()
            // returned null, no callback is added and the system back press gets default handling.
            // The handler uses fields that onActivityCreated assigns.
            activity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    hinetHicareViewModel.setToReviewFlow(true);
                    controller.navigateUp();
                }
            });
        }
    }

    //findView
    private void findView(View view){
        toolbarHinetHicareReport = view.findViewById(R.id.toolbar_hinet_hicare_report);
        tabHinetHicareReportLayout = view.findViewById(R.id.tab_hinet_hicare_report_layout);
        recyclerHinetHicareReportBlockList = view.findViewById(R.id.recycler_hinet_hicare_report_block_list);
        recyclerHinetHicareReportParentMode = view.findViewById(R.id.recycler_hinet_hicare_report_parent_mode);

        controller = Navigation.findNavController(view); //navigation
    }

    /**
     * Toolbar back does the same as system back: it sets the review-flow flag first, then pops the
     * back stack.
     */
    private final View.OnClickListener toolbar_clickListener = view -> {
        hinetHicareViewModel.setToReviewFlow(true);
        controller.navigateUp();
    };

    private final TabLayout.OnTabSelectedListener tabSelected_listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tabs are matched by their literal displayed text, so changing the tab titles in the
            // layout would stop both branches from toggling visibility.
            if (Objects.equals(tab.getText(), "攔阻紀錄")) {
                Utils.setGaEvent("色守Ｈ_進入報表_攔阻記錄");
                Utils.setGaScreenView("色守Ｈ", "色守Ｈ_報表_攔阻記錄");
                recyclerHinetHicareReportBlockList.setVisibility(View.VISIBLE);
                recyclerHinetHicareReportParentMode.setVisibility(View.GONE);
            }
            if (Objects.equals(tab.getText(), "家長模式")){
                Utils.setGaEvent("色守Ｈ_進入報表_家長模式");
                Utils.setGaScreenView("色守Ｈ", "色守Ｈ_報表_家長模式");
                recyclerHinetHicareReportBlockList.setVisibility(View.GONE);
                recyclerHinetHicareReportParentMode.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}
        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    };

    private final Observer<Hashtable<String, Integer>> report_total_observer = new Observer<Hashtable<String, Integer>>() {
        @Override
        public void onChanged(Hashtable<String, Integer> totalData) {
            // Each change builds a fresh adapter and layout manager and replaces the old ones,
            // instead of updating items in place.
            HinetHicareReportBlockListAdapter hinetHicareReportBlockListAdapter = new HinetHicareReportBlockListAdapter(totalData, hinetHicareViewModel);
            recyclerHinetHicareReportBlockList.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetHicareReportBlockList.setAdapter(hinetHicareReportBlockListAdapter);
        }
    };
    private final Observer<List<Hashtable<String, String>>> report_parent_mode_observer = new Observer<List<Hashtable<String, String>>>() {
        @Override
        public void onChanged(List<Hashtable<String, String>> parentModeList) {
            // The parent-mode list is rebuilt the same way, with an adapter that receives no view
            // model.
            ShareHicareReportParentModeAdapter shareHicareReportParentModeAdapter = new ShareHicareReportParentModeAdapter(parentModeList);
            recyclerHinetHicareReportParentMode.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetHicareReportParentMode.setAdapter(shareHicareReportParentModeAdapter);
        }
    };

    private RecyclerView.OnItemTouchListener recycler_item_clickListener(RecyclerView recyclerView) {
        return new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                List<String> blockList = hinetHicareViewModel.getBlockListData();
                // Positions at or past the list size count as a footer and are ignored. For
                // example, with 3 keys, a tap at position 3 returns without navigating.
                if (vh.getLayoutPosition() >= blockList.size()) return; // footer row
                Hashtable<String, String> blockTypeData = hinetHicareViewModel.getBlockType();
                Hashtable<String, String> blockGaData = hinetHicareViewModel.getBlockGa();
                //blockType
                String keyName = blockList.get(vh.getLayoutPosition());
                //參數
                int lastIndex = keyName.lastIndexOf("_");
                // The block type is the key with its last underscore segment removed, e.g.
                // "adult_site_1" becomes "adult_site". The full key is still used for the name and
                // analytics lookups below.
                hinetHicareViewModel.setCurrentBlockType(keyName.substring(0, lastIndex));
                //blockName
                hinetHicareViewModel.setCurrentBlockName(blockTypeData.get(blockList.get(vh.getLayoutPosition())));
                //blockGa
                hinetHicareViewModel.setCurrentBlockGa(blockGaData.get(blockList.get(vh.getLayoutPosition())));
                Utils.setGaEvent("色守Ｈ_進入報表攔阻記錄_" + blockGaData.get(blockList.get(vh.getLayoutPosition())));

                // Navigation happens only after the three current-block values are set, so the
                // detail screen can read them from the shared view model.
                controller.navigate(R.id.action_hicareReportFragment_to_hicareDetailFragment);
            }

            // Long presses are accepted but do nothing.
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
            }
        };
    }
}
