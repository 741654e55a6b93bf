/*
 * Screen for adding the service: the add button calls HinetHisecureViewModel.login with the
 * activity's ServiceViewModel. On success it stores type 0 and the action from the main fragment
 * to HisecureMainFragment in MyApplication.actionGoTo, then navigates to the main fragment. On
 * failure it shows a dialog and stays on this screen.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hisecure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHisecureViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public class HisecureVerifyFragment extends Fragment {

    private View view;
    private HinetHisecureViewModel hinetHisecureViewModel;
    private ServiceViewModel serviceViewModel;

    private NavController controller;

    private Toolbar toolbarHinetHisecureVerify;
    private Button btnHinetHisecureVerifyAdd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_hisecure_verify, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models come from the activity's provider, so they hold the same instances used
        // by the other fragments of the activity.
        FragmentActivity activity = requireActivity();
        hinetHisecureViewModel = new ViewModelProvider(activity).get(HinetHisecureViewModel.class);
        serviceViewModel = new ViewModelProvider(activity).get(ServiceViewModel.class);
        findView(view);

        toolbarHinetHisecureVerify.setNavigationOnClickListener(toolbar_clickListener);
        btnHinetHisecureVerifyAdd.setOnClickListener(hisecure_verify_clickListener);

        Utils.setGaScreenView("新增服務", "新增服務_防駭Ｈ");
    }

    /**
     * The toolbar's navigation icon pops back to the previous destination.
     */
    private final View.OnClickListener toolbar_clickListener = view -> controller.navigateUp();

    private void findView(View view) {
        toolbarHinetHisecureVerify = view.findViewById(R.id.toolbar_hinet_hisecure_verify);
        btnHinetHisecureVerifyAdd = view.findViewById(R.id.btn_hinet_hisecure_verify_add);


        controller = Navigation.findNavController(view);
    }

    private final View.OnClickListener hisecure_verify_clickListener = view -> hinetHisecureViewModel.login(serviceViewModel, new HinetHisecureViewModel.VolleyCallback() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Clearing first leaves only the two keys set here in the shared map before
            // navigating.
            MyApplication.actionGoTo.clear();
            MyApplication.actionGoTo.put("type", 0);
            MyApplication.actionGoTo.put("to", R.id.action_mainFragment_to_hisecureMainFragment);
            controller.navigate(R.id.action_hisecureVerifyFragment_to_mainFragment);
        }

        @Override
        public void onFailure(NetworkResponse error) {
            String[] dialogText = Utils.handleOnLoginFailure(error, "HinetHisecure");
            // The qualified field is needed because the lambda parameter named view shadows it.
            // The null listener leaves the dialog without a button action, so the user stays here
            // to retry.
            Utils.showDialog(HisecureVerifyFragment.this.view.getContext(), dialogText[0], dialogText[1], null);
        }
    });
}
