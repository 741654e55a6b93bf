/*
 * Shows a login form whose account and password are checked locally and then sent through
 * HinetOtmViewModel.login, with ServiceViewModel passed along. onCreateView inflates the layout
 * and keeps its root in view. onActivityCreated must then run to fetch both activity-scoped view
 * models, bind the widgets and attach the two click listeners. On a successful login the fragment
 * stores a pending destination in MyApplication.actionGoTo and returns to the main fragment. On
 * failure it shows a dialog built from the error response.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.otm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtmVerifyFragment extends Fragment {

    private Toolbar toolbarHinetOtmVerify;
    private EditText edHinetOtmVerifyAccount;
    private EditText edHinetOtmVerifyPassword;
    private Button btnHinetOtmVerifyAdd;

    /**
     * Resolved from the inflated root in findView, so navigation works only after
     * onActivityCreated has run.
     */
    private NavController controller;

    private View view;

    private HinetOtmViewModel hinetOtmViewModel;
    private ServiceViewModel serviceViewModel;

    /**
     * The lambda parameter shadows the field, so this.view is needed to reach the inflated root,
     * from whose window the keyboard is hidden before navigating up.
     */
    private final View.OnClickListener toolbar_clickListener = view -> {
        Utils.hideIme(this.view);
        controller.navigateUp();
    };

    private final View.OnClickListener otm_verify_clickListener = view -> {
        Map<String,Object> params = new HashMap<>();
        String account = edHinetOtmVerifyAccount.getText().toString();
        String password = edHinetOtmVerifyPassword.getText().toString();
        // An account shorter than 8 characters is rejected before any request is made: "1234567"
        // (7 characters) shows the input error dialog, while "12345678" passes. An empty password
        // is rejected whatever the account length.
        if (account.equals("") || password.equals("") || (account.length()<8)){
            Utils.showDialog(this.view.getContext(), "", this.view.getContext().getString(R.string.error_login_input), null);
            return;
        }

        // The login call receives the credentials under the keys hn and passwd.
        params.put("hn", account);
        params.put("passwd", password);

        hinetOtmViewModel.login(serviceViewModel, params, new HinetOtmViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.hideIme(OtmVerifyFragment.this.view);
                // Clearing first drops any earlier pending entry, so only type 0 and the OTM main
                // action remain in the map when the main fragment is reached.
                MyApplication.actionGoTo.clear();
                MyApplication.actionGoTo.put("type",0);
                MyApplication.actionGoTo.put("to",R.id.action_mainFragment_to_otmMainFragment);
                controller.navigate(R.id.action_otmVerifyFragment_to_mainFragment);
            }

            @Override
            public void onFailure(NetworkResponse error) {
                // The helper returns an array whose first two elements are used as the dialog
                // title and message.
                String[] dialogText = Utils.handleOnLoginFailure(error,"HinetOtm");
                Utils.showDialog(OtmVerifyFragment.this.view.getContext(), dialogText[0], dialogText[1], null);
            }
        });
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_otm_verify, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so these instances are shared with other fragments of the same
        // activity rather than created per fragment.
        hinetOtmViewModel = new ViewModelProvider(requireActivity()).get(HinetOtmViewModel.class);
        serviceViewModel = new ViewModelProvider(requireActivity()).get(ServiceViewModel.class);

        findView(view);

        toolbarHinetOtmVerify.setNavigationOnClickListener(toolbar_clickListener);
        btnHinetOtmVerifyAdd.setOnClickListener(otm_verify_clickListener);

        Utils.setGaScreenView("新增服務" , "新增服務_網管Ｈ");
    }

    private void findView(View view){
        toolbarHinetOtmVerify = view.findViewById(R.id.toolbar_hinet_otm_verify);
        edHinetOtmVerifyAccount = view.findViewById(R.id.ed_hinet_otm_verify_account);
        edHinetOtmVerifyPassword = view.findViewById(R.id.ed_hinet_otm_verify_password);
        btnHinetOtmVerifyAdd = view.findViewById(R.id.btn_hinet_otm_verify_add);

        controller = Navigation.findNavController(view);
    }
}
