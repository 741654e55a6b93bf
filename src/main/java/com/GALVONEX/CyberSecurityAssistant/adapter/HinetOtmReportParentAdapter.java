/*
 * Shows a list of HinetOtmEditRecord entries in a RecyclerView, with one footer row after the last
 * record. getItemCount reports one more row than there are records, and getItemViewType marks the
 * final position as the footer. onCreateViewHolder inflates the footer from a separate layout and
 * sets its text once. onBindViewHolder fills only record rows, turning date, category and device
 * values into text through Utils. One view holder class serves both layouts, so fields whose ids
 * are absent from the inflated layout stay null and are never touched.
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
import com.GALVONEX.CyberSecurityAssistant.data.HinetOtmEditRecord;

import java.util.List;

@SuppressWarnings("unused")
public class HinetOtmReportParentAdapter extends RecyclerView.Adapter<HinetOtmReportParentAdapter.HinetOtmReportParentViewHolder> {

    /**
     * The list is held by reference, so the row count and bound values follow whatever it holds
     * when RecyclerView next asks.
     */
    private final List<HinetOtmEditRecord> hinetOtmEditRecords;
    /**
     * View type of a record row; FOOTER_SET marks the single trailing footer row.
     */
    private static final int LIST_SET = 0;
    private static final int FOOTER_SET = 1;

    public HinetOtmReportParentAdapter(List<HinetOtmEditRecord> hinetOtmEditRecords) {
        this.hinetOtmEditRecords = hinetOtmEditRecords;
    }

    @NonNull
    @Override
    public HinetOtmReportParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        HinetOtmReportParentViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == LIST_SET) {
            view = inflater.inflate(R.layout.cell_hinet_otm_report_parent, parent, false);
            holder = new HinetOtmReportParentViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            holder = new HinetOtmReportParentViewHolder(view);

            // The footer text is set here rather than on bind because it has no per-position data;
            // the string resource is formatted with the argument 14.
            holder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 14));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HinetOtmReportParentViewHolder holder, int position) {
        // Skips the footer, which is the last position; with 3 records the count is 4, so
        // positions 0 to 2 bind records and 3 is left as created.
        if (position < getItemCount() - 1) {
            HinetOtmEditRecord hinetOtmEditRecord = hinetOtmEditRecords.get(position);
            holder.txtHinetOtmReportParentDate.setText(Utils.transformDateTime(hinetOtmEditRecord.getEdit_date()));
            // The category text is derived from both the category and the edit time of the record.
            holder.txtHinetOtmReportParentType.setText(Utils.transformCategory(hinetOtmEditRecord.getCategory(), hinetOtmEditRecord.getEdit_time()));
            holder.txtHinetOtmReportParentContent.setText(Utils.transformDevice(hinetOtmEditRecord.getDevice()) + "/" +
                    hinetOtmEditRecord.getEdit_ip());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? FOOTER_SET : LIST_SET;
    }

    @Override
    public int getItemCount() {
        return hinetOtmEditRecords.size() + 1;
    }

    public static class HinetOtmReportParentViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtHinetOtmReportParentDate;
        private final TextView txtHinetOtmReportParentType;
        private final TextView txtHinetOtmReportParentContent;
        private final TextView txtReportFooter;

        public HinetOtmReportParentViewHolder(@NonNull View itemView) {
            super(itemView);
            txtHinetOtmReportParentDate = itemView.findViewById(R.id.txt_hinet_otm_report_parent_date);
            txtHinetOtmReportParentType = itemView.findViewById(R.id.txt_hinet_otm_report_parent_type);
            txtHinetOtmReportParentContent = itemView.findViewById(R.id.txt_hinet_otm_report_parent_content);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
