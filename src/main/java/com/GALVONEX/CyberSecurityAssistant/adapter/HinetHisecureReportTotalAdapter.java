/*
 * Shows one row per category, with its name and count, followed by a single footer row. Category
 * keys come in order from the view model's category list, and display names come from its
 * category-type table. Counts come from the Hashtable given to the constructor. getItemCount adds
 * one row for the footer, and getItemViewType marks the final position as that footer.
 * onCreateViewHolder inflates the footer layout for it, and onBindViewHolder fills only the
 * category rows.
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
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHisecureViewModel;

import java.util.Hashtable;
import java.util.List;

public class HinetHisecureReportTotalAdapter
        extends RecyclerView.Adapter<HinetHisecureReportTotalAdapter.HinetHisecureReportTotalViewHolder> {
    private final List<String> catgList;
    private final Hashtable<String, String> catgTyp;
    /**
     * Count per category key; its size, not the list's, sets the number of category rows.
     */
    private final Hashtable<String, Integer> catgCount;
    private static final int LIST_SET = 0;
    private static final int FOOTER_SET = 1;

    public HinetHisecureReportTotalAdapter(Hashtable<String, Integer> catgCount, HinetHisecureViewModel hinetHisecureViewModel) {
        this.catgCount = catgCount;
        catgList = hinetHisecureViewModel.getCatgList();
        catgTyp = hinetHisecureViewModel.getCatgType();
    }

    @NonNull
    @Override
    public HinetHisecureReportTotalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HinetHisecureReportTotalViewHolder viewHolder;

        if (viewType == LIST_SET) {
            view = inflater.inflate(R.layout.cell_share_hisecure_report_total, parent, false);
            viewHolder = new HinetHisecureReportTotalViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            viewHolder = new HinetHisecureReportTotalViewHolder(view);
            // Footer text is fixed at creation, with 30 as the format argument of
            // report_footer_content, since binding skips the footer row.
            viewHolder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 30));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HinetHisecureReportTotalViewHolder holder, int position) {
        // Only rows before the footer are bound. With five categories there are six rows, and
        // positions 0 to 4 are filled.
        if (position < getItemCount() - 1) {
            String catg = catgList.get(position);
            holder.txtHinetHisecureReportTotalName.setText(catgTyp.get(catg));
            holder.txtHinetHisecureReportTotalCount.setText(Utils.formatCount(catgCount.get(catg)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; every earlier position is a category row.
        return (position == getItemCount() - 1) ? FOOTER_SET : LIST_SET;
    }

    @Override
    public int getItemCount() {
        // An empty count table gives a count of 1, showing just the footer.
        return (catgCount.size() + 1);
    }

    public static class HinetHisecureReportTotalViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtHinetHisecureReportTotalName;
        private final TextView txtHinetHisecureReportTotalCount;
        private final TextView txtReportFooter;

        /**
         * The same holder serves category rows and the footer; each row reads only the views
         * present in its own layout.
         */
        public HinetHisecureReportTotalViewHolder(@NonNull View itemView) {
            super(itemView);
            txtHinetHisecureReportTotalName = itemView.findViewById(R.id.txt_hisecure_report_total_name);
            txtHinetHisecureReportTotalCount = itemView.findViewById(R.id.txt_hisecure_report_total_count);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
