/*
 * Shows and edits the filter settings held in an activity-scoped HinetHicareViewModel: a mode
 * switch, five allowed-time boxes and five category switches. onActivityCreated calls
 * getBlockCategory with a failure handler, binds the views and attaches every listener. Only after
 * that does it observe the parent flag, so when init_observer pushes stored values into the
 * widgets, the listeners fire and write the same values back and update the mode layout. Each
 * widget change goes straight into the view model, and the save button sends those stored values
 * through saveSetting. Load and save failures share one dialog flow that either routes toward
 * verification or pops this screen.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hicare;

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
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public class HicareSettingFragment extends Fragment {

    /**
     * The inflated root. Callbacks whose lambda parameter is also named view reach it as
     * HicareSettingFragment.this.view.
     */
    private View view;

    /**
     * Set by findView. Every navigation in the listeners and callbacks goes through it, so none of
     * them may run before findView.
     */
    private NavController controller;

    private Toolbar toolbarHinetHicareSetting;
    private Switch swHinetHicareSettingMode;
    private CheckBox chkHinetHicareSettingAllow1;
    private CheckBox chkHinetHicareSettingAllow2;
    private CheckBox chkHinetHicareSettingAllow3;
    private CheckBox chkHinetHicareSettingAllow4;
    private CheckBox chkHinetHicareSettingAllow5;
    private TextView txtHinetHicareSettingHelp;
    /**
     * Shown together with the mode layout while parent mode is on, and hidden when it is off.
     */
    private View vwHinetHicareSettingMask;
    private Switch swHinetHicareSettingVideo;
    private Switch swHinetHicareSettingSocial;
    private Switch swHinetHicareSettingEshop;
    private Switch swHinetHicareSettingGame;
    private Switch swHinetHicareSettingSafe;
    private Button btnHinetHicareSettingSave;
    private ConstraintLayout layoutHinetHicareSettingMode;
    /**
     * Shared with other fragments of the same activity, because it is obtained through
     * requireActivity.
     */
    private HinetHicareViewModel hinetHicareViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_hinet_hicare_setting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Activity scope means product, account and the settings come from the same instance the
        // verify and other screens of this activity use.
        hinetHicareViewModel = new ViewModelProvider(requireActivity()).get(HinetHicareViewModel.class);
        String product = hinetHicareViewModel.getProduct();
        String account = hinetHicareViewModel.getAccount();

        // Only the failure path is handled here. handleOnFailure turns the response into a title
        // and message, and the dialog button decides where to go.
        hinetHicareViewModel.getBlockCategory(response -> {
            final String[] dialogText = Utils.handleOnFailure(response, product, account);
            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                // An invalid refresh token is detected by comparing the message text with the
                // string resource. In that case actionGoTo is reset to type 3 with the verify
                // action as target before navigating to main. Any other error just pops this
                // screen.
                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                    MyApplication.actionGoTo.clear();
                    MyApplication.actionGoTo.put("type", 3);
                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareVerifyFragment);
                    controller.navigate(R.id.action_hicareSettingFragment_to_mainFragment);
                } else {
                    controller.navigateUp();
                }
            });
        });
        // Binds widgets and the NavController. It must come before the listener wiring below,
        // which dereferences these fields.
        findView(view);

        toolbarHinetHicareSetting.inflateMenu(R.menu.close);
        toolbarHinetHicareSetting.setOnMenuItemClickListener(close_clickListener);

        //設定控管模式
        swHinetHicareSettingMode.setOnCheckedChangeListener(setting_mode_listener());

        //時間勾選
        chkHinetHicareSettingAllow1.setOnCheckedChangeListener(chk_allow_listener());
        chkHinetHicareSettingAllow2.setOnCheckedChangeListener(chk_allow_listener());
        chkHinetHicareSettingAllow3.setOnCheckedChangeListener(chk_allow_listener());
        chkHinetHicareSettingAllow4.setOnCheckedChangeListener(chk_allow_listener());
        chkHinetHicareSettingAllow5.setOnCheckedChangeListener(chk_allow_listener());

        //類別勾選
        swHinetHicareSettingVideo.setOnCheckedChangeListener(setting_listener());
        swHinetHicareSettingSocial.setOnCheckedChangeListener(setting_listener());
        swHinetHicareSettingEshop.setOnCheckedChangeListener(setting_listener());
        swHinetHicareSettingGame.setOnCheckedChangeListener(setting_listener());
        swHinetHicareSettingSafe.setOnCheckedChangeListener(setting_listener());

        //控管說明連結
        txtHinetHicareSettingHelp.setMovementMethod(LinkMovementMethod.getInstance());

        //儲存
        btnHinetHicareSettingSave.setOnClickListener(save_clickListener);

        // Observed last, after every listener is attached, so the setChecked calls in
        // init_observer also run those listeners. Tying it to the view lifecycle stops delivery
        // once the view is destroyed.
        hinetHicareViewModel.getIsParentLiveData().observe(getViewLifecycleOwner(), init_observer);

        Utils.setGaScreenView("色守Ｈ","色守Ｈ_服務設定頁");
    }

    /**
     * Closes the screen from the R.menu.close toolbar menu and returns navigateUp's result. Other
     * items fall through to the fragment's default option handling.
     */
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if (item.getItemId() == R.id.close_item_1) {
            return controller.navigateUp();
        }
        return super.onOptionsItemSelected(item);
    };

    /**
     * Sends whatever the listeners have already stored in the view model; the widgets themselves
     * are not read here.
     */
    private final View.OnClickListener save_clickListener = view -> {
        String product = hinetHicareViewModel.getProduct();
        String account = hinetHicareViewModel.getAccount();

        hinetHicareViewModel.saveSetting(new HinetHicareViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Utils.showDialog(HicareSettingFragment.this.view.getContext(), "", HicareSettingFragment.this.view.getContext().getString(R.string.success_ok), (dialog, which) -> {
                    // Navigation waits until the user dismisses the success dialog. The
                    // review-flow flag is set before navigateUp, so it is already in place when
                    // this screen leaves.
                    hinetHicareViewModel.setToReviewFlow(true);
                    controller.navigateUp();
                });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                // Same handling as the load failure in onActivityCreated: an invalid token routes
                // to main with a type 3 action toward verification, and anything else pops back.
                final String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(HicareSettingFragment.this.view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    if (dialogText[1].equals(HicareSettingFragment.this.view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareVerifyFragment);
                        controller.navigate(R.id.action_hicareSettingFragment_to_mainFragment);
                    } else {
                        controller.navigateUp();
                    }
                });
            }
        });
    };

    /**
     * Copies the stored values into the widgets each time the parent flag changes.
     */
    private final Observer<Boolean> init_observer = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isParent) {
            // setChecked unboxes these Booleans and the String is used in a switch, so a null from
            // any getter throws NullPointerException.
            String allowTime = hinetHicareViewModel.getAllowTime();

            Boolean video = hinetHicareViewModel.getVideo();
            Boolean social = hinetHicareViewModel.getSocial();
            Boolean eshop = hinetHicareViewModel.getEshop();
            Boolean game = hinetHicareViewModel.getGame();
            Boolean safe = hinetHicareViewModel.getSafe();

            // setChecked calls a listener only when the state actually changes. When it does,
            // setting_mode_listener writes isParent back and updates the mask, the layout and the
            // category switches.
            swHinetHicareSettingMode.setChecked(isParent);

            swHinetHicareSettingVideo.setChecked(video);
            swHinetHicareSettingSocial.setChecked(social);
            swHinetHicareSettingEshop.setChecked(eshop);
            swHinetHicareSettingGame.setChecked(game);
            swHinetHicareSettingSafe.setChecked(safe);

            // Checking a box runs chk_allow_listener, which clears the other four and stores the
            // same value again. For example, "120" checks the third box and leaves allowTime at
            // "120". Any other string changes no box.
            switch (allowTime) {
                case "30":
                    chkHinetHicareSettingAllow1.setChecked(true);
                    break;
                case "60":
                    chkHinetHicareSettingAllow2.setChecked(true);
                    break;
                case "120":
                    chkHinetHicareSettingAllow3.setChecked(true);
                    break;
                case "180":
                    chkHinetHicareSettingAllow4.setChecked(true);
                    break;
                case "240":
                    chkHinetHicareSettingAllow5.setChecked(true);
                    break;
            }
        }
    };

    /**
     * Needs the inflated view. layoutHinetHicareSettingMode and vwHinetHicareSettingMask are used
     * only by the mode listener.
     */
    private void findView(View view) {
        toolbarHinetHicareSetting = view.findViewById(R.id.toolbar_hinet_hicare_setting);
        swHinetHicareSettingMode = view.findViewById(R.id.sw_hinet_hicare_setting_mode);
        layoutHinetHicareSettingMode = view.findViewById(R.id.layout_hinet_hicare_setting_mode);
        chkHinetHicareSettingAllow1 = view.findViewById(R.id.chk_hinet_hicare_setting_allow1);
        chkHinetHicareSettingAllow2 = view.findViewById(R.id.chk_hinet_hicare_setting_allow2);
        chkHinetHicareSettingAllow3 = view.findViewById(R.id.chk_hinet_hicare_setting_allow3);
        chkHinetHicareSettingAllow4 = view.findViewById(R.id.chk_hinet_hicare_setting_allow4);
        chkHinetHicareSettingAllow5 = view.findViewById(R.id.chk_hinet_hicare_setting_allow5);
        txtHinetHicareSettingHelp = view.findViewById(R.id.txt_hinet_hicare_setting_help);
        vwHinetHicareSettingMask = view.findViewById(R.id.vw_hinet_hicare_setting_mask);
        swHinetHicareSettingVideo = view.findViewById(R.id.sw_hinet_hicare_setting_video);
        swHinetHicareSettingSocial = view.findViewById(R.id.sw_hinet_hicare_setting_social);
        swHinetHicareSettingEshop = view.findViewById(R.id.sw_hinet_hicare_setting_eshop);
        swHinetHicareSettingGame = view.findViewById(R.id.sw_hinet_hicare_setting_game);
        swHinetHicareSettingSafe = view.findViewById(R.id.sw_hinet_hicare_setting_safe);
        btnHinetHicareSettingSave = view.findViewById(R.id.btn_hinet_hicare_setting_save);

        controller = Navigation.findNavController(view);
    }

    /**
     * Parent mode shows the time layout and the mask and disables the five category switches;
     * turning it off reverses all of that. Category values in the view model are left untouched
     * either way.
     */
    private CompoundButton.OnCheckedChangeListener setting_mode_listener() {
        return (buttonView, isChecked) -> {
            hinetHicareViewModel.setParent(isChecked);
            if (isChecked) {
                layoutHinetHicareSettingMode.setVisibility(View.VISIBLE);
                vwHinetHicareSettingMask.setVisibility(View.VISIBLE);
                swHinetHicareSettingVideo.setEnabled(false);
                swHinetHicareSettingSocial.setEnabled(false);
                swHinetHicareSettingEshop.setEnabled(false);
                swHinetHicareSettingGame.setEnabled(false);
                swHinetHicareSettingSafe.setEnabled(false);

                // Guarantees an allowed time when the mode turns on. If no box is checked, the
                // first is checked, and its listener stores "30".
                if (!chkHinetHicareSettingAllow1.isChecked() &&
                        !chkHinetHicareSettingAllow2.isChecked() &&
                        !chkHinetHicareSettingAllow3.isChecked() &&
                        !chkHinetHicareSettingAllow4.isChecked() &&
                        !chkHinetHicareSettingAllow5.isChecked()) {
                    chkHinetHicareSettingAllow1.setChecked(true);
                }

            } else {
                layoutHinetHicareSettingMode.setVisibility(View.GONE);
                vwHinetHicareSettingMask.setVisibility(View.GONE);
                swHinetHicareSettingVideo.setEnabled(true);
                swHinetHicareSettingSocial.setEnabled(true);
                swHinetHicareSettingEshop.setEnabled(true);
                swHinetHicareSettingGame.setEnabled(true);
                swHinetHicareSettingSafe.setEnabled(true);
            }
        };
    }

    /**
     * Makes the five boxes act like a radio group in which one stays checked. Boxes 1 to 5 map to
     * "30", "60", "120", "180" and "240".
     */
    private CompoundButton.OnCheckedChangeListener chk_allow_listener() {
        return (buttonView, isChecked) -> {
            switch (buttonView.getId()) {
                case R.id.chk_hinet_hicare_setting_allow1:
                    // Example: box 1 is checked and the user taps box 3. Box 3 reports true,
                    // stores "120" and unchecks box 1. The nested false call for box 1 sees box 3
                    // checked and does nothing.
                    if (isChecked) {
                        hinetHicareViewModel.setAllowTime("30");
                        chkHinetHicareSettingAllow2.setChecked(false);
                        chkHinetHicareSettingAllow3.setChecked(false);
                        chkHinetHicareSettingAllow4.setChecked(false);
                        chkHinetHicareSettingAllow5.setChecked(false);
                    } else {
                        // Unchecking the only checked box finds the other four clear, so it is
                        // checked again. That re-entry reports true and stores "30" again, so
                        // allowTime is never left without a choice.
                        if (!chkHinetHicareSettingAllow2.isChecked() &&
                                !chkHinetHicareSettingAllow3.isChecked() &&
                                !chkHinetHicareSettingAllow4.isChecked() &&
                                !chkHinetHicareSettingAllow5.isChecked()) {
                            chkHinetHicareSettingAllow1.setChecked(true);
                        }
                    }
                    break;

                // Cases 2 to 5 repeat the same two branches with their own value and the other
                // four boxes.
                case R.id.chk_hinet_hicare_setting_allow2:
                    if (isChecked) {
                        hinetHicareViewModel.setAllowTime("60");
                        chkHinetHicareSettingAllow1.setChecked(false);
                        chkHinetHicareSettingAllow3.setChecked(false);
                        chkHinetHicareSettingAllow4.setChecked(false);
                        chkHinetHicareSettingAllow5.setChecked(false);
                    } else {
                        if (!chkHinetHicareSettingAllow1.isChecked() &&
                                !chkHinetHicareSettingAllow3.isChecked() &&
                                !chkHinetHicareSettingAllow4.isChecked() &&
                                !chkHinetHicareSettingAllow5.isChecked()) {
                            chkHinetHicareSettingAllow2.setChecked(true);
                        }
                    }
                    break;

                case R.id.chk_hinet_hicare_setting_allow3:
                    if (isChecked) {
                        hinetHicareViewModel.setAllowTime("120");
                        chkHinetHicareSettingAllow1.setChecked(false);
                        chkHinetHicareSettingAllow2.setChecked(false);
                        chkHinetHicareSettingAllow4.setChecked(false);
                        chkHinetHicareSettingAllow5.setChecked(false);
                    } else {
                        if (!chkHinetHicareSettingAllow1.isChecked() &&
                                !chkHinetHicareSettingAllow2.isChecked() &&
                                !chkHinetHicareSettingAllow4.isChecked() &&
                                !chkHinetHicareSettingAllow5.isChecked()) {
                            chkHinetHicareSettingAllow3.setChecked(true);
                        }
                    }
                    break;

                case R.id.chk_hinet_hicare_setting_allow4:
                    if (isChecked) {
                        hinetHicareViewModel.setAllowTime("180");
                        chkHinetHicareSettingAllow1.setChecked(false);
                        chkHinetHicareSettingAllow2.setChecked(false);
                        chkHinetHicareSettingAllow3.setChecked(false);
                        chkHinetHicareSettingAllow5.setChecked(false);
                    } else {
                        if (!chkHinetHicareSettingAllow1.isChecked() &&
                                !chkHinetHicareSettingAllow2.isChecked() &&
                                !chkHinetHicareSettingAllow3.isChecked() &&
                                !chkHinetHicareSettingAllow5.isChecked()) {
                            chkHinetHicareSettingAllow4.setChecked(true);
                        }
                    }
                    break;

                case R.id.chk_hinet_hicare_setting_allow5:
                    if (isChecked) {
                        hinetHicareViewModel.setAllowTime("240");
                        chkHinetHicareSettingAllow1.setChecked(false);
                        chkHinetHicareSettingAllow2.setChecked(false);
                        chkHinetHicareSettingAllow3.setChecked(false);
                        chkHinetHicareSettingAllow4.setChecked(false);
                    } else {
                        if (!chkHinetHicareSettingAllow1.isChecked() &&
                                !chkHinetHicareSettingAllow2.isChecked() &&
                                !chkHinetHicareSettingAllow3.isChecked() &&
                                !chkHinetHicareSettingAllow4.isChecked()) {
                            chkHinetHicareSettingAllow5.setChecked(true);
                        }
                    }
                    break;
            }
        };
    }

    /**
     * Routes each category switch by view id to its view model setter. The value is stored on
     * every change, including changes made from code by init_observer.
     */
    private CompoundButton.OnCheckedChangeListener setting_listener() {
        return (buttonView, isChecked) -> {
            switch (buttonView.getId()) {
                case R.id.sw_hinet_hicare_setting_video:
                    hinetHicareViewModel.setVideo(isChecked);
                    break;
                case R.id.sw_hinet_hicare_setting_social:
                    hinetHicareViewModel.setSocial(isChecked);
                    break;
                case R.id.sw_hinet_hicare_setting_eshop:
                    hinetHicareViewModel.setEshop(isChecked);
                    break;
                case R.id.sw_hinet_hicare_setting_game:
                    hinetHicareViewModel.setGame(isChecked);
                    break;
                case R.id.sw_hinet_hicare_setting_safe:
                    hinetHicareViewModel.setSafe(isChecked);
                    break;
            }
        };
    }
}
