/*
 * Collects an account and password, checks them locally, and logs in through HinetHicareViewModel
 * together with the activity's ServiceViewModel. On success it records a type 0 action toward the
 * hicare main screen in MyApplication.actionGoTo and navigates to main. On failure it shows a
 * dialog and leaves the user on the form.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hicare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HicareVerifyFragment extends Fragment {

    /**
     * Inflated root. The click lambdas name their parameter view too, so they reach this field as
     * HicareVerifyFragment.this.view.
     */
    private View view;

    private NavController controller;

    private Toolbar toolbarHinetHicareVerify;
    private EditText edHinetHicareVerifyAccount;
    private EditText edHinetHicareVerifyPassword;
    private Button btnHinetHicareVerifyAdd;
    private HinetHicareViewModel hinetHicareViewModel;
    private ServiceViewModel serviceViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_hicare_verify, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = requireActivity();

        // Both are taken from the activity, so login runs against the same instances other screens
        // of this activity share.
        hinetHicareViewModel = new ViewModelProvider(activity).get(HinetHicareViewModel.class);
        serviceViewModel = new ViewModelProvider(activity).get(ServiceViewModel.class);
        findView(view);

        toolbarHinetHicareVerify.setNavigationOnClickListener(toolbar_clickListener);

        btnHinetHicareVerifyAdd.setOnClickListener(hicare_verify_clickListener);

        Utils.setGaScreenView("新增服務","新增服務_色守Ｈ");
    }

    /**
     * Closes the soft keyboard first, then pops this screen.
     */
    private final View.OnClickListener toolbar_clickListener = view -> {
        Utils.hideIme(HicareVerifyFragment.this.view);
        controller.navigateUp();
    };

    private final View.OnClickListener hicare_verify_clickListener = view -> {
        Map<String, Object> params = new HashMap<>();
        String account = edHinetHicareVerifyAccount.getText().toString();
        String password = edHinetHicareVerifyPassword.getText().toString();

        // Rejects empty fields and accounts under 8 characters before any request is built. For
        // example, "1234567" (7 characters) is refused while "12345678" passes. Returning here
        // sends nothing.
        if (account.equals("") || password.equals("") || account.length() < 8) {
            Utils.showDialog(HicareVerifyFragment.this.view.getContext(), "", HicareVerifyFragment.this.view.getContext().getString(R.string.error_login_input), null);
            return;
        }

        // The request carries the account under the key hn and the password under passwd.
        params.put("hn", account);
        params.put("passwd", password);

        hinetHicareViewModel.login(serviceViewModel, params, new HinetHicareViewModel.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Utils.hideIme(HicareVerifyFragment.this.view);
                // actionGoTo is cleared and refilled before navigate is called. This mirrors the
                // type 3 route the settings screen sets for an invalid token.
                MyApplication.actionGoTo.clear();
                MyApplication.actionGoTo.put("type", 0);
                MyApplication.actionGoTo.put("to", R.id.action_mainFragment_to_hicareMainFragment);
                controller.navigate(R.id.action_hicareVerifyFragment_to_mainFragment);
            }

            @Override
            public void onFailure(NetworkResponse error) {
                // Uses the login-specific failure mapper with the tag "HinetHicare". The dialog
                // has no click handler, so the user stays on the form to retry.
                final String[] dialogText = Utils.handleOnLoginFailure(error, "HinetHicare");
                Utils.showDialog(HicareVerifyFragment.this.view.getContext(), dialogText[0], dialogText[1], null);
            }
        });
    };

    private void findView(View view) {
        toolbarHinetHicareVerify = view.findViewById(R.id.toolbar_hinet_hicare_verify);
        edHinetHicareVerifyAccount = view.findViewById(R.id.ed_hinet_hicare_verify_account);
        edHinetHicareVerifyPassword = view.findViewById(R.id.ed_hinet_hicare_verify_password);
        btnHinetHicareVerifyAdd = view.findViewById(R.id.btn_hinet_hicare_verify_add);

        // Resolved only after the view is inflated; both click listeners navigate through it.
        controller = Navigation.findNavController(view);
    }
}
