/*
 * Lists category totals in a RecyclerView, followed by one footer row. The number of item rows is
 * the size of the catgCount table. Each row takes its key by position from the view model's
 * category list, its label from the category type table and its number from catgCount through
 * Utils.formatCount. getItemViewType marks the last position as the footer, which is inflated from
 * a shared footer layout and given its text once when created. The same view holder serves both
 * layouts, so fields not in the inflated layout stay null.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHisecureViewModel;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class MobileHisecureReportTotalAdapter extends RecyclerView.Adapter<MobileHisecureReportTotalAdapter.MobileHisecureReportTotalViewHolder> {

    /**
     * Totals per category key; only the table's size sets the item row count, and keys are read in
     * catgList order, not table order.
     */
    private final Hashtable<String, Integer> catgCount;
    private final List<String> catgList;

    private final Hashtable<String, String> catgTyp;
    private static final int LIST_SET = 0;
    private static final int FOOTER_SET = 1;

    public MobileHisecureReportTotalAdapter(Hashtable<String, Integer> catgCount, MobileHisecureViewModel mobileHisecureViewModel) {
        this.catgCount = catgCount;
        catgList = mobileHisecureViewModel.getCatgList();
        catgTyp = mobileHisecureViewModel.getCatgType();
    }

    @NonNull
    @Override
    public MobileHisecureReportTotalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        MobileHisecureReportTotalViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == LIST_SET) {
            view = inflater.inflate(R.layout.cell_share_hisecure_report_total, parent, false);
            holder = new MobileHisecureReportTotalViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            holder = new MobileHisecureReportTotalViewHolder(view);

            // The footer string resource is formatted with the argument 30, once per created
            // footer holder.
            holder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 30));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MobileHisecureReportTotalViewHolder holder, int position) {
        // Excludes the footer; an empty catgCount gives a count of 1, so only the footer row
        // exists and nothing is bound.
        if (position < getItemCount()-1) {
            String catg = catgList.get(position);
            holder.txtMobileHisecureReportTotalName.setText(catgTyp.get(catg));
            // At each item position catgList must hold a key present in catgCount, or
            // requireNonNull throws NullPointerException.
            holder.txtMobileHisecureReportTotalCount.setText(Utils.formatCount(Objects.requireNonNull(catgCount.get(catg))));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount()-1 ? FOOTER_SET : LIST_SET;
    }

    @Override
    public int getItemCount() {
        return catgCount.size() + 1;
    }

    public static class MobileHisecureReportTotalViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtMobileHisecureReportTotalName;
        private final TextView txtMobileHisecureReportTotalCount;
        private final TextView txtReportFooter;

        public MobileHisecureReportTotalViewHolder(@NonNull View itemView) {
            super(itemView);
            txtMobileHisecureReportTotalName = itemView.findViewById(R.id.txt_hisecure_report_total_name);
            txtMobileHisecureReportTotalCount = itemView.findViewById(R.id.txt_hisecure_report_total_count);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
