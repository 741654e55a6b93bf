/*
 * Collects a mobile number and password, checks them locally, then logs in through
 * MobileHicareViewModel.login with the activity-scoped ServiceViewModel and a map keyed "mobile"
 * and "passwd". On success it hides the keyboard, stores a pending route in
 * MyApplication.actionGoTo and opens the main screen. On failure it shows the text built by
 * Utils.handleOnLoginFailure. The toolbar's navigation button hides the keyboard and goes back.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hicare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HicareMobileVerifyFragment extends Fragment {

    private NavController controller;
    private MobileHicareViewModel mobileHicareViewModel;
    private View view;
    private Toolbar toolbarMobileHicareVerify;
    private EditText edMobileHicareVerifyAccount;
    private EditText edMobileHicareVerifyPassword;
    private Button btnMobileHicareVerifyAdd;
    private ServiceViewModel serviceViewModel;

    /**
     * The lambda parameter shadows the field, so the root view is reached through the qualified
     * this.
     */
    private final View.OnClickListener toolbar_clickListener = view -> {
        Utils.hideIme(HicareMobileVerifyFragment.this.view);
        controller.navigateUp();
    };

    private final View.OnClickListener mobile_hicare_verify_clickListener = view -> {
        Map<String, Object> params = new HashMap<>();
        String account = edMobileHicareVerifyAccount.getText().toString();
        String password = edMobileHicareVerifyPassword.getText().toString();

        // Rejects an empty field or an account shorter than 10 characters. For example, a 9-digit
        // number shows the error_login_input dialog, and the dialog has no click handler.
        if (account.equals("") || password.equals("") || account.length() < 10)
            Utils.showDialog(HicareMobileVerifyFragment.this.view.getContext(), "", HicareMobileVerifyFragment.this.view.getContext().getString(R.string.error_login_input), null);
        else {
            params.put("mobile", account);
            params.put("passwd", password);

            // The callback type comes from HinetHicareViewModel even though the login goes through
            // MobileHicareViewModel.
            mobileHicareViewModel.login(serviceViewModel, params,
                    new HinetHicareViewModel.VolleyCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Utils.hideIme(HicareMobileVerifyFragment.this.view);
                    //跳轉
                    MyApplication.actionGoTo.clear();
                    // The map is cleared, then set to type 0 with the main-to-mobile-main action
                    // as the target. The main screen is opened next.
                    MyApplication.actionGoTo.put("type", 0);
                    MyApplication.actionGoTo.put("to", R.id.action_mainFragment_to_hicareMobileMainFragment);
                    controller.navigate(R.id.action_hicareMobileVerifyFragment_to_mainFragment);
                }

                @Override
                public void onFailure(NetworkResponse error) {
                    // The "MobileHicare" tag selects the messages for this service. The user stays
                    // on this screen after the dialog.
                    final String[] dialogText = Utils.handleOnLoginFailure(error, "MobileHicare");
                    Utils.showDialog(HicareMobileVerifyFragment.this.view.getContext(), dialogText[0], dialogText[1], null);
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_hicare_verify, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models are taken from the activity, so login works on the same instances that
        // other fragments of that activity use.
        mobileHicareViewModel = new ViewModelProvider(requireActivity()).get(MobileHicareViewModel.class);
        serviceViewModel = new ViewModelProvider(requireActivity()).get(ServiceViewModel.class);
        findView(view);

        toolbarMobileHicareVerify.setNavigationOnClickListener(toolbar_clickListener);

        btnMobileHicareVerifyAdd.setOnClickListener(mobile_hicare_verify_clickListener);

        Utils.setGaScreenView("新增服務","新增服務_色守行");
    }

    private void findView(View view) {
        toolbarMobileHicareVerify = view.findViewById(R.id.toolbar_mobile_hicare_verify);
        edMobileHicareVerifyAccount = view.findViewById(R.id.ed_mobile_hicare_verify_account);
        edMobileHicareVerifyPassword = view.findViewById(R.id.ed_mobile_hicare_verify_password);
        btnMobileHicareVerifyAdd = view.findViewById(R.id.btn_mobile_hicare_verify_add);
        // Looked up from the root view, as in the settings screen.
        controller = Navigation.findNavController(view);
    }
}
