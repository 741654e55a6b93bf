/*
 * Shows the service status screen after checking the subscription, using the account and five
 * on/off feature flags held in the activity-scoped HinetHicareViewModel. onActivityCreated starts
 * Utils.checkSubscribe, binds views and the NavController in findView, attaches the toolbar,
 * report and settings listeners, and observes the isParent LiveData. That observer redraws every
 * field. Each error path shows a dialog and then returns to the main fragment, and some paths
 * first record a pending verify action in MyApplication.actionGoTo.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hicare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public class HicareMainFragment extends Fragment {
    private HinetHicareViewModel hinetHicareViewModel;

    private View view;
    private NavController controller;

    private Toolbar toolbarHinetHicareMain;
    private ImageView imgHinetHicareMainReport, imgHinetHicareMainSetting;
    private TextView txtHinetHicareMainAccount, txtHinetHicareMainParentAccount, txtHinetHicareMainTime,
            txtHinetHicareMainVideoStatus, txtHinetHicareMainSocialStatus, txtHinetHicareMainEshopStatus,
            txtHinetHicareMainGameStatus, txtHinetHicareMainSafeStatus;
    private LinearLayout linearHinetHicareMainAccount;
    /**
     * Each vw…Status view is a coloured dot beside its txt…Status label. vwHinetHicareMainMask is
     * shown only for a parent account.
     */
    private View vwHinetHicareMainVideoStatus, vwHinetHicareMainSocialStatus,
            vwHinetHicareMainEshopStatus, vwHinetHicareMainGameStatus, vwHinetHicareMainSafeStatus,
            vwHinetHicareMainMask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_hicare_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so this screen reads the same product, account and flags that
        // other fragments set.
        hinetHicareViewModel = new ViewModelProvider(requireActivity()).get(HinetHicareViewModel.class);

        String product = hinetHicareViewModel.getProduct();
        String account = hinetHicareViewModel.getAccount();

        // There are three outcomes. A valid subscription goes on to load block categories. An
        // unsubscription result and a network failure each end in a dialog and a jump to the main
        // fragment.
        Utils.checkSubscribe(product, account, hinetHicareViewModel.getAccessToken(), new Utils.SubscribeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a failure callback is passed here. Any failure returns to the main fragment
                // without recording a pending action.
                hinetHicareViewModel.getBlockCategory(failureResponse -> {
                    String[] dialogText = Utils.handleOnFailure(failureResponse, product, account);
                    Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                        controller.navigate(R.id.action_hicareMainFragment_to_mainFragment);
                    });
                });
            }

            @Override
            public void onUnsubscription(JSONObject response) {
                String[] dialogText = Utils.handleOnUnsubscription(response, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    // The password-modified message is matched by its text against the string
                    // resource. Only that case records type 3 with the verify action. Every
                    // dismissal still navigates to the main fragment, so this branch only decides
                    // whether a re-verify is queued.
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_passwd_modified))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareVerifyFragment);
                    }

                    controller.navigate(R.id.action_hicareMainFragment_to_mainFragment);
                });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    // Works like the unsubscription handler, but the key is the invalid refresh
                    // token message from handleOnFailure.
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareVerifyFragment);
                    }

                    controller.navigate(R.id.action_hicareMainFragment_to_mainFragment);
                });
            }
        });

        // The callbacks above use controller only inside dialog click handlers, and those run
        // after this assignment.
        findView(view);

        toolbarHinetHicareMain.setNavigationOnClickListener(toolbar_clickListener);
        imgHinetHicareMainReport.setOnClickListener(hinet_hicare_main_report_clickListener);
        imgHinetHicareMainSetting.setOnClickListener(hinet_hicare_main_setting_clickListener);

        // The observer reads the other values straight from the view model. A change in any of
        // them is shown only on the next isParent emission. Binding to the view lifecycle drops
        // the observer with the view.
        hinetHicareViewModel.getIsParentLiveData().observe(getViewLifecycleOwner(), init_observer);

        Utils.setGaScreenView("色守Ｈ", "色守Ｈ");

        // The flag is cleared before setReviewFlow runs. The review flow therefore starts once
        // each time the flag is set, not every time this fragment is recreated.
        if (hinetHicareViewModel.isToReviewFlow()) {
            hinetHicareViewModel.setToReviewFlow(false);

            Utils.setReviewFlow(requireActivity());
        }
    }

    private void findView(View view) {
        toolbarHinetHicareMain = view.findViewById(R.id.toolbar_hinet_hicare_main);

        imgHinetHicareMainReport = view.findViewById(R.id.img_hinet_hicare_main_report);
        imgHinetHicareMainSetting = view.findViewById(R.id.img_hinet_hicare_main_setting);

        txtHinetHicareMainAccount = view.findViewById(R.id.txt_hinet_hicare_main_account);
        linearHinetHicareMainAccount = view.findViewById(R.id.linear_hinet_hicare_main_account);
        txtHinetHicareMainParentAccount = view.findViewById(R.id.txt_hinet_hicare_main_parent_account);
        txtHinetHicareMainTime = view.findViewById(R.id.txt_hinet_hicare_main_time);
        vwHinetHicareMainVideoStatus = view.findViewById(R.id.vw_hinet_hicare_main_video_status);
        txtHinetHicareMainVideoStatus = view.findViewById(R.id.txt_hinet_hicare_main_video_status);
        vwHinetHicareMainSocialStatus = view.findViewById(R.id.vw_hinet_hicare_main_social_status);
        txtHinetHicareMainSocialStatus = view.findViewById(R.id.txt_hinet_hicare_main_social_status);
        vwHinetHicareMainEshopStatus = view.findViewById(R.id.vw_hinet_hicare_main_eshop_status);
        txtHinetHicareMainEshopStatus = view.findViewById(R.id.txt_hinet_hicare_main_eshop_status);
        vwHinetHicareMainGameStatus = view.findViewById(R.id.vw_hinet_hicare_main_game_status);
        txtHinetHicareMainGameStatus = view.findViewById(R.id.txt_hinet_hicare_main_game_status);
        vwHinetHicareMainSafeStatus = view.findViewById(R.id.vw_hinet_hicare_main_safe_status);
        txtHinetHicareMainSafeStatus = view.findViewById(R.id.txt_hinet_hicare_main_safe_status);
        vwHinetHicareMainMask = view.findViewById(R.id.vw_hinet_hicare_main_mask);

        // Requires the view to sit inside a navigation host. Navigation.findNavController throws
        // IllegalStateException otherwise.
        controller = Navigation.findNavController(view);
    }

    /**
     * The toolbar's navigation icon goes to the main fragment explicitly instead of popping the
     * back stack.
     */
    private final View.OnClickListener toolbar_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            controller.navigate(R.id.action_hicareMainFragment_to_mainFragment);
        }
    };

    /**
     * Logs the analytics event before navigating to the report screen.
     */
    private final View.OnClickListener hinet_hicare_main_report_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utils.setGaEvent("色守Ｈ_進入報表_攔阻記錄");

            controller.navigate(R.id.action_hicareMainFragment_to_hicareReportFragment);
        }
    };

    /**
     * Logs the analytics event before navigating to the settings screen.
     */
    private final View.OnClickListener hinet_hicare_main_setting_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Utils.setGaEvent("色守Ｈ_進入頁面_服務設定頁");

            controller.navigate(R.id.action_hicareMainFragment_to_hicareSettingFragment);
        }
    };

    private final Observer<Boolean> init_observer = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isParent) {
            // All values are sampled when the observer fires. Only isParent arrives as the
            // LiveData value.
            String accountHidden = hinetHicareViewModel.getAccountHidden();
            int parentTime = hinetHicareViewModel.getParentTime();
            Boolean video = hinetHicareViewModel.getVideo();
            Boolean social = hinetHicareViewModel.getSocial();
            Boolean eshop = hinetHicareViewModel.getEshop();
            Boolean game = hinetHicareViewModel.getGame();
            Boolean safe = hinetHicareViewModel.getSafe();

            // Both account labels get the same hidden-form text. The visibility settings below
            // decide which one the user sees.
            txtHinetHicareMainAccount.setText(accountHidden);
            txtHinetHicareMainParentAccount.setText(accountHidden);

            // For a parent, the mask and the parent-account row are shown, the plain account label
            // is hidden, and the time label shows parentTime through formatCountdown. Otherwise
            // the visibilities are reversed and the time label is not touched.
            if (isParent) {
                vwHinetHicareMainMask.setVisibility(View.VISIBLE);
                linearHinetHicareMainAccount.setVisibility(View.VISIBLE);
                txtHinetHicareMainAccount.setVisibility(View.GONE);

                txtHinetHicareMainTime.setText(Utils.formatCountdown(parentTime));
            } else {
                vwHinetHicareMainMask.setVisibility(View.GONE);
                linearHinetHicareMainAccount.setVisibility(View.GONE);
                txtHinetHicareMainAccount.setVisibility(View.VISIBLE);
            }

            // All five status pairs are made visible on every emission, whatever isParent is.
            vwHinetHicareMainVideoStatus.setVisibility(View.VISIBLE);
            txtHinetHicareMainVideoStatus.setVisibility(View.VISIBLE);

            vwHinetHicareMainSocialStatus.setVisibility(View.VISIBLE);
            txtHinetHicareMainSocialStatus.setVisibility(View.VISIBLE);

            vwHinetHicareMainEshopStatus.setVisibility(View.VISIBLE);
            txtHinetHicareMainEshopStatus.setVisibility(View.VISIBLE);

            vwHinetHicareMainGameStatus.setVisibility(View.VISIBLE);
            txtHinetHicareMainGameStatus.setVisibility(View.VISIBLE);

            vwHinetHicareMainSafeStatus.setVisibility(View.VISIBLE);
            txtHinetHicareMainSafeStatus.setVisibility(View.VISIBLE);

            // Each flag picks a pair of values. True gives the green icon with 啟用, and false gives
            // the red icon with 關閉. For example, video true and game false give a green video dot
            // and a red game dot.
            if (video) {
                vwHinetHicareMainVideoStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtHinetHicareMainVideoStatus.setText("啟用");
            } else {
                vwHinetHicareMainVideoStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtHinetHicareMainVideoStatus.setText("關閉");
            }

            // The social flag uses the same green or red rule.
            if (social) {
                vwHinetHicareMainSocialStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtHinetHicareMainSocialStatus.setText("啟用");
            } else {
                vwHinetHicareMainSocialStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtHinetHicareMainSocialStatus.setText("關閉");
            }

            // The eshop flag uses the same green or red rule.
            if (eshop) {
                vwHinetHicareMainEshopStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtHinetHicareMainEshopStatus.setText("啟用");
            } else {
                vwHinetHicareMainEshopStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtHinetHicareMainEshopStatus.setText("關閉");
            }

            // The game flag uses the same green or red rule.
            if (game) {
                vwHinetHicareMainGameStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtHinetHicareMainGameStatus.setText("啟用");
            } else {
                vwHinetHicareMainGameStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtHinetHicareMainGameStatus.setText("關閉");
            }

            // The safe flag uses the same green or red rule, which is the last of the five.
            if (safe) {
                vwHinetHicareMainSafeStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_green));
                txtHinetHicareMainSafeStatus.setText("啟用");
            } else {
                vwHinetHicareMainSafeStatus.setBackground(view.getContext().getDrawable(R.drawable.icon_red));
                txtHinetHicareMainSafeStatus.setText("關閉");
            }
        }
    };
}
