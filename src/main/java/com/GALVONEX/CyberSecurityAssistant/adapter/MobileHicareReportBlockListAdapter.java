/*
 * Lists blocked-item categories with their counts in a RecyclerView, ending in one footer row. The
 * row count is the size of the blockCount table plus one. Row order and keys come from the view
 * model's block list, and display names come from its block type table. The last position is the
 * footer, inflated from a shared footer layout with its text set once at creation. One view holder
 * class serves both layouts, leaving fields absent from the inflated layout null.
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
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class MobileHicareReportBlockListAdapter extends RecyclerView.Adapter<MobileHicareReportBlockListAdapter.MobileHicareReportBlockListViewHolder> {

    /**
     * Count per block key; its size alone decides how many item rows appear.
     */
    private final Hashtable<String, Integer> blockCount;
    /**
     * Ordered keys; position i shows the key at index i, so this list needs at least as many
     * entries as blockCount.
     */
    private final List<String> blockList;

    private final Hashtable<String, String> blockTyp;
    private static final int LIST_SET = 0;
    private static final int FOOTER_SET = 1;

    public MobileHicareReportBlockListAdapter(Hashtable<String, Integer> blockCount, MobileHicareViewModel mobileHicareViewModel) {
        this.blockCount = blockCount;
        blockList = mobileHicareViewModel.getBlockListData();
        blockTyp = mobileHicareViewModel.getBlockType();
    }

    @NonNull
    @Override
    public MobileHicareReportBlockListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        MobileHicareReportBlockListViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == LIST_SET) {
            view = inflater.inflate(R.layout.cell_share_hicare_report_block_list, parent, false);
            holder = new MobileHicareReportBlockListViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            holder = new MobileHicareReportBlockListViewHolder(view);

            // The footer string resource is formatted with the argument 14, once per footer
            // holder.
            holder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 14));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MobileHicareReportBlockListViewHolder holder, int position) {
        if (position < getItemCount()-1) {
            String blockListType = blockList.get(position);
            holder.txtReportBlockListName.setText(blockTyp.get(blockListType));
            // Each key shown must have an entry in blockCount, or requireNonNull throws
            // NullPointerException; a key missing from blockTyp sets a null name, which TextView
            // shows as empty.
            holder.txtReportBlockListCount.setText(Utils.formatCount(Objects.requireNonNull(blockCount.get(blockListType))));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount()-1 ? FOOTER_SET : LIST_SET;
    }

    @Override
    public int getItemCount() {
        // With 2 counted keys this is 3: positions 0 and 1 are items and 2 is the footer.
        return blockCount.size() + 1;
    }

    public static class MobileHicareReportBlockListViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtReportBlockListName;
        private final TextView txtReportBlockListCount;
        private final TextView txtReportFooter;

        public MobileHicareReportBlockListViewHolder(@NonNull View itemView) {
            super(itemView);
            txtReportBlockListName = itemView.findViewById(R.id.txt_hicare_report_block_list_name);
            txtReportBlockListCount = itemView.findViewById(R.id.txt_hicare_report_block_list_count);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
