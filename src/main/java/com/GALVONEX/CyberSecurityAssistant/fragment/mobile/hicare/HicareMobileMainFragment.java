/*
 * Presents the main status screen for the account held in the activity-scoped
 * MobileHicareViewModel. onActivityCreated first asks Utils.checkSubscribe whether the account is
 * still subscribed. A subscribed account triggers getBlockCategory. Unsubscription or a network
 * failure shows a dialog and sends the user back to the main fragment, sometimes with a pending
 * verify destination stored in MyApplication.actionGoTo. Alongside this it binds the widgets,
 * wires the toolbar and the report and settings icons, and observes getIsParentLiveData, whose
 * init_observer redraws the account area and five category indicators from the view model's
 * getters. A one-shot review-flow flag is consumed at the end.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hicare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;
import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public class HicareMobileMainFragment extends Fragment {

    /**
     * These widgets are resolved in findView and stay null until onActivityCreated runs. The
     * status widgets come in pairs, a coloured view and a text label for each of the five
     * categories.
     */
    private Toolbar toolbarMobileHicareMain;
    private ImageView imgMobileHicareMainReport;
    private ImageView imgMobileHicareMainSetting;
    private TextView txtMobileHicareMainAccount;
    private LinearLayout linearMobileHicareMainAccount;
    private TextView txtMobileHicareMainParentAccount;
    private TextView txtMobileHicareMainTime;
    private View vwMobileHicareMainVideoStatus;
    private TextView txtMobileHicareMainVideoStatus;
    private View vwMobileHicareMainSocialStatus;
    private TextView txtMobileHicareMainSocialStatus;
    private View vwMobileHicareMainEshopStatus;
    private TextView txtMobileHicareMainEshopStatus;
    private View vwMobileHicareMainGameStatus;
    private TextView txtMobileHicareMainGameStatus;
    private View vwMobileHicareMainSafeStatus;
    private TextView txtMobileHicareMainSafeStatus;
    /**
     * Made visible only in parent mode by init_observer.
     */
    private View vwMobileHicareMainMask;

    private NavController controller;

    private View view;

    private MobileHicareViewModel mobileHicareViewModel;

    /**
     * Navigates explicitly to the main fragment instead of popping the back stack, so the result
     * does not depend on how this screen was reached.
     */
    private final View.OnClickListener toolbar_clickListener = view ->
            controller.navigate(R.id.action_hicareMobileMainFragment_to_mainFragment);

    /**
     * Logs a tracking event and then opens the report screen; the settings listener below follows
     * the same pattern for the settings screen.
     */
    private final View.OnClickListener mobile_hicare_main_report_clickListener = view -> {
        Utils.setGaEvent("色守行_進入報表_攔阻記錄");
        controller.navigate(R.id.action_hicareMobileMainFragment_to_hicareMobileReportFragment);
    };

    private final View.OnClickListener mobile_hicare_main_setting_clickListener = view -> {
        Utils.setGaEvent("色守行_進入頁面_服務設定頁");
        controller.navigate(R.id.action_hicareMobileMainFragment_to_hicareMobileSettingFragment);
    };

    /**
     * Runs on each isParent emission and reads every other value directly from the view model, so
     * those getters must already hold current data when the LiveData emits. A null isParent or a
     * null category flag would throw a NullPointerException when unboxed in the if tests.
     */
    private final Observer<Boolean> init_observer = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isParent) {
            String account = mobileHicareViewModel.getAccountHidden();
            int parentTime = mobileHicareViewModel.getParentTime();
            Boolean isVideoEnabled = mobileHicareViewModel.getVideo();
            Boolean isSocialEnabled = mobileHicareViewModel.getSocial();
            Boolean isEshopEnabled = mobileHicareViewModel.getEshop();
            Boolean isGameEnabled = mobileHicareViewModel.getGame();
            Boolean isSafeEnabled = mobileHicareViewModel.getSafe();

            txtMobileHicareMainAccount.setText(account);
            // Both account views get the same hidden-account text; the visibility settings below
            // decide which one the user sees.
            txtMobileHicareMainParentAccount.setText(account);
            // In parent mode the mask and the parent account row are shown, the plain account text
            // is hidden, and the countdown is formatted from getParentTime. Otherwise the
            // countdown text is left untouched.
            if(isParent){
                vwMobileHicareMainMask.setVisibility(View.VISIBLE);
                linearMobileHicareMainAccount.setVisibility(View.VISIBLE);
                txtMobileHicareMainAccount.setVisibility(View.GONE);
                txtMobileHicareMainTime.setText(Utils.formatCountdown(parentTime));
            }else{
                vwMobileHicareMainMask.setVisibility(View.GONE);
                linearMobileHicareMainAccount.setVisibility(View.GONE);
                txtMobileHicareMainAccount.setVisibility(View.VISIBLE);
            }

            // 管家狀態
            vwMobileHicareMainVideoStatus.setVisibility(View.VISIBLE);
            // All ten status views are made visible on every emission, so views that start out
            // hidden in the layout still appear once data arrives.
            txtMobileHicareMainVideoStatus.setVisibility(View.VISIBLE);
            vwMobileHicareMainSocialStatus.setVisibility(View.VISIBLE);
            txtMobileHicareMainSocialStatus.setVisibility(View.VISIBLE);
            vwMobileHicareMainEshopStatus.setVisibility(View.VISIBLE);
            txtMobileHicareMainEshopStatus.setVisibility(View.VISIBLE);
            vwMobileHicareMainGameStatus.setVisibility(View.VISIBLE);
            txtMobileHicareMainGameStatus.setVisibility(View.VISIBLE);
            vwMobileHicareMainSafeStatus.setVisibility(View.VISIBLE);
            txtMobileHicareMainSafeStatus.setVisibility(View.VISIBLE);

            // Each category maps true to the green drawable with the 啟用 label and false to the red
            // drawable with the 關閉 label. For example, video true and game false give a green
            // video indicator and a red game indicator.
            if (isVideoEnabled) {
                vwMobileHicareMainVideoStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtMobileHicareMainVideoStatus.setText("啟用");
            } else {
                vwMobileHicareMainVideoStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtMobileHicareMainVideoStatus.setText("關閉");
            }

            if (isSocialEnabled) {
                vwMobileHicareMainSocialStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtMobileHicareMainSocialStatus.setText("啟用");
            } else {
                vwMobileHicareMainSocialStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtMobileHicareMainSocialStatus.setText("關閉");
            }

            if (isEshopEnabled) {
                vwMobileHicareMainEshopStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtMobileHicareMainEshopStatus.setText("啟用");
            } else {
                vwMobileHicareMainEshopStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtMobileHicareMainEshopStatus.setText("關閉");
            }

            if (isGameEnabled) {
                vwMobileHicareMainGameStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtMobileHicareMainGameStatus.setText("啟用");
            } else {
                vwMobileHicareMainGameStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtMobileHicareMainGameStatus.setText("關閉");
            }

            if (isSafeEnabled) {
                vwMobileHicareMainSafeStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtMobileHicareMainSafeStatus.setText("啟用");
            } else {
                vwMobileHicareMainSafeStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtMobileHicareMainSafeStatus.setText("關閉");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_hicare_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mobileHicareViewModel = new ViewModelProvider(requireActivity()).get(MobileHicareViewModel.class);

        String product = mobileHicareViewModel.getProduct();
        String account = mobileHicareViewModel.getAccount();
        // The three callbacks cover a subscribed account, an unsubscribed one and a request error.
        // Every one of them uses the view field and the controller for its dialog and navigation.
        Utils.checkSubscribe(product, account, mobileHicareViewModel.getAccessToken(), new Utils.SubscribeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Categories are requested only after the subscription is confirmed. A load
                // failure shows a dialog, and dismissing it returns to the main fragment.
                mobileHicareViewModel.getBlockCategory(failureResponse -> {
                    String[] dialogText = Utils.handleOnFailure(failureResponse, product, account);
                    Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) ->
                            controller.navigate(R.id.action_hicareMobileMainFragment_to_mainFragment)
                    );
                });
            }

            @Override
            public void onUnsubscription(JSONObject response) {
                String[] dialogText = Utils.handleOnUnsubscription(response, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    // Only the password-modified message stores a pending verify destination (type
                    // 3). Every outcome then returns to the main fragment.
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_passwd_modified))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type",3);
                        MyApplication.actionGoTo.put("to",R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
                    }
                    controller.navigate(R.id.action_hicareMobileMainFragment_to_mainFragment);
                });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    // Same pattern, keyed on the refresh-token-invalid message that the detail
                    // screen also checks.
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type",3);
                        MyApplication.actionGoTo.put("to",R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
                    }
                    controller.navigate(R.id.action_hicareMobileMainFragment_to_mainFragment);
                });
            }
        });

        findView(view);

        toolbarMobileHicareMain.setNavigationOnClickListener(toolbar_clickListener);

        imgMobileHicareMainReport.setOnClickListener(mobile_hicare_main_report_clickListener);
        imgMobileHicareMainSetting.setOnClickListener(mobile_hicare_main_setting_clickListener);

        // Observed with this view as owner, so it goes away with the view.
        mobileHicareViewModel.getIsParentLiveData().observe(getViewLifecycleOwner(), init_observer);

        Utils.setGaScreenView("色守行", "色守行");

        // The flag is cleared before Utils.setReviewFlow is called, so a later re-creation of this
        // view does not start the review flow a second time.
        if (mobileHicareViewModel.isToReviewFlow()) {
            mobileHicareViewModel.setToReviewFlow(false);
            Utils.setReviewFlow(requireActivity());
        }
    }

    private void findView(View view) {
        toolbarMobileHicareMain = view.findViewById(R.id.toolbar_mobile_hicare_main);
        imgMobileHicareMainReport = view.findViewById(R.id.img_mobile_hicare_main_report);
        imgMobileHicareMainSetting = view.findViewById(R.id.img_mobile_hicare_main_setting);
        txtMobileHicareMainAccount = view.findViewById(R.id.txt_mobile_hicare_main_account);
        linearMobileHicareMainAccount = view.findViewById(R.id.linear_mobile_hicare_main_account);
        txtMobileHicareMainParentAccount = view.findViewById(R.id.txt_mobile_hicare_main_parent_account);
        txtMobileHicareMainTime = view.findViewById(R.id.txt_mobile_hicare_main_time);
        vwMobileHicareMainVideoStatus = view.findViewById(R.id.vw_mobile_hicare_main_video_status);
        txtMobileHicareMainVideoStatus = view.findViewById(R.id.txt_mobile_hicare_main_video_status);
        vwMobileHicareMainSocialStatus = view.findViewById(R.id.vw_mobile_hicare_main_social_status);
        txtMobileHicareMainSocialStatus = view.findViewById(R.id.txt_mobile_hicare_main_social_status);
        vwMobileHicareMainEshopStatus = view.findViewById(R.id.vw_mobile_hicare_main_eshop_status);
        txtMobileHicareMainEshopStatus = view.findViewById(R.id.txt_mobile_hicare_main_eshop_status);
        vwMobileHicareMainGameStatus = view.findViewById(R.id.vw_mobile_hicare_main_game_status);
        txtMobileHicareMainGameStatus = view.findViewById(R.id.txt_mobile_hicare_main_game_status);
        vwMobileHicareMainSafeStatus = view.findViewById(R.id.vw_mobile_hicare_main_safe_status);
        txtMobileHicareMainSafeStatus = view.findViewById(R.id.txt_mobile_hicare_main_safe_status);
        vwMobileHicareMainMask = view.findViewById(R.id.vw_mobile_hicare_main_mask);

        // The controller is looked up from the inflated root, so findView needs a view that has
        // already been attached under a navigation host.
        controller = Navigation.findNavController(view);
    }
}
