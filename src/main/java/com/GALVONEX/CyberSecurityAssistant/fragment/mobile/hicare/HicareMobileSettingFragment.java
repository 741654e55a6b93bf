/*
 * Edits a child-protection setting held in the activity-scoped MobileHicareViewModel. The screen
 * has a mode switch, five mutually exclusive allowed-time boxes (30, 60, 120, 180 or 240) and five
 * category switches, and every change is written straight into the view model; Save then calls
 * saveSetting. onActivityCreated requests the block categories, binds the views, attaches the
 * listeners and then observes the isParent LiveData, whose observer fills the controls from the
 * stored values. Because the listeners are attached before that fill, filling the controls also
 * runs them and writes the values back. On a failed request a dialog appears, and its button
 * either goes back or redirects to the main screen.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hicare;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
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

public class HicareMobileSettingFragment extends Fragment {

    /**
     * Set in findView from the inflated root view; every navigation in this fragment goes through
     * it.
     */
    private NavController controller;
    /**
     * Scoped to the activity, so these values are shared with other fragments of the same activity
     * that ask for this class.
     */
    private MobileHicareViewModel mobileHicareViewModel;
    /**
     * Root view from onCreateView; dialogs take their Context from it.
     */
    private View view;
    private Toolbar toolbarMobileHicareSetting;
    private Switch swMobileHicareSettingMode;
    /**
     * Holds the allowed-time boxes; it is visible only while the mode switch is checked.
     */
    private ConstraintLayout layoutMobileHicareSettingMode;
    private CheckBox chkMobileHicareSettingAllow1;
    private CheckBox chkMobileHicareSettingAllow2;
    private CheckBox chkMobileHicareSettingAllow3;
    private CheckBox chkMobileHicareSettingAllow4;
    private CheckBox chkMobileHicareSettingAllow5;
    private TextView txtMobileHicareSettingHelp;
    /**
     * Shown together with the time layout while mode is on, when the five category switches are
     * also disabled.
     */
    private View vwMobileHicareSettingMask;
    private Switch swMobileHicareSettingVideo;
    private Switch swMobileHicareSettingSocial;
    private Switch swMobileHicareSettingEshop;
    private Switch swMobileHicareSettingGame;
    private Switch swMobileHicareSettingSafe;
    private Button btnMobileHicareSettingSave;

    /**
     * Runs each time isParent is emitted, and reads the other values through getters at that
     * moment, so changes to them alone do not refresh the UI.
     */
    private final Observer<Boolean> init_observer = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isParent) {
            // allow must be read before the mode switch is set. For example, with isParent true,
            // allow "120" and no box checked, setChecked(true) on the mode switch auto-checks the
            // 30 box and stores "30". The saved local "120" then checks box 3, which stores "120"
            // again and clears box 1.
            String allow = mobileHicareViewModel.getAllowTime();
            Boolean videoState = mobileHicareViewModel.getVideo();
            Boolean socialState = mobileHicareViewModel.getSocial();
            Boolean eshopState = mobileHicareViewModel.getEshop();
            Boolean gameState = mobileHicareViewModel.getGame();
            Boolean safeState = mobileHicareViewModel.getSafe();

            swMobileHicareSettingMode.setChecked(isParent);
            swMobileHicareSettingVideo.setChecked(videoState);
            swMobileHicareSettingSocial.setChecked(socialState);
            swMobileHicareSettingEshop.setChecked(eshopState);
            swMobileHicareSettingGame.setChecked(gameState);
            swMobileHicareSettingSafe.setChecked(safeState);
            // Any other string matches no case and leaves the boxes as they are.
            switch (allow) {
                case "30":
                    chkMobileHicareSettingAllow1.setChecked(true);
                    break;
                case "60":
                    chkMobileHicareSettingAllow2.setChecked(true);
                    break;
                case "120":
                    chkMobileHicareSettingAllow3.setChecked(true);
                    break;
                case "180":
                    chkMobileHicareSettingAllow4.setChecked(true);
                    break;
                case "240":
                    chkMobileHicareSettingAllow5.setChecked(true);
                    break;
            }
        }
    };

    /**
     * Only close_item_1 is handled here and returns the result of navigateUp; any other item falls
     * through to the Fragment's default onOptionsItemSelected.
     */
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if (item.getItemId() == R.id.close_item_1) {
            return controller.navigateUp();
        }
        return super.onOptionsItemSelected(item);
    };

    /**
     * Product and account are read when Save is tapped and are used only to build the error text.
     * No values are passed to saveSetting, so the controls reach it only through the setters that
     * the listeners call.
     */
    private final View.OnClickListener save_clickListener = v -> {
        final String product = mobileHicareViewModel.getProduct();
        final String account = mobileHicareViewModel.getAccount();

        mobileHicareViewModel.saveSetting(new MobileHicareViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utils.showDialog(view.getContext(),
                        "", view.getContext().getString(R.string.success_ok),
                        (dialog, which) -> {
                            // The review flag is set only when the user presses the success
                            // dialog's button, just before going back.
                            mobileHicareViewModel.setToReviewFlow(true);
                            controller.navigateUp();
                        });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                // Index 0 is the dialog title and index 1 its message. The message is compared
                // with the invalid-refresh-token text to choose between redirecting and going
                // back.
                final String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(),
                        dialogText[0], dialogText[1],
                        (dialog, which) -> {
                            if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                                // The map is cleared first so that no earlier entry mixes with the
                                // new route: type 3, with the verify action as the target. The
                                // main screen is opened afterwards.
                                MyApplication.actionGoTo.clear();
                                MyApplication.actionGoTo.put("type", 3);
                                MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
                                controller.navigate(R.id.action_hicareMobileSettingFragment_to_mainFragment);
                            } else
                                controller.navigateUp();
                        });
            }
        });
    };

    /**
     * Inflates without attaching to the container and keeps the root for findView and dialogs.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_hicare_setting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken from the activity so that settings entered on earlier screens of the same activity
        // are visible here.
        mobileHicareViewModel = new ViewModelProvider(requireActivity()).get(MobileHicareViewModel.class);
        final String product = mobileHicareViewModel.getProduct();
        final String account = mobileHicareViewModel.getAccount();

        //取得兒少上網防護類別資訊
        mobileHicareViewModel.getBlockCategory(response -> {
            final String[] dialogText = Utils.handleOnFailure(response, product, account);
            Utils.showDialog(view.getContext(),
                    dialogText[0], dialogText[1],
                    (dialog, which) -> {
                        if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                            MyApplication.actionGoTo.clear();
                            MyApplication.actionGoTo.put("type", 3);
                            MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
                            controller.navigate(R.id.action_hicareMobileSettingFragment_to_mainFragment);
                        } else
                            controller.navigateUp();
                    });
        });

        // Must run before any field is used below.
        findView(view);
        toolbarMobileHicareSetting.inflateMenu(R.menu.close);
        toolbarMobileHicareSetting.setOnMenuItemClickListener(close_clickListener);

        // The mode listener runs on both user taps and the observer's setChecked, so the layout
        // and mask state always follow the switch.
        swMobileHicareSettingMode.setOnCheckedChangeListener(setting_mode_listener());
        // Each call builds a new lambda. All five share one body that tells the boxes apart by
        // view id.
        chkMobileHicareSettingAllow1.setOnCheckedChangeListener(chk_allow_listener());
        chkMobileHicareSettingAllow2.setOnCheckedChangeListener(chk_allow_listener());
        chkMobileHicareSettingAllow3.setOnCheckedChangeListener(chk_allow_listener());
        chkMobileHicareSettingAllow4.setOnCheckedChangeListener(chk_allow_listener());
        chkMobileHicareSettingAllow5.setOnCheckedChangeListener(chk_allow_listener());

        swMobileHicareSettingVideo.setOnCheckedChangeListener(setting_listener());
        swMobileHicareSettingSocial.setOnCheckedChangeListener(setting_listener());
        swMobileHicareSettingEshop.setOnCheckedChangeListener(setting_listener());
        swMobileHicareSettingGame.setOnCheckedChangeListener(setting_listener());
        swMobileHicareSettingSafe.setOnCheckedChangeListener(setting_listener());

        // Makes links in the help text respond to taps.
        txtMobileHicareSettingHelp.setMovementMethod(LinkMovementMethod.getInstance());

        btnMobileHicareSettingSave.setOnClickListener(save_clickListener);

        //初始設定資訊
        mobileHicareViewModel.getIsParentLiveData().observe(getViewLifecycleOwner(), init_observer);

        Utils.setGaScreenView("色守行","色守行_服務設定頁");
    }

    /**
     * Resolves every widget from the inflated layout. The NavController is looked up from the same
     * view, which must already belong to the navigation host.
     */
    private void findView(View view) {
        toolbarMobileHicareSetting = view.findViewById(R.id.toolbar_mobile_hicare_setting);
        swMobileHicareSettingMode = view.findViewById(R.id.sw_mobile_hicare_setting_mode);
        layoutMobileHicareSettingMode = view.findViewById(R.id.layout_mobile_hicare_setting_mode);
        chkMobileHicareSettingAllow1 = view.findViewById(R.id.chk_mobile_hicare_setting_allow1);
        chkMobileHicareSettingAllow2 = view.findViewById(R.id.chk_mobile_hicare_setting_allow2);
        chkMobileHicareSettingAllow3 = view.findViewById(R.id.chk_mobile_hicare_setting_allow3);
        chkMobileHicareSettingAllow4 = view.findViewById(R.id.chk_mobile_hicare_setting_allow4);
        chkMobileHicareSettingAllow5 = view.findViewById(R.id.chk_mobile_hicare_setting_allow5);
        txtMobileHicareSettingHelp = view.findViewById(R.id.txt_mobile_hicare_setting_help);
        vwMobileHicareSettingMask = view.findViewById(R.id.vw_mobile_hicare_setting_mask);
        swMobileHicareSettingVideo = view.findViewById(R.id.sw_mobile_hicare_setting_video);
        swMobileHicareSettingSocial = view.findViewById(R.id.sw_mobile_hicare_setting_social);
        swMobileHicareSettingEshop = view.findViewById(R.id.sw_mobile_hicare_setting_eshop);
        swMobileHicareSettingGame = view.findViewById(R.id.sw_mobile_hicare_setting_game);
        swMobileHicareSettingSafe = view.findViewById(R.id.sw_mobile_hicare_setting_safe);
        btnMobileHicareSettingSave = view.findViewById(R.id.btn_mobile_hicare_setting_save);
        controller = Navigation.findNavController(view);
    }

    /**
     * The mode is stored first, then the UI is set. Turning it on shows the time layout and mask,
     * disables the category switches and defaults to the 30 box when no box is checked. Turning it
     * off hides them and re-enables the switches, but leaves the boxes and the stored time
     * unchanged.
     */
    private CompoundButton.OnCheckedChangeListener setting_mode_listener() {
        return (compoundButton, isChecked) -> {
            mobileHicareViewModel.setParent(isChecked);

            if (isChecked) {
                //啟用
                layoutMobileHicareSettingMode.setVisibility(View.VISIBLE);
                vwMobileHicareSettingMask.setVisibility(View.VISIBLE);
                swMobileHicareSettingVideo.setEnabled(false);
                swMobileHicareSettingSocial.setEnabled(false);
                swMobileHicareSettingEshop.setEnabled(false);
                swMobileHicareSettingGame.setEnabled(false);
                swMobileHicareSettingSafe.setEnabled(false);
                if (!chkMobileHicareSettingAllow1.isChecked() &&
                        !chkMobileHicareSettingAllow2.isChecked() &&
                        !chkMobileHicareSettingAllow3.isChecked() &&
                        !chkMobileHicareSettingAllow4.isChecked() &&
                        !chkMobileHicareSettingAllow5.isChecked()) {
                    chkMobileHicareSettingAllow1.setChecked(true);
                }
            } else {
                //關閉
                layoutMobileHicareSettingMode.setVisibility(View.GONE);
                vwMobileHicareSettingMask.setVisibility(View.GONE);
                swMobileHicareSettingVideo.setEnabled(true);
                swMobileHicareSettingSocial.setEnabled(true);
                swMobileHicareSettingEshop.setEnabled(true);
                swMobileHicareSettingGame.setEnabled(true);
                swMobileHicareSettingSafe.setEnabled(true);
            }
        };
    }

    /**
     * Makes the five boxes act like a radio group. Checking one stores its minutes and clears the
     * other four. Unchecking one while no other is checked re-checks it, so once any box is
     * checked exactly one stays checked.
     */
    private CompoundButton.OnCheckedChangeListener chk_allow_listener() {
        return (compoundButton, isChecked) -> {
            switch (compoundButton.getId()) {
                case R.id.chk_mobile_hicare_setting_allow1:
                    if (isChecked) {
                        mobileHicareViewModel.setAllowTime("30");
                        // Each setChecked(false) here calls this listener again with isChecked false for
                        // that box. The box just checked is still checked, so the re-check branch
                        // is skipped and nothing loops.
                        chkMobileHicareSettingAllow2.setChecked(false);
                        chkMobileHicareSettingAllow3.setChecked(false);
                        chkMobileHicareSettingAllow4.setChecked(false);
                        chkMobileHicareSettingAllow5.setChecked(false);
                    } else {
                        // This branch is reached when the user taps the box that is already
                        // checked. Re-checking it calls this listener with isChecked true, which
                        // stores "30" again.
                        if (!chkMobileHicareSettingAllow2.isChecked() &&
                                !chkMobileHicareSettingAllow3.isChecked() &&
                                !chkMobileHicareSettingAllow4.isChecked() &&
                                !chkMobileHicareSettingAllow5.isChecked()) {
                            chkMobileHicareSettingAllow1.setChecked(true);
                        }
                    }
                    break;
                // The same rules as the first box, storing "60".
                case R.id.chk_mobile_hicare_setting_allow2:
                    if (isChecked) {
                        mobileHicareViewModel.setAllowTime("60");
                        chkMobileHicareSettingAllow1.setChecked(false);
                        chkMobileHicareSettingAllow3.setChecked(false);
                        chkMobileHicareSettingAllow4.setChecked(false);
                        chkMobileHicareSettingAllow5.setChecked(false);
                    } else {
                        if (!chkMobileHicareSettingAllow1.isChecked() &&
                                !chkMobileHicareSettingAllow3.isChecked() &&
                                !chkMobileHicareSettingAllow4.isChecked() &&
                                !chkMobileHicareSettingAllow5.isChecked()) {
                            chkMobileHicareSettingAllow2.setChecked(true);
                        }
                    }
                    break;
                // The same rules, storing "120".
                case R.id.chk_mobile_hicare_setting_allow3:
                    if (isChecked) {
                        mobileHicareViewModel.setAllowTime("120");
                        chkMobileHicareSettingAllow1.setChecked(false);
                        chkMobileHicareSettingAllow2.setChecked(false);
                        chkMobileHicareSettingAllow4.setChecked(false);
                        chkMobileHicareSettingAllow5.setChecked(false);
                    } else {
                        if (!chkMobileHicareSettingAllow1.isChecked() &&
                                !chkMobileHicareSettingAllow2.isChecked() &&
                                !chkMobileHicareSettingAllow4.isChecked() &&
                                !chkMobileHicareSettingAllow5.isChecked()) {
                            chkMobileHicareSettingAllow3.setChecked(true);
                        }
                    }
                    break;
                // The same rules, storing "180".
                case R.id.chk_mobile_hicare_setting_allow4:
                    if (isChecked) {
                        mobileHicareViewModel.setAllowTime("180");
                        chkMobileHicareSettingAllow1.setChecked(false);
                        chkMobileHicareSettingAllow2.setChecked(false);
                        chkMobileHicareSettingAllow3.setChecked(false);
                        chkMobileHicareSettingAllow5.setChecked(false);
                    } else {
                        if (!chkMobileHicareSettingAllow1.isChecked() &&
                                !chkMobileHicareSettingAllow2.isChecked() &&
                                !chkMobileHicareSettingAllow3.isChecked() &&
                                !chkMobileHicareSettingAllow5.isChecked()) {
                            chkMobileHicareSettingAllow4.setChecked(true);
                        }
                    }
                    break;
                // The same rules, storing "240".
                case R.id.chk_mobile_hicare_setting_allow5:
                    if (isChecked) {
                        mobileHicareViewModel.setAllowTime("240");
                        chkMobileHicareSettingAllow1.setChecked(false);
                        chkMobileHicareSettingAllow2.setChecked(false);
                        chkMobileHicareSettingAllow3.setChecked(false);
                        chkMobileHicareSettingAllow4.setChecked(false);
                    } else {
                        if (!chkMobileHicareSettingAllow1.isChecked() &&
                                !chkMobileHicareSettingAllow2.isChecked() &&
                                !chkMobileHicareSettingAllow3.isChecked() &&
                                !chkMobileHicareSettingAllow4.isChecked()) {
                            chkMobileHicareSettingAllow5.setChecked(true);
                        }
                    }
                    break;
            }
        };
    }

    /**
     * Maps each category switch id to its view-model setter. Ids not listed, such as the mode
     * switch, are ignored because it has its own listener.
     */
    private CompoundButton.OnCheckedChangeListener setting_listener() {
        return (compoundButton, isChecked) -> {
            switch (compoundButton.getId()) {
                case R.id.sw_mobile_hicare_setting_eshop:
                    mobileHicareViewModel.setEshop(isChecked);
                    break;
                case R.id.sw_mobile_hicare_setting_game:
                    mobileHicareViewModel.setGame(isChecked);
                    break;
                case R.id.sw_mobile_hicare_setting_safe:
                    mobileHicareViewModel.setSafe(isChecked);
                    break;
                case R.id.sw_mobile_hicare_setting_social:
                    mobileHicareViewModel.setSocial(isChecked);
                    break;
                case R.id.sw_mobile_hicare_setting_video:
                    mobileHicareViewModel.setVideo(isChecked);
                    break;
            }
        };
    }
}
