/*
 * Lists parent mode entries, each a Hashtable read by its editTime and allowTime keys, and ends
 * the list with one footer row. The item count is the data size plus one, and getItemViewType
 * marks the last position as the footer. onCreateViewHolder inflates the matching layout from that
 * type and writes the footer text once, at creation. onBindViewHolder fills data rows only, so an
 * empty list still shows just the footer.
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

import java.util.Hashtable;
import java.util.List;

public class ShareHicareReportParentModeAdapter extends RecyclerView.Adapter<ShareHicareReportParentModeAdapter.ShareHicareReportParentModeViewHolder> {
    private static final int FOOTER_SET = 1;
    private static final int LIST_SET = 0;
    /**
     * Held by reference and read at every count and bind, so later changes made by the caller show
     * once the adapter is notified.
     */
    private List<Hashtable<String, String>> parentModeData;

    public ShareHicareReportParentModeAdapter(List<Hashtable<String, String>> data) {
        this.parentModeData = data;
    }

    // 步驟1. 回傳我們客製化的ViewHolder
    @NonNull
    @Override
    public ShareHicareReportParentModeAdapter.ShareHicareReportParentModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LIST_SET) {
            View view = inflater.inflate(R.layout.cell_share_hicare_report_parent_mode, parent, false);
            return new ShareHicareReportParentModeViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            ShareHicareReportParentModeViewHolder viewHolder = new ShareHicareReportParentModeViewHolder(view);
            // The footer string is the same on every creation, so it is set here and never again
            // in onBindViewHolder.
            viewHolder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 14));
            return viewHolder;
        }
    }

    // 步驟2. 綁定資料
    @Override
    public void onBindViewHolder(@NonNull ShareHicareReportParentModeViewHolder holder, int position) {
        // Only data rows bind; for a list of two entries, positions 0 and 1 take entries and
        // position 2 stays as the footer.
        if (position < (getItemCount() - 1)) {
            Hashtable<String, String> detailData = parentModeData.get(position);
            holder.txtHicareReportParentModeDate.setText(detailData.get("editTime"));
            // The raw allowTime value goes through Utils.transformAllowTime to get its display
            // text, while editTime is shown as stored.
            holder.txtHicareReportParentModeAllow.setText(Utils.transformAllowTime(detailData.get("allowTime")));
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
        // One more than the entries, so the footer always has a slot, even when the list is empty.
        return parentModeData.size() + 1;
    }

    // 步驟4. 自定義ViewHolder
    public static class ShareHicareReportParentModeViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtHicareReportParentModeDate;
        private final TextView txtHicareReportParentModeAllow;
        private final TextView txtReportFooter;

        /**
         * Ids missing from the inflated layout come back null, so data rows leave the footer field
         * unused and the footer row leaves the two data fields unused.
         */
        public ShareHicareReportParentModeViewHolder(View itemView) {
            super(itemView);
            txtHicareReportParentModeDate = itemView.findViewById(R.id.txt_hicare_report_parent_mode_date);
            txtHicareReportParentModeAllow = itemView.findViewById(R.id.txt_hicare_report_parent_mode_allow);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
