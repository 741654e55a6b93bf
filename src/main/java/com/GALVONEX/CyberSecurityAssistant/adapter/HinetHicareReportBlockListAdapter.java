/*
 * Shows one row per block type, with its name and count, followed by a single footer row. Names
 * come from the view model's block-type table, keyed by the entries of its block list. Counts come
 * from the Hashtable given to the constructor, keyed the same way. getItemCount adds one row past
 * the counts, and getItemViewType marks that last row as the footer. onCreateViewHolder inflates a
 * different layout for the footer, and onBindViewHolder fills only the rows before it.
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
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;

import java.util.Hashtable;
import java.util.List;

public class HinetHicareReportBlockListAdapter extends
        RecyclerView.Adapter<HinetHicareReportBlockListAdapter.HinetHicareReportBlockListViewHolder> {
    /**
     * Row order: the entry at each position is the key used to look up both the name and the
     * count.
     */
    private final List<String> blockList;
    private final Hashtable<String, String> blockTyp;
    private final Hashtable<String, Integer> blockCount;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int LIST_SET = 0;
    private static final int FOOTER_SET = 1;

    //構造函數
    public HinetHicareReportBlockListAdapter(Hashtable<String, Integer> blockCount, HinetHicareViewModel hinetHicareViewModel){
        this.blockCount = blockCount;
        blockList = hinetHicareViewModel.getBlockListData();
        blockTyp = hinetHicareViewModel.getBlockType();
    }

    @NonNull
    @Override
    public HinetHicareReportBlockListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HinetHicareReportBlockListViewHolder viewHolder;

        if(viewType == LIST_SET){
            view = inflater.inflate(R.layout.cell_share_hicare_report_block_list, parent, false);
            viewHolder = new HinetHicareReportBlockListViewHolder(view);
        }else{
            view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            viewHolder = new HinetHicareReportBlockListViewHolder(view);
            // The footer text is set once when the holder is created, with 14 as the format
            // argument of report_footer_content, because onBindViewHolder never fills the footer
            // row.
            viewHolder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 14));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HinetHicareReportBlockListViewHolder holder, int position) {
        // Skips the footer. With three counts there are four rows, and only positions 0 to 2 are
        // bound.
        if(position < getItemCount() - 1){
            String blockListType = blockList.get(position);
            holder.txtReportBlockListName.setText(blockTyp.get(blockListType));
            holder.txtReportBlockListCount.setText(Utils.formatCount(blockCount.get(blockListType)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position == getItemCount() - 1) ? FOOTER_SET : LIST_SET;
    }

    //回傳item個數
    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty count table still yields one row holding only
        // the footer.
        return (blockCount.size() + 1);
    }

    public static class HinetHicareReportBlockListViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtReportBlockListName;
        private final TextView txtReportBlockListCount;
        private final TextView txtReportFooter;

        /**
         * One holder class serves both layouts. Each row only uses the views its own layout
         * contains, and the other lookups find nothing.
         */
        public HinetHicareReportBlockListViewHolder(@NonNull View itemView) {
            super(itemView);
            txtReportBlockListName  = itemView.findViewById(R.id.txt_hicare_report_block_list_name);
            txtReportBlockListCount = itemView.findViewById(R.id.txt_hicare_report_block_list_count);
            txtReportFooter         = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
