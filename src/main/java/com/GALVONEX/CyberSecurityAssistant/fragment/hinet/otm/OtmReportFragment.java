/*
 * Shows a report screen with two tabbed lists of edit records from the activity-scoped
 * HinetOtmViewModel, and a detail dialog for rows of the 基本設定 list. onActivityCreated requests the
 * first page, binds the views, and observes the parent and normal record LiveData. Each emission
 * rebuilds that list's adapter and load-more scroll listener, and reaching the last fully visible
 * row asks the view model for more. Tab selection only toggles which of the two RecyclerViews is
 * visible. Each failed record-list request goes through the same dialog, which either resets
 * MyApplication.actionGoTo and heads to the main screen or navigates up.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.otm;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.HinetOtmReportDetailAdapter;
import com.GALVONEX.CyberSecurityAssistant.adapter.HinetOtmReportNormalAdapter;
import com.GALVONEX.CyberSecurityAssistant.adapter.HinetOtmReportParentAdapter;
import com.GALVONEX.CyberSecurityAssistant.data.HinetOtmEditRecord;
import com.GALVONEX.CyberSecurityAssistant.drag.OnRecyclerItemClickListener;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Objects;

public class OtmReportFragment extends Fragment {

    private Toolbar toolbarHinetOtmReport;
    private TabLayout tabHinetOtmReportLayout;
    private RecyclerView recyclerHinetOtmReportParent, recyclerHinetOtmReportNormal;
    /**
     * Obtained from the activity scope, so its state outlives this fragment and is shared with
     * other fragments of the same activity.
     */
    HinetOtmViewModel hinetOtmViewModel;
    View view;
    /**
     * The view's lifecycle owner, so removeObservers(owner) clears only observers tied to this
     * fragment's view.
     */
    LifecycleOwner owner;
    private NavController controller;
    /**
     * Read from the view model once in onActivityCreated and passed to Utils.handleOnFailure to
     * build the error dialog text.
     */
    String product, account;

    /**
     * Sets the review flag before leaving, as the back-press callback in onCreate does, so both
     * exits behave alike.
     */
    private final View.OnClickListener toolbar_clickListener = v -> {
        hinetOtmViewModel.setToReviewFlow(true);
        controller.navigateUp();
    };

    private final TabLayout.OnTabSelectedListener tabSelected_listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab titles are matched literally, so a title that equals neither string leaves both
            // lists as they are.
            if (Objects.equals(tab.getText(), "優先/家長模式")) {
                Utils.setGaEvent("網管Ｈ_進入報表_優先_家長模式");
                Utils.setGaScreenView("網管Ｈ", "網管Ｈ_報表_優先_家長模式");
                recyclerHinetOtmReportParent.setVisibility(View.VISIBLE);
                recyclerHinetOtmReportNormal.setVisibility(View.GONE);
            }

            if (Objects.equals(tab.getText(), "基本設定")) {
                Utils.setGaEvent("網管Ｈ_進入報表_基本設定");
                Utils.setGaScreenView("網管Ｈ", "網管Ｈ_報表_基本設定");
                recyclerHinetOtmReportParent.setVisibility(View.GONE);
                recyclerHinetOtmReportNormal.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Runs on every parent-list emission. A fresh adapter replaces the old one, which resets the
     * scroll position, hence the scrollToPosition at the end.
     */
    private final Observer<List<HinetOtmEditRecord>> report_parent_observer = new Observer<List<HinetOtmEditRecord>>() {
        @Override
        public void onChanged(List<HinetOtmEditRecord> dataList) {
            HinetOtmReportParentAdapter adapter = new HinetOtmReportParentAdapter(dataList);
            recyclerHinetOtmReportParent.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetOtmReportParent.setAdapter(adapter);
            // Cleared first so each emission leaves exactly one load-more listener; without this
            // every reload would add another and one scroll would start several requests.
            recyclerHinetOtmReportParent.clearOnScrollListeners();
            recyclerHinetOtmReportParent.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Load more records once the last item is fully visible
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        // Passes false, unlike the first load in onActivityCreated which passes
                        // true.
                        hinetOtmViewModel.getEditRecord(false, error -> {
                            String[] dialogText = Utils.handleOnFailure(error, product, account);
                            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                                // dialogText[1] is the dialog body. Only the refresh-token-invalid
                                // message stores a pending destination in actionGoTo and goes to
                                // the main screen; any other error just navigates up.
                                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                                    MyApplication.actionGoTo.clear();
                                    MyApplication.actionGoTo.put("type", 3);
                                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_otmVerifyFragment);
                                    controller.navigate(R.id.action_otmReportFragment_to_mainFragment);
                                } else {
                                    controller.navigateUp();
                                }
                            });
                        });
                    }
                }
            });
            // Keep the scroll position at the end of the previously loaded page
            int current_page = hinetOtmViewModel.getCurrentPage() - 1;
            if (current_page > 1) {
                // Example: getCurrentPage() returns 4, so current_page is 3 and the position is (3
                // - 1) * 30 - 1 = 59, the last row of the first 60. At current_page 1 or less the
                // list stays at the top.
                recyclerHinetOtmReportParent.scrollToPosition((current_page - 1) * 30 - 1);
            }
        }
    };

    /**
     * Same flow as the parent observer, for the normal list, which is the only list with an
     * item-click dialog.
     */
    private final Observer<List<HinetOtmEditRecord>> report_normal_observer = new Observer<List<HinetOtmEditRecord>>() {
        @Override
        public void onChanged(List<HinetOtmEditRecord> dataList) {
            HinetOtmReportNormalAdapter adapter = new HinetOtmReportNormalAdapter(dataList);
            recyclerHinetOtmReportNormal.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetOtmReportNormal.setAdapter(adapter);
            recyclerHinetOtmReportNormal.clearOnScrollListeners();
            recyclerHinetOtmReportNormal.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Load more records once the last item is fully visible
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        hinetOtmViewModel.getEditRecord(false, error -> {
                            String[] dialogText = Utils.handleOnFailure(error, product, account);
                            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                                    MyApplication.actionGoTo.clear();
                                    MyApplication.actionGoTo.put("type", 3);
                                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_otmVerifyFragment);
                                    controller.navigate(R.id.action_otmReportFragment_to_mainFragment);
                                } else {
                                    controller.navigateUp();
                                }
                            });
                        });
                    }
                }
            });
            // Keep the scroll position at the end of the previously loaded page
            int current_page = hinetOtmViewModel.getCurrentPage() - 1;
            if (current_page > 1) {
                // Same arithmetic as the parent list: getCurrentPage() 3 gives current_page 2 and
                // index 29.
                recyclerHinetOtmReportNormal.scrollToPosition((current_page - 1) * 30 - 1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in view because findView, the observers and the error dialogs read it later.
        view = inflater.inflate(R.layout.fragment_hinet_otm_report, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is the lifecycle owner for the detail dialog observers, which are also removed
        // by hand on each item click.
        owner = getViewLifecycleOwner();
        hinetOtmViewModel = new ViewModelProvider(requireActivity()).get(HinetOtmViewModel.class);
        product = hinetOtmViewModel.getProduct();
        account = hinetOtmViewModel.getAccount();
        // Runs before findView, so controller is still unset here. The error dialog only uses it
        // after the user taps a button.
        hinetOtmViewModel.getEditRecord(true, error -> {
            String[] dialogText = Utils.handleOnFailure(error, product, account);
            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                    MyApplication.actionGoTo.clear();
                    MyApplication.actionGoTo.put("type", 3);
                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_otmVerifyFragment);
                    controller.navigate(R.id.action_otmReportFragment_to_mainFragment);
                } else {
                    controller.navigateUp();
                }
            });
        });
        // Must run before the listener and observer setup below, which uses the views and the
        // controller this assigns.
        findView(view);
        toolbarHinetOtmReport.setNavigationOnClickListener(toolbar_clickListener);
        tabHinetOtmReportLayout.addOnTabSelectedListener(tabSelected_listener);
        hinetOtmViewModel.getParentEditRecord().observe(getViewLifecycleOwner(), report_parent_observer);
        hinetOtmViewModel.getNormalEditRecord().observe(getViewLifecycleOwner(), report_normal_observer);
        // Logs the 優先/家長模式 screen on entry, because the tab listener logs only when a tab is
        // selected.
        Utils.setGaScreenView("網管Ｈ", "網管Ｈ_報表_優先_家長模式");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Registered with the fragment as lifecycle owner, so it handles back only while this
        // fragment is started and is removed when the fragment is destroyed.
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                hinetOtmViewModel.setToReviewFlow(true);
                controller.navigateUp();
            }
        };
        if (activity != null) {
            activity.getOnBackPressedDispatcher().addCallback(this, callback);
        }
    }

    /**
     * Binds the views, attaches the detail-dialog click handler only to the normal list, and
     * resolves the NavController from the fragment's view.
     */
    private void findView(View view) {
        toolbarHinetOtmReport = view.findViewById(R.id.toolbar_hinet_otm_report);
        tabHinetOtmReportLayout = view.findViewById(R.id.tab_hinet_otm_report_layout);
        recyclerHinetOtmReportParent = view.findViewById(R.id.recycler_hinet_otm_report_parent);
        recyclerHinetOtmReportNormal = view.findViewById(R.id.recycler_hinet_otm_report_normal);
        recyclerHinetOtmReportNormal.addOnItemTouchListener(recycler_item_clickListener(recyclerHinetOtmReportNormal));
        controller = Navigation.findNavController(view);
    }

    /**
     * Builds the touch listener for the normal list. A tap asks the view model for the tapped
     * record's detail and opens a dialog whose spinner and detail list follow two view-model
     * LiveData observed with owner.
     */
    private RecyclerView.OnItemTouchListener recycler_item_clickListener(RecyclerView recyclerView) {
        return new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (vh.getLayoutPosition() >= hinetOtmViewModel.getNormalEditRecordList().size()) return; // footer row
                // Observers from an earlier dialog are still tied to this view and would keep
                // updating that dialog's views, so they are dropped before new ones are added.
                hinetOtmViewModel.getReportWeekSetDetailLiveData().removeObservers(owner);
                hinetOtmViewModel.getReportWeekSetLiveData().removeObservers(owner);
                // Indexes the view model's list rather than the adapter, so both must hold the
                // same records in the same order for the position to match.
                HinetOtmEditRecord editRecord = hinetOtmViewModel.getNormalEditRecordList().get(vh.getLayoutPosition());
                // Expects exactly two entries, date first and time second.
                List<String> dateTime = Utils.transformQueryDateTime(editRecord.getEdit_date());
                String editDate = dateTime.get(0);
                String editTime = dateTime.get(1);
                String device = editRecord.getDevice();
                // Requested before the observers below are attached. LiveData hands its latest
                // value to a new observer, so a value set in the meantime is still delivered.
                hinetOtmViewModel.getEditRecordDetail(editDate, editTime, device);

                TextView dateView = vh.itemView.findViewById(R.id.txt_hinet_otm_report_normal_date);
                TextView contentView = vh.itemView.findViewById(R.id.txt_hinet_otm_report_normal_content);

                View dialog_view = getLayoutInflater().inflate(R.layout.layout_hinet_otm_report, null);
                Button close = dialog_view.findViewById(R.id.btn_hinet_otm_report_close);
                ImageView closeImg = dialog_view.findViewById(R.id.img_hinet_otm_report_close);
                TextView report_date = dialog_view.findViewById(R.id.txt_hinet_otm_report_date);
                TextView report_content = dialog_view.findViewById(R.id.txt_hinet_otm_report_content);
                Spinner spinner = dialog_view.findViewById(R.id.spinner_hinet_otm_report);
                RecyclerView recyclerHinetOtmReport = dialog_view.findViewById(R.id.recycler_hinet_otm_report);
                // The dialog header copies the tapped row's displayed text instead of rebuilding
                // it from editRecord.
                report_date.setText(dateView.getText());
                report_content.setText(contentView.getText());

                // Stays disabled until a non-empty week-set list arrives.
                spinner.setEnabled(false);

                Observer<List> weekSetObserver = weekSets -> {
                    // Detached first so a listener holding an older weekSets list cannot fire with
                    // a stale position. If the new list is empty, the listener stays null.
                    spinner.setOnItemSelectedListener(null);
                    if (weekSets.size() > 0) {
                        spinner.setEnabled(true);
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Pushes the chosen entry into ReportWeekSetLiveData, which
                                // reportSetObserver turns into a new detail adapter. For example,
                                // position 2 forwards weekSets.get(2).
                                hinetOtmViewModel.setReportWeekSetLiveData((List) weekSets.get(position));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                };
                hinetOtmViewModel.getReportWeekSetDetailLiveData().observe(owner, weekSetObserver);

                // Rebuilds the detail list on every week-set change, giving the adapter the view
                // model as well.
                Observer<List> reportSetObserver = weekSet -> {
                    HinetOtmReportDetailAdapter adapter = new HinetOtmReportDetailAdapter(weekSet, hinetOtmViewModel);
                    recyclerHinetOtmReport.setLayoutManager(new LinearLayoutManager(view.getContext()));
                    recyclerHinetOtmReport.setAdapter(adapter);
                };
                hinetOtmViewModel.getReportWeekSetLiveData().observe(owner, reportSetObserver);

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setView(dialog_view);
                AlertDialog dialog = builder.create();
                // The transparent window background lets the dialog layout's own background show
                // instead of the default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // Both close controls only dismiss the dialog. Its observers stay registered until
                // the next tap removes them or the view is destroyed.
                close.setOnClickListener(v -> dialog.dismiss());

                closeImg.setOnClickListener(v -> dialog.dismiss());
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder viewHolder) {

            }
        };
    }
}
