/*
 * Opens the service's report summary after confirming the account's subscription, then lists
 * per-category totals. Utils.checkSubscribe runs first, and only its success path asks the
 * activity-scoped HinetHisecureViewModel for totals, which arrive through report_total_observer.
 * Every subscription or request failure shows a dialog and then navigates to the main fragment.
 * Some failure messages also store a redirect in MyApplication.actionGoTo first. Tapping a
 * category row stores its key and name in the view model and opens HisecureDetailFragment, which
 * reads them back.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hisecure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.HinetHisecureReportTotalAdapter;
import com.GALVONEX.CyberSecurityAssistant.drag.OnRecyclerItemClickListener;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHisecureViewModel;
import com.android.volley.NetworkResponse;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class HisecureMainFragment extends Fragment {

    private View view;
    private HinetHisecureViewModel hinetHisecureViewModel;

    private Toolbar toolbarHinetHisecureMain;
    private RecyclerView recyclerHinetHisecureReportTotal;
    private TextView txtHinetHisecureMainAccount;

    /**
     * Assigned in findView; all handlers here navigate through it.
     */
    private NavController controller;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_hisecure_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hinetHisecureViewModel = new ViewModelProvider(requireActivity()).get(HinetHisecureViewModel.class);
        String product = hinetHisecureViewModel.getProduct();
        String account = hinetHisecureViewModel.getAccount();
        // Totals are requested only inside onSuccess, so an unsubscribed or failing account never
        // triggers the report call.
        Utils.checkSubscribe(product, account, hinetHisecureViewModel.getAccessToken(), new Utils.SubscribeCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The lambda is the failure path only; totals reach the list through
                // report_total_observer.
                hinetHisecureViewModel.getReportTotal((failureResponse) -> {
                    String[] dialogText = Utils.handleOnFailure(failureResponse, product, account);
                    Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialogInterface, i) -> {
                        // A failed totals request always leads back to the main fragment, with no
                        // redirect stored.
                        controller.navigate(R.id.action_hisecureMainFragment_to_mainFragment);
                    });
                });
            }

            @Override
            public void onUnsubscription(JSONObject response) {
                String[] dialogText = Utils.handleOnUnsubscription(response, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialogInterface, i) -> {
                    // Only the password-modified message stores type 3 and the verify action; any
                    // other unsubscription message just returns to main.
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_passwd_modified))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureVerifyFragment);
                    }
                    controller.navigate(R.id.action_hisecureMainFragment_to_mainFragment);
                });
            }

            @Override
            public void onFailure(NetworkResponse error) {
                String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialogInterface, i) -> {
                    // Only the refresh-token-invalid message stores the redirect; any other
                    // failure returns to main without it.
                    if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                        MyApplication.actionGoTo.clear();
                        MyApplication.actionGoTo.put("type", 3);
                        MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureVerifyFragment);
                    }
                    controller.navigate(R.id.action_hisecureMainFragment_to_mainFragment);
                });
            }
        });

        findView(view);


        toolbarHinetHisecureMain.setNavigationOnClickListener(toolbar_clickListener);
        txtHinetHisecureMainAccount.setText(hinetHisecureViewModel.getAccountHidden());
        // This view is the owner, so the observer goes away with the view.
        hinetHisecureViewModel.getReportTotalData().observe(getViewLifecycleOwner(), report_total_observer);
        // Added once per view creation, and it reads the view model's category list at tap time,
        // so it stays valid across adapter replacements.
        recyclerHinetHisecureReportTotal.addOnItemTouchListener(recycler_item_clickListener(recyclerHinetHisecureReportTotal));

        Utils.setGaScreenView("防駭Ｈ", "防駭Ｈ");
        // Consumes the flag set by HisecureDetailFragment on close or back. It is reset before
        // Utils.setReviewFlow so the call happens once per return.
        if (hinetHisecureViewModel.isToReviewFlow()) {
            hinetHisecureViewModel.setToReviewFlow(false);
            Utils.setReviewFlow(requireActivity());
        }
    }

    /**
     * Always navigates forward to the main fragment with the explicit action instead of popping
     * the back stack.
     */
    private final View.OnClickListener toolbar_clickListener = view -> controller.navigate(R.id.action_hisecureMainFragment_to_mainFragment);

    private void findView(View view) {
        toolbarHinetHisecureMain = view.findViewById(R.id.toolbar_hinet_hisecure_main);
        recyclerHinetHisecureReportTotal = view.findViewById(R.id.recycler_hinet_hisecure_report_total);
        txtHinetHisecureMainAccount = view.findViewById(R.id.txt_hinet_hisecure_main_account);


        controller = Navigation.findNavController(view);
    }

    private RecyclerView.OnItemTouchListener recycler_item_clickListener(RecyclerView recyclerHinetHisecureReportTotal) {
        return new OnRecyclerItemClickListener(recyclerHinetHisecureReportTotal) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                List<String> keys = hinetHisecureViewModel.getCatgList();
                // Positions at or beyond the number of category keys are skipped. With 3 keys, a
                // tap at position 3 returns without navigating.
                if (vh.getLayoutPosition() >= keys.size()) return; // footer row
                Hashtable<String, String> table = hinetHisecureViewModel.getCatgType();

                // The row position selects the key, and the key selects the display name from
                // getCatgType. HisecureDetailFragment shows that name as its title and uses it in
                // its screen label.
                hinetHisecureViewModel.setCurrentCatgType(keys.get(vh.getLayoutPosition()));
                hinetHisecureViewModel.setCurrentCatgName(table.get(keys.get(vh.getLayoutPosition())));
                Utils.setGaEvent("防駭Ｈ_進入報表_" + table.get(keys.get(vh.getLayoutPosition())));
                controller.navigate(R.id.action_hisecureMainFragment_to_hisecureDetailFragment);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {

            }
        };
    }

    private final Observer<Hashtable<String, Integer>> report_total_observer = new Observer<Hashtable<String, Integer>>() {
        @Override
        public void onChanged(Hashtable<String, Integer> table) {
            // A new adapter gets the whole table and the view model on each emission, replacing
            // the previous one.
            HinetHisecureReportTotalAdapter adapter = new HinetHisecureReportTotalAdapter(table, hinetHisecureViewModel);
            recyclerHinetHisecureReportTotal.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetHisecureReportTotal.setAdapter(adapter);
        }
    };
}
