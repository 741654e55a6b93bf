/*
 * Confirmation screen for adding the service. The add button calls MobileHisecureViewModel.login
 * with the activity-scoped ServiceViewModel, and the toolbar navigation goes back one screen. On
 * success it replaces MyApplication.actionGoTo with type 0 and the action into the main report
 * screen, then goes to the main fragment. On failure it shows a dialog and does not navigate. The
 * main and detail screens queue type 3 with the route to this screen when credentials need
 * renewing.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hisecure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHisecureViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public class HisecureMobileVerifyFragment extends Fragment {

    private View view;
    private Toolbar toolbarMobileHisecureVerify;
    private Button btnMobileHisecureVerifyAdd;
    private NavController controller;
    private MobileHisecureViewModel mobileHisecureViewModel;
    private ServiceViewModel serviceViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_hisecure_verify, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = requireActivity();
        mobileHisecureViewModel = new ViewModelProvider(activity).get(MobileHisecureViewModel.class);
        serviceViewModel = new ViewModelProvider(activity).get(ServiceViewModel.class);

        //init views
        findView(view);
        //toolbar
        toolbarMobileHisecureVerify.setNavigationOnClickListener(toolbar_clickListener);
        //add button
        btnMobileHisecureVerifyAdd.setOnClickListener(mobile_hisecure_verify_clickListener);

        Utils.setGaScreenView("新增服務", "新增服務_防駭行");
    }

    private void findView(View view) {
        toolbarMobileHisecureVerify = view.findViewById(R.id.toolbar_mobile_hisecure_verify);
        btnMobileHisecureVerifyAdd = view.findViewById(R.id.btn_mobile_hisecure_verify_add);
        controller = Navigation.findNavController(view);
    }

    private final View.OnClickListener toolbar_clickListener = v ->
            controller.navigateUp();

    /**
     * On failure the dialog receives a null click listener and nothing navigates, so the user
     * remains here and can press add again.
     */
    private final View.OnClickListener mobile_hisecure_verify_clickListener = v ->
        mobileHisecureViewModel.login(serviceViewModel, new MobileHisecureViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Clearing first leaves only the type and destination entries in the shared map
                // before the main fragment is opened.
                MyApplication.actionGoTo.clear();
                MyApplication.actionGoTo.put("type", 0);
                MyApplication.actionGoTo.put("to", R.id.action_mainFragment_to_hisecureMobileMainFragment);
                controller.navigate(R.id.action_hisecureMobileVerifyFragment_to_mainFragment);
            }
            @Override
            public void onFailure(NetworkResponse error) {
                String[] dialogText = Utils.handleOnLoginFailure(error, "MobileHisecure");
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], null);
            }
        });

}
