/*
 * Shows the weekly settings screen: seven day rows from OtmSettingDayAdapter, a save button, and a
 * mask view over the list. The activity-scoped HinetOtmViewModel holds the state. Its parent and
 * priority LiveData decide whether the mask covers the list and whether scrolling is locked, and
 * the save button calls saveWeekSet. A successful save sets the review flag and navigates up. A
 * failure shows the shared error dialog, which either stores a redirect in
 * MyApplication.actionGoTo and goes to the main screen or navigates up.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.otm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.OtmSettingDayAdapter;
import com.GALVONEX.CyberSecurityAssistant.custom.OtmLayoutManager;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.android.volley.NetworkResponse;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class OtmSettingFragment extends Fragment {

    private RecyclerView recyclerHinetOtmSettingDay;
    private Toolbar toolbarHinetOtmSetting;
    private Button btnHinetOtmSettingSave;

    private HinetOtmViewModel hinetOtmViewModel;
    private View view;
    private View vwHinetOtmSettingMask;
    private NavController controller;

    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        // Only close_item_1 from the inflated close menu navigates up and returns that result;
        // other items fall through to the fragment's onOptionsItemSelected.
        if (item.getItemId() == R.id.close_item_1) {
            return controller.navigateUp();
        }
        return super.onOptionsItemSelected(item);
    };

    private final View.OnClickListener save_clickListener = v -> {
        String product = hinetOtmViewModel.getProduct();
        String account = hinetOtmViewModel.getAccount();
        hinetOtmViewModel.saveWeekSet(new HinetOtmViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Uses an empty title with the success text. The review flag and navigation wait
                // until the dialog button is pressed.
                Utils.showDialog(view.getContext(), "", view.getContext().getString(R.string.success_ok),
                        (dialog, which) -> {
                    hinetOtmViewModel.setToReviewFlow(true);
                    controller.navigateUp();
                });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                // Same error handling as the report screen, except that the redirect leaves
                // through this fragment's own main-screen action.
                String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_otmVerifyFragment);
                        controller.navigate(R.id.action_otmSettingFragment_to_mainFragment);
                    } else {
                        controller.navigateUp();
                    }
                });
            }
        });
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_otm_setting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hinetOtmViewModel = new ViewModelProvider(requireActivity()).get(HinetOtmViewModel.class);
        // These observers are registered with the activity as owner, so they outlive this
        // fragment's view. Clearing them first stops each return to the screen from stacking
        // another pair that points at old views. This removes every activity-owned observer of
        // both LiveData, not only this fragment's.
        hinetOtmViewModel.getIsOnParent().removeObservers(requireActivity());
        hinetOtmViewModel.getIsOnPriority().removeObservers(requireActivity());
        findView(view);
        toolbarHinetOtmSetting.inflateMenu(R.menu.close);
        toolbarHinetOtmSetting.setOnMenuItemClickListener(close_clickListener);
        btnHinetOtmSettingSave.setOnClickListener(save_clickListener);

        // Seven day labels, Monday first, handed to the adapter together with the view model.
        List<String> headers = Arrays.asList("週一", "週二", "週三", "週四", "週五", "週六", "週日");
        OtmSettingDayAdapter adapter = new OtmSettingDayAdapter(headers, hinetOtmViewModel);

        // OtmLayoutManager provides setScrollEnabled, which both observers below toggle together
        // with the mask.
        OtmLayoutManager manager = new OtmLayoutManager(view.getContext());
        recyclerHinetOtmSettingDay.setLayoutManager(manager);
        recyclerHinetOtmSettingDay.setAdapter(adapter);
        // A true parent value covers the list with the mask and locks scrolling. A false value
        // clears both, whatever the priority value is.
        hinetOtmViewModel.getIsOnParent().observe(requireActivity(), aBoolean -> {
            if (aBoolean) {
                vwHinetOtmSettingMask.setVisibility(View.VISIBLE);
                manager.setScrollEnabled(false);
            } else {
                vwHinetOtmSettingMask.setVisibility(View.GONE);
                manager.setScrollEnabled(true);
            }
        });

        // A true priority value first jumps back to the top row, then masks and locks the list. A
        // false value unlocks only when the parent value is not true, so a null parent value
        // counts as off.
        hinetOtmViewModel.getIsOnPriority().observe(requireActivity(), aBoolean -> {
            if (aBoolean) {
                manager.scrollToPositionWithOffset(0, 0);
                vwHinetOtmSettingMask.setVisibility(View.VISIBLE);
                manager.setScrollEnabled(false);
            } else if (!Boolean.TRUE.equals(hinetOtmViewModel.getIsOnParent().getValue())) {
                // Parent mode keeps its mask.
                vwHinetOtmSettingMask.setVisibility(View.GONE);
                manager.setScrollEnabled(true);
            }
        });

        Utils.setGaScreenView("網管Ｈ", "網管Ｈ_服務設定頁");
    }

    private void findView(View view) {
        toolbarHinetOtmSetting = view.findViewById(R.id.toolbar_hinet_otm_setting);
        btnHinetOtmSettingSave = view.findViewById(R.id.btn_hinet_otm_setting_save);
        recyclerHinetOtmSettingDay = view.findViewById(R.id.recycler_hinet_otm_setting_day);
        vwHinetOtmSettingMask = view.findViewById(R.id.vw_hinet_otm_setting_mask);
        // Assigns controller, which the toolbar and save listeners read, so this must run before
        // either can fire.
        controller = Navigation.findNavController(view);
    }
}
