/*
 * Lists block detail entries, each a Hashtable read by its blockTime and total keys, and ends the
 * list with one footer row. getItemCount reports one more than the data size, and getItemViewType
 * marks the last position as the footer. onCreateViewHolder inflates the layout that matches the
 * type and fills the footer text once, from a formatted string resource. onBindViewHolder fills
 * data rows only, so an empty list still shows the footer on its own.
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

import java.util.Hashtable;
import java.util.List;

public class ShareHicareReportBlockDetailAdapter extends RecyclerView.Adapter<ShareHicareReportBlockDetailAdapter.ShareHicareReportBlockDetailViewHolder> {
    /**
     * View type codes: LIST_SET marks data rows and FOOTER_SET marks the trailing footer, and
     * onCreateViewHolder branches on them.
     */
    private static final int FOOTER_SET = 1;
    private static final int LIST_SET = 0;
    private final List<Hashtable<String, String>> blockDetailData;

    public ShareHicareReportBlockDetailAdapter(List<Hashtable<String, String>> data) {
        this.blockDetailData = data;
    }

    // 步驟1. 回傳我們客製化的ViewHolder
    @NonNull
    @Override
    public ShareHicareReportBlockDetailAdapter.ShareHicareReportBlockDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LIST_SET) {
            View view = inflater.inflate(R.layout.cell_share_hicare_report_block_detail, parent, false);
            return new ShareHicareReportBlockDetailViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            ShareHicareReportBlockDetailViewHolder viewHolder = new ShareHicareReportBlockDetailViewHolder(view);
            // The footer content never changes, so setting it when the holder is created is enough
            // and a rebind never needs to touch it.
            viewHolder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 14));
            return viewHolder;
        }
    }

    // 步驟2. 綁定資料
    @Override
    public void onBindViewHolder(@NonNull ShareHicareReportBlockDetailViewHolder holder, int position) {
        // Skips the last position, the footer, which has no entry in the list; with three entries,
        // positions 0 to 2 bind data and position 3 is the footer.
        if (position < (getItemCount() - 1)) {
            Hashtable<String, String> detailData = blockDetailData.get(position);
            holder.txtHicareReportBlockDetailName.setText(detailData.get("blockTime"));
            holder.txtHicareReportBlockDetailCount.setText(detailData.get("total"));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == (getItemCount() - 1))
            return FOOTER_SET;
        else
            return LIST_SET;
    }

    // 步驟3. 回傳自定義Cell總數
    @Override
    public int getItemCount() {
        // The extra one is the footer row.
        return blockDetailData.size() + 1;
    }

    // 步驟4. 自定義ViewHolder
    public static class ShareHicareReportBlockDetailViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtHicareReportBlockDetailName;
        private final TextView txtHicareReportBlockDetailCount;
        private final TextView txtReportFooter;

        /**
         * One holder class serves both layouts, so lookups for ids the inflated layout lacks
         * return null; footer rows use only the footer field and data rows only the other two.
         */
        public ShareHicareReportBlockDetailViewHolder(View itemView) {
            super(itemView);
            txtHicareReportBlockDetailName = itemView.findViewById(R.id.txt_hicare_report_block_detail_name);
            txtHicareReportBlockDetailCount = itemView.findViewById(R.id.txt_hicare_report_block_detail_count);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
