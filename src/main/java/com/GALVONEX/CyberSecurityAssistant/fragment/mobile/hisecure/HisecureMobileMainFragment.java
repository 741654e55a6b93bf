/*
 * Main report screen. It first checks the subscription through Utils.checkSubscribe, using the
 * product, account and access token from the activity-scoped MobileHisecureViewModel, and requests
 * report totals only when that check succeeds. The totals arrive through getReportTotalData, whose
 * observer builds the list. Tapping a row stores the chosen category type and name in the view
 * model and opens the detail fragment, which reads them back for its title. Every error path shows
 * a dialog and returns to the main fragment; a password-changed or refresh-token-invalid message
 * also queues a re-verify route in MyApplication.actionGoTo.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hisecure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.GALVONEX.CyberSecurityAssistant.adapter.MobileHisecureReportTotalAdapter;
import com.GALVONEX.CyberSecurityAssistant.drag.OnRecyclerItemClickListener;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHisecureViewModel;
import com.android.volley.NetworkResponse;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class HisecureMobileMainFragment extends Fragment {

    private View view;
    private Toolbar toolbarMobileHisecureMain;
    private RecyclerView recyclerMobileHisecureReportTotal;
    private TextView txtMobileHisecureMainAccount;
    private NavController controller;
    private MobileHisecureViewModel mobileHisecureViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_hisecure_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mobileHisecureViewModel = new ViewModelProvider(requireActivity()).get(MobileHisecureViewModel.class);

        //check subscription
        String product = mobileHisecureViewModel.getProduct();
        String account = mobileHisecureViewModel.getAccount();
        String token = mobileHisecureViewModel.getAccessToken();
        // The subscription must be confirmed before report totals are requested. The view setup
        // below does not wait for this asynchronous result.
        Utils.checkSubscribe(product, account, token, new Utils.SubscribeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any failure while loading totals returns to the main fragment without queuing a
                // re-verify route.
                mobileHisecureViewModel.getReportTotal(failureResponse -> {
                    String[] dialogText = Utils.handleOnFailure(failureResponse, product, account);
                    Utils.showDialog(view.getContext(), dialogText[0], dialogText[1],
                            (dialogInterface, i) ->
                                    controller.navigate(R.id.action_hisecureMobileMainFragment_to_mainFragment));
                });
            }
            @Override
            public void onUnsubscription(JSONObject response) {
                String[] dialogText = Utils.handleOnUnsubscription(response, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1],
                        (dialogInterface, i) -> {
                            // A password-changed message queues type 3 with the verify action.
                            // Whatever the message, the dialog then leads to the main fragment.
                            if (dialogText[1].equals(view.getContext().
                                    getString(R.string.error_content_passwd_modified))) { //重登
                                MyApplication.actionGoTo.clear();
                                MyApplication.actionGoTo.put("type", 3);
                                MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureMobileVerifyFragment);
                            }
                            controller.navigate(R.id.action_hisecureMobileMainFragment_to_mainFragment);
                        });
            }
            @Override
            public void onFailure(NetworkResponse error) {
                String[] dialogText = Utils.handleOnFailure(error, product, account);
                Utils.showDialog(view.getContext(), dialogText[0], dialogText[1],
                        (dialogInterface, i) -> {
                            // This path mirrors the unsubscription case, but here the
                            // refresh-token-invalid message triggers re-verification.
                            if (dialogText[1].equals(view.getContext().
                                    getString(R.string.error_content_refresh_token_invalid))) { //重登
                                MyApplication.actionGoTo.clear();
                                MyApplication.actionGoTo.put("type", 3);
                                MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hisecureMobileVerifyFragment);
                            }
                            controller.navigate(R.id.action_hisecureMobileMainFragment_to_mainFragment);
                        });
            }
        });

        //init views
        findView(view);
        //toolbar
        toolbarMobileHisecureMain.setNavigationOnClickListener(toolbar_clickListener);
        //account
        txtMobileHisecureMainAccount.setText(mobileHisecureViewModel.getAccountHidden());
        //list
        mobileHisecureViewModel.getReportTotalData().observe(getViewLifecycleOwner(), report_total_observer);
        //item click event
        recyclerMobileHisecureReportTotal.addOnItemTouchListener(
                recycler_item_clickListener(recyclerMobileHisecureReportTotal));

        Utils.setGaScreenView("防駭行", "防駭行");

        //gp review flow
        if (mobileHisecureViewModel.isToReviewFlow()) {
            mobileHisecureViewModel.setToReviewFlow(false);
            Utils.setReviewFlow(requireActivity());
        }
    }

    private void findView(View view) {
        toolbarMobileHisecureMain = view.findViewById(R.id.toolbar_mobile_hisecure_main);
        recyclerMobileHisecureReportTotal = view.findViewById(R.id.recycler_mobile_hisecure_report_total);
        txtMobileHisecureMainAccount = view.findViewById(R.id.txt_mobile_hisecure_main_account);
        controller = Navigation.findNavController(view);
    }

    private final View.OnClickListener toolbar_clickListener = view ->
            controller.navigate(R.id.action_hisecureMobileMainFragment_to_mainFragment);

    /**
     * Each emission replaces the adapter, which receives both the totals table and the view model.
     */
    private final Observer<Hashtable<String, Integer>> report_total_observer = new Observer<Hashtable<String, Integer>>() {
        @Override
        public void onChanged(Hashtable<String, Integer> stringIntegerHashtable) {
            //adapter & layout manager
            MobileHisecureReportTotalAdapter adapter =
                    new MobileHisecureReportTotalAdapter(stringIntegerHashtable, mobileHisecureViewModel);
            recyclerMobileHisecureReportTotal.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerMobileHisecureReportTotal.setAdapter(adapter);
        }
    };

    private RecyclerView.OnItemTouchListener recycler_item_clickListener(RecyclerView rv) {
        return new OnRecyclerItemClickListener(rv) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                //event catg type
                List<String> catgList = mobileHisecureViewModel.getCatgList();
                // For example, with 5 categories, positions 0 to 4 open a report and a tap at
                // position 5 returns without doing anything.
                if (vh.getLayoutPosition() >= catgList.size()) return; // footer row

                //catgType
                Hashtable<String, String> catgType = mobileHisecureViewModel.getCatgType();

                //set current catg type & name
                mobileHisecureViewModel.setCurrentCatgType(catgList.get(vh.getLayoutPosition()));
                // The name is looked up by type. If catgType lacks that key, Hashtable.get gives
                // null, and the detail screen receives a null title.
                mobileHisecureViewModel.setCurrentCatgName(catgType.get(catgList.get(vh.getLayoutPosition())));

                // The analytics event carries the same looked-up category name.
                Utils.setGaEvent("防駭行_進入報表_" + catgType.get(catgList.get(vh.getLayoutPosition())));

                //fragment change
                controller.navigate(R.id.action_hisecureMobileMainFragment_to_hisecureMobileDetailFragment);
            }
            // Long presses are ignored.
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) { }
        };
    }

}
