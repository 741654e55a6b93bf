/*
 * Shows the detail list for the block category currently selected in MobileHicareViewModel, which
 * is shared at activity scope. onActivityCreated starts getBlockListDetail with a failure handler.
 * It then binds the views, sets the toolbar title from getCurrentBlockName, and observes
 * getReportBlockDetail so that each emitted list is rendered in the RecyclerView. Closing from the
 * toolbar or dismissing an error dialog navigates away. A refresh-token error also leaves a
 * pending verify destination in MyApplication.actionGoTo.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.mobile.hicare;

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
import com.GALVONEX.CyberSecurityAssistant.adapter.ShareHicareReportBlockDetailAdapter;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;

import java.util.Hashtable;
import java.util.List;

public class HicareMobileDetailFragment extends Fragment {

    private Toolbar toolbarMobileHicareDetail;
    private TextView toolbarMobileHicareDetailTitle;
    private RecyclerView recyclerMobileHicareReportDetail;
    private NavController controller;

    private View view;


    private MobileHicareViewModel mobileHicareViewModel;

    /**
     * Only the close_item_1 menu entry navigates up. Any other item falls through to the Fragment
     * default, which returns false, so the click is reported as not handled.
     */
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if (item.getItemId() == R.id.close_item_1) {
            return controller.navigateUp();
        }
        return super.onOptionsItemSelected(item);
    };

    private final Observer<List<Hashtable<String, String>>> report_block_detail_observer = new Observer<List<Hashtable<String, String>>>() {
        @Override
        public void onChanged(List<Hashtable<String, String>> reportBlockDetail) {
            // Every emission builds a fresh adapter and layout manager, so the whole list is
            // replaced rather than updated against the previous one.
            ShareHicareReportBlockDetailAdapter reportBlockDetailAdapter = new ShareHicareReportBlockDetailAdapter(reportBlockDetail);
            recyclerMobileHicareReportDetail.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerMobileHicareReportDetail.setAdapter(reportBlockDetailAdapter);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_hicare_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mobileHicareViewModel = new ViewModelProvider(requireActivity()).get(MobileHicareViewModel.class);

        String product = mobileHicareViewModel.getProduct();
        String account = mobileHicareViewModel.getAccount();
        // The failure handler captures the product and account read just above, so the dialog text
        // can be built for the service and account that failed.
        mobileHicareViewModel.getBlockListDetail(failureResponse -> {
            String[] dialogText = Utils.handleOnFailure(failureResponse,product,account);
            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                // The branch depends on the helper returning exactly this string resource as the
                // message; any other message simply returns to the previous screen.
                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                    MyApplication.actionGoTo.clear();
                    // Type 3 with the add-service-to-verify action is stored in the shared map
                    // before jumping to the main fragment.
                    MyApplication.actionGoTo.put("type",3);
                    MyApplication.actionGoTo.put("to",R.id.action_addServiceFragment_to_hicareMobileVerifyFragment);
                    controller.navigate(R.id.action_hicareMobileDetailFragment_to_mainFragment);
                } else {
                    controller.navigateUp();
                }
            });
        });

        findView(view);

        toolbarMobileHicareDetail.inflateMenu(R.menu.close);
        toolbarMobileHicareDetail.setOnMenuItemClickListener(close_clickListener);

        toolbarMobileHicareDetailTitle.setText(mobileHicareViewModel.getCurrentBlockName());

        // Using the view lifecycle owner stops updates once the view is destroyed, so the observer
        // never touches a RecyclerView from an earlier view.
        mobileHicareViewModel.getReportBlockDetail().observe(getViewLifecycleOwner(), report_block_detail_observer);

        // The tracked screen name ends with the current block's label taken from the view model.
        Utils.setGaScreenView("色守行", "色守行_報表_攔阻記錄_" + mobileHicareViewModel.getCurrentBlockGa());
    }

    private void findView(View view) {
        toolbarMobileHicareDetail = view.findViewById(R.id.toolbar_mobile_hicare_detail);
        toolbarMobileHicareDetailTitle = view.findViewById(R.id.toolbar_mobile_hicare_detail_title);
        recyclerMobileHicareReportDetail = view.findViewById(R.id.recycler_mobile_hicare_report_detail);

        controller = Navigation.findNavController(view);
    }
}
