/*
 * Shows the time-control status screen for one account, with its per-day open-slot list. When the
 * activity is created it checks the subscription through Utils.checkSubscribe, and only on success
 * asks the activity-scoped HinetOtmViewModel to run the time query. Each error path shows a dialog
 * whose confirm navigates back to the main fragment, in some cases after queuing a redirect in
 * MyApplication.actionGoTo. Each emission of the view model's week-set LiveData makes the observer
 * pick the parent or normal layout, set the mask and status badge, and rebuild the day list.
 * Tapping a day opens a detail dialog unless the mask is visible.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.otm;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.HinetOtmQuerySetAdapter;
import com.GALVONEX.CyberSecurityAssistant.adapter.HinetOtmWeekSetAdapter;
import com.GALVONEX.CyberSecurityAssistant.drag.OnRecyclerItemClickListener;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.android.volley.NetworkResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * The UI state comes from the view model's getters at the moment the week-set LiveData emits; the
 * fragment keeps no copy of it beyond view visibility.
 */
public class OtmMainFragment extends Fragment {

    /**
     * Root inflated in onCreateView; the async callbacks and listeners below use it for a Context
     * long after onCreateView returns.
     */
    private View view;

    private LinearLayout linearHinetOtmMain, linearHinetOtmMainParent;
    private Toolbar toolbarHinetOtmMain;
    private TextView txtHinetOtmMainAccount, txtHinetOtmMainStatus, txtHinetOtmMainParentAccount, txtHinetOtmMainParentTime;
    /**
     * The mask's visibility doubles as a flag: the item listener reads it to decide whether a tap
     * may open the day dialog.
     */
    private View vwHinetOtmMainMask, vwHinetOtmMainStatus;
    private ImageView imgHinetOtmMainReport, imgHinetOtmMainSetting;
    private RecyclerView recyclerHinetOtmQuerySet;

    /**
     * Assigned only in findView, so every navigate call in this class depends on findView having
     * run first.
     */
    private NavController controller;

    private HinetOtmViewModel hinetOtmViewModel;

// ---------------------------------------------------------------------------------------------------- Fragment 生命週期
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_otm_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity rather than this fragment, so any fragment that requests
        // HinetOtmViewModel from the same activity gets this same instance.
        hinetOtmViewModel = new ViewModelProvider(requireActivity()).get(HinetOtmViewModel.class);
        String product = hinetOtmViewModel.getProduct();
        String account = hinetOtmViewModel.getAccount();

        // Runs asynchronously; its callbacks read view and controller when they fire, not when
        // this call is made.
        Utils.checkSubscribe(product, account, hinetOtmViewModel.getAccessToken(), new Utils.SubscribeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only the error path is handled inline; the error goes through the same
                // Utils.handleOnFailure mapping as onFailure below, and confirming the dialog
                // returns to the main fragment.
                hinetOtmViewModel.getTimeQuery(error -> {
                    String[] dialogText = Utils.handleOnFailure(error, product, account);
                    Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                        controller.navigate(R.id.action_otmMainFragment_to_mainFragment);
                    });
                });
            }

            @Override
            public void onUnsubscription(JSONObject response) {
                // dialogText holds a title at index 0 and a message at index 1, and both feed
                // showDialog.
                String[] dialogText = Utils.handleOnUnsubscription(response, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    // The redirect is chosen by comparing the message text with a string resource,
                    // so changing that resource's wording changes which case matches.
                    if(dialogText[1].equals(view.getContext().getString(R.string.error_content_passwd_modified))){
                        // goTo 設定，導向驗證頁面
                        MyApplication.actionGoTo.clear();
                        // actionGoTo is cleared first so that no key from an earlier redirect
                        // survives alongside the new type and destination.
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_otmVerifyFragment);
                    }
                    controller.navigate(R.id.action_otmMainFragment_to_mainFragment);
                });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    // Same redirect pattern as the unsubscription case, but keyed on the
                    // invalid-refresh-token message; any other failure message just returns to the
                    // main fragment.
                    if(dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))){
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_otmVerifyFragment);
                    }
                    controller.navigate(R.id.action_otmMainFragment_to_mainFragment);
                });
            }
        });

        // Must run before the listener, observer and touch-listener setup below, which all
        // dereference the fields it assigns.
        findView(view);

        toolbarHinetOtmMain.setNavigationOnClickListener(toolbar_clickListener);
        imgHinetOtmMainReport.setOnClickListener(hinet_otm_main_report_clickListener);
        imgHinetOtmMainSetting.setOnClickListener(hinet_otm_main_setting_clickListener);

        // ---------------------------------------------------------------------------------- ViewModel Observe
        hinetOtmViewModel.getWeekSetLiveData().observe(getViewLifecycleOwner(), week_set_observer);
        // ---------------------------------------------------------------------------------- RecyclerViewItem touch_listener
        recyclerHinetOtmQuerySet.addOnItemTouchListener(recycler_item_clickListener(recyclerHinetOtmQuerySet));

        // ---------------------------------------------------------------------------------- for Google Analytics
        Utils.setGaScreenView("網管Ｈ", "網管Ｈ");

        // ---------------------------------------------------------------------------------- 評論： 判斷是否要進行評論流程
        if (hinetOtmViewModel.isToReviewFlow()) {
            // The flag is cleared before the review flow starts, so re-creating this fragment does
            // not start the flow a second time.
            hinetOtmViewModel.setToReviewFlow(false);
            // 評論流程
            Utils.setReviewFlow(requireActivity());
        }
    }

// ---------------------------------------------------------------------------------------------------- findView
    private void findView(View view) {
        toolbarHinetOtmMain = view.findViewById(R.id.toolbar_hinet_otm_main);
        imgHinetOtmMainReport = view.findViewById(R.id.img_hinet_otm_main_report);
        imgHinetOtmMainSetting = view.findViewById(R.id.img_hinet_otm_main_setting);

        linearHinetOtmMain = view.findViewById(R.id.linear_hinet_otm_main);
        txtHinetOtmMainAccount = view.findViewById(R.id.txt_hinet_otm_main_account);
        vwHinetOtmMainStatus = view.findViewById(R.id.vw_hinet_otm_main_status);
        txtHinetOtmMainStatus = view.findViewById(R.id.txt_hinet_otm_main_status);

        linearHinetOtmMainParent = view.findViewById(R.id.linear_hinet_otm_main_parent);
        txtHinetOtmMainParentAccount = view.findViewById(R.id.txt_hinet_otm_main_parent_account);
        txtHinetOtmMainParentTime = view.findViewById(R.id.txt_hinet_otm_main_parent_time);

        recyclerHinetOtmQuerySet = view.findViewById(R.id.recycler_hinet_otm_query_set);

        vwHinetOtmMainMask = view.findViewById(R.id.vw_hinet_otm_main_mask);

        // Resolves the controller from the inflated root, which must sit inside a navigation host
        // for this call to find one.
        controller = Navigation.findNavController(view);
    }

// ---------------------------------------------------------------------------------------------------- recycler_item_clickListener
    private RecyclerView.OnItemTouchListener recycler_item_clickListener(RecyclerView recyclerHinetOtmQuerySet) {
        // Supplies onItemClick and onLongClick for the listener; the tapped row's layout position
        // selects the day.
        return new OnRecyclerItemClickListener(recyclerHinetOtmQuerySet) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // 如果 mask 顯示為啟用時，點選 item 不會跳出 dialog
                if (vwHinetOtmMainMask.getVisibility() == View.VISIBLE) {
                    // The observer makes the mask visible in parent mode and in the blocked or
                    // bypassed states, so taps do nothing there unless the user-define flag hid it
                    // again.
                    return;
                }
                // A fresh dialog layout is inflated on every tap, so each dialog gets its own
                // views and listeners.
                View dialog_hinet_otm_week_set = getLayoutInflater().inflate(R.layout.layout_hinet_otm_week_set, null);

                Button btnHinetOtmWeekSetClose = dialog_hinet_otm_week_set.findViewById(R.id.btn_hinet_otm_week_set_close);
                ImageView imgHinetOtmWeekSetClose = dialog_hinet_otm_week_set.findViewById(R.id.img_hinet_otm_week_set_close);
                RecyclerView hinetOtmWeekSetRecyclerView = dialog_hinet_otm_week_set.findViewById(R.id.recycler_hinet_otm_week_set);
                TextView txtHinetOtmWeekSetTitle = dialog_hinet_otm_week_set.findViewById(R.id.txt_hinet_otm_week_set_title);
                TextView txtHinetOtmWeekSetOpenCount = dialog_hinet_otm_week_set.findViewById(R.id.txt_hinet_otm_week_set_open_count);
                View vwHinetOtmWeekSetLine = dialog_hinet_otm_week_set.findViewById(R.id.vw_hinet_otm_week_set_line);

                /**
                 * 計算出開放時段文字，如果取到 0 顯示整日管制；取到 48 顯示整日開放；取到其他顯示 x 個時段
                 */
                int openCount = hinetOtmViewModel.getWeekOpenSet().get(viewHolder.getLayoutPosition());
                // The same layout position indexes both getWeekOpenSet and getWeekList, so the two
                // lists must stay in the same day order.
                txtHinetOtmWeekSetTitle.setText(hinetOtmViewModel.getWeekList().get(viewHolder.getLayoutPosition()) + " 開放時段");
                if (openCount == 0) {
                    txtHinetOtmWeekSetOpenCount.setText("整日管制");
                    vwHinetOtmWeekSetLine.setVisibility(View.GONE);
                } else if (openCount == 48) {
                    txtHinetOtmWeekSetOpenCount.setText("整日開放");
                    vwHinetOtmWeekSetLine.setVisibility(View.GONE);
                } else {
                    // For example, an openCount of 12 shows "12 個時段" and keeps the divider
                    // visible; this line reads the value from the list again rather than using
                    // openCount.
                    txtHinetOtmWeekSetOpenCount.setText(hinetOtmViewModel.getWeekOpenSet().get(viewHolder.getLayoutPosition()) + " 個時段");
                    vwHinetOtmWeekSetLine.setVisibility(View.VISIBLE);
                }

                // The adapter gets the day position and the whole view model, so it draws that
                // day's slots straight from the shared state in a two-column grid.
                HinetOtmWeekSetAdapter week_set_recyclerAdapter = new HinetOtmWeekSetAdapter(viewHolder.getLayoutPosition(), hinetOtmViewModel);
                hinetOtmWeekSetRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
                hinetOtmWeekSetRecyclerView.setAdapter(week_set_recyclerAdapter);

                AlertDialog.Builder builderHinetOtmWeekSet = new AlertDialog.Builder(view.getContext());
                builderHinetOtmWeekSet.setView(dialog_hinet_otm_week_set);
                AlertDialog alertHinetOtmWeekSet = builderHinetOtmWeekSet.create();

                // The window background is transparent, so only the custom layout's own
                // background is visible behind the dialog.
                alertHinetOtmWeekSet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The dialog is shown first and then wired to its close controls; both the button
                // and the icon dismiss this same instance.
                alertHinetOtmWeekSet.show();
                btnHinetOtmWeekSetClose.setOnClickListener(v -> alertHinetOtmWeekSet.dismiss());
                imgHinetOtmWeekSetClose.setOnClickListener(v -> alertHinetOtmWeekSet.dismiss());
            }

            // Long presses are deliberately ignored; only plain taps open the day dialog.
            @Override
            public void onLongClick(RecyclerView.ViewHolder viewHolder) {
            }
        };
    }

// ---------------------------------------------------------------------------------------------------- week_set_observer
    private final Observer<List<Integer>> week_set_observer = new Observer<List<Integer>>() {
        @Override
        public void onChanged(List<Integer> integers) {
            // The four flags are read as Boolean and used directly in if conditions, which unbox
            // them.
            Boolean isParent = hinetOtmViewModel.getIsParent();
            Boolean isBlocked = hinetOtmViewModel.getIsBlocked();
            Boolean isByPassed = hinetOtmViewModel.getIsBypassed();
            Boolean isUserDefine = hinetOtmViewModel.getIsUserdefine();

            String accountHidden = hinetOtmViewModel.getAccountHidden();
            int parentTime = hinetOtmViewModel.getParentTime();

            // Both layouts get the masked account, so it shows whichever layout ends up visible.
            txtHinetOtmMainAccount.setText(accountHidden);
            txtHinetOtmMainParentAccount.setText(accountHidden);

            // ---------------------------------------------------------------------------------- 當驗證為 隨身護控 時
            if (isParent) {
                // Parent mode only raises the mask and swaps layouts; the status badge is left as
                // it was.
                vwHinetOtmMainMask.setVisibility(View.VISIBLE);

                linearHinetOtmMain.setVisibility(View.GONE);
                linearHinetOtmMainParent.setVisibility(View.VISIBLE);
                // The countdown text is built by Utils.formatCountdown from the view model's
                // parentTime.
                txtHinetOtmMainParentTime.setText(Utils.formatCountdown(parentTime));
            }
            // ---------------------------------------------------------------------------------- 當驗證為 一般驗證 時
            else {
                linearHinetOtmMain.setVisibility(View.VISIBLE);
                linearHinetOtmMainParent.setVisibility(View.GONE);

                // ------------------------------------------------------------------------------ 當為 被鎖定
                if (isBlocked) {
                    // The three checks are separate ifs, not else-if, so later ones override
                    // earlier ones, and with none set the mask and badge keep their previous
                    // visibility.
                    vwHinetOtmMainMask.setVisibility(View.VISIBLE);

                    vwHinetOtmMainStatus.setVisibility(View.VISIBLE);
                    txtHinetOtmMainStatus.setVisibility(View.VISIBLE);

                    vwHinetOtmMainStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_orange));
                    txtHinetOtmMainStatus.setText("限制中");
                }
                // ------------------------------------------------------------------------------ 當為 被開放
                if (isByPassed) {
                    // If both blocked and bypassed are true, this block runs second, so the badge
                    // ends green with "開放中".
                    vwHinetOtmMainMask.setVisibility(View.VISIBLE);

                    vwHinetOtmMainStatus.setVisibility(View.VISIBLE);
                    txtHinetOtmMainStatus.setVisibility(View.VISIBLE);

                    vwHinetOtmMainStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                    txtHinetOtmMainStatus.setText("開放中");
                }
                if (isUserDefine) {
                    // Runs last, so it wins over both states above: blocked plus user-define
                    // leaves the mask hidden and the badge gone, which also re-enables item taps.
                    vwHinetOtmMainMask.setVisibility(View.GONE);
                    vwHinetOtmMainStatus.setVisibility(View.GONE);
                    txtHinetOtmMainStatus.setVisibility(View.GONE);
                }
            }
            // A new adapter and layout manager are installed on every emission, built from the
            // emitted list of integers and the view model.
            HinetOtmQuerySetAdapter recyclerAdapter = new HinetOtmQuerySetAdapter(integers, hinetOtmViewModel);
            recyclerHinetOtmQuerySet.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetOtmQuerySet.setAdapter(recyclerAdapter);
        }
    };

// ---------------------------------------------------------------------------------------------------- OnClickListener
    /**
     * 返回 - 導回 mainFragment
     */
    private final View.OnClickListener toolbar_clickListener = v ->
            controller.navigate(R.id.action_otmMainFragment_to_mainFragment);

    /**
     * 報表 - 進入上網報表頁面
     */
    private final View.OnClickListener hinet_otm_main_report_clickListener = v -> {
        // The analytics event is logged before navigating to the report screen.
        Utils.setGaEvent("網管Ｈ_進入報表_優先_家長模式");
        controller.navigate(R.id.action_otmMainFragment_to_otmReportFragment);
    };

    /**
     * 設定 - 進入設定頁面
     */
    private final View.OnClickListener hinet_otm_main_setting_clickListener = v -> {
        // Logs the settings-page analytics event and then navigates to the settings fragment.
        Utils.setGaEvent("網管Ｈ_進入頁面_服務設定頁");
        controller.navigate(R.id.action_otmMainFragment_to_otmSettingFragment);
    };

}
