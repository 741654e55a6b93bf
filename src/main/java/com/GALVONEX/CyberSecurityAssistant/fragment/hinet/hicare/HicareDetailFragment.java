/*
 * Shows the blocked records for the block category currently chosen in the activity-scoped
 * HinetHicareViewModel. onCreateView only inflates the layout. onActivityCreated then does the
 * wiring: it registers a failure handler for the detail request, binds the views and the
 * NavController in findView, sets the toolbar title and close menu, and observes the report detail
 * LiveData to fill the RecyclerView. Product, account and the current block are read from that
 * shared view model, so the calling screen must have set them first.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment.hinet.hicare;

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
import com.GALVONEX.CyberSecurityAssistant.adapter.ShareHicareReportBlockDetailAdapter;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;

import java.util.Hashtable;
import java.util.List;

public class HicareDetailFragment extends Fragment {
    private HinetHicareViewModel hinetHicareViewModel;

    /**
     * Kept from onCreateView so the dialog handlers and the observer can reach a context later.
     */
    private View view;
    private NavController controller;

    private Toolbar toolbarHinetHicareDetail;
    private TextView toolbarHinetHicareDetailTitle;
    private RecyclerView recyclerHinetHicareReportDetail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hinet_hicare_detail, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoping to the activity returns the same view model instance that sibling fragments
        // wrote the current block into.
        hinetHicareViewModel = new ViewModelProvider(requireActivity()).get(HinetHicareViewModel.class);

        String product = hinetHicareViewModel.getProduct();
        String account = hinetHicareViewModel.getAccount();

        // The lambda runs only on failure. handleOnFailure returns a title at index 0 and a
        // message at index 1 for the dialog. The click handler runs after findView below has set
        // controller.
        hinetHicareViewModel.getBlockListDetail(response -> {
            String[] dialogText = Utils.handleOnFailure(response, product, account);
            Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> {
                // The invalid refresh token case is found by comparing the message text with the
                // string resource, so changing that text changes which branch runs.
                if (dialogText[1].equals(view.getContext().getString(R.string.error_content_refresh_token_invalid))) {
                    // The map is cleared first so no stale keys remain, then type 3 and the verify
                    // action are recorded before going to the main fragment.
                    MyApplication.actionGoTo.clear();
                    MyApplication.actionGoTo.put("type", 3);
                    MyApplication.actionGoTo.put("to", R.id.action_addServiceFragment_to_hicareVerifyFragment);

                    controller.navigate(R.id.action_hicareDetailFragment_to_mainFragment);
                } else {
                    // Any other failure just pops back one screen.
                    controller.navigateUp();
                }
            });
        });

        findView(view);

        toolbarHinetHicareDetail.inflateMenu(R.menu.close);

        toolbarHinetHicareDetail.setOnMenuItemClickListener(close_clickListener);

        toolbarHinetHicareDetailTitle.setText(hinetHicareViewModel.getCurrentBlockName());

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
        hinetHicareViewModel.getReportBlockDetail().observe(getViewLifecycleOwner(), report_block_detail_observer);

        Utils.setGaScreenView("色守Ｈ", "色守Ｈ_報表_攔阻記錄_" +
                hinetHicareViewModel.getCurrentBlockGa());
    }

    private void findView(View view) {
        toolbarHinetHicareDetail = view.findViewById(R.id.toolbar_hinet_hicare_detail);
        toolbarHinetHicareDetailTitle = view.findViewById(R.id.toolbar_hinet_hicare_detail_title);
        recyclerHinetHicareReportDetail = view.findViewById(R.id.recycler_hinet_hicare_report_detail);

        controller = Navigation.findNavController(view);
    }

    /**
     * Returns navigateUp's result as the click-handled flag.
     */
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if (item.getItemId() == R.id.close_item_1) {
            return controller.navigateUp();
        }
        return super.onOptionsItemSelected(item);
    };

    private final Observer<List<Hashtable<String, String>>> report_block_detail_observer = new Observer<List<Hashtable<String, String>>>() {
        @Override
        public void onChanged(List<Hashtable<String, String>> hashtables) {
            // Each emission builds a new adapter and layout manager, so the whole list is replaced
            // rather than updated in place.
            ShareHicareReportBlockDetailAdapter adapter = new ShareHicareReportBlockDetailAdapter(hashtables);

            recyclerHinetHicareReportDetail.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerHinetHicareReportDetail.setAdapter(adapter);
        }
    };
}
