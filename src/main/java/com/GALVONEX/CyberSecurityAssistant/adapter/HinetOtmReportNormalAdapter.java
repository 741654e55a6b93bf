/*
 * Lists edit records, one row each, followed by one footer row. Each row shows the record's date,
 * a category label and a device/IP line, all formatted through Utils. getItemCount adds one row
 * past the records, and getItemViewType marks that last row as the footer. The footer gets the
 * footer layout and its text when created, and binding fills only the record rows.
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

public class HinetOtmReportNormalAdapter extends RecyclerView.Adapter<HinetOtmReportNormalAdapter.HinetOtmReportNormalViewHolder> {
    private List<HinetOtmEditRecord> hinetOtmEditRecords;
    private static final int LIST_SET = 0;
    private static final int FOOTER_SET = 1;

    //構造函數
    public HinetOtmReportNormalAdapter(List<HinetOtmEditRecord> hinetOtmEditRecords){
        this.hinetOtmEditRecords = hinetOtmEditRecords;
    }

    @NonNull
    @Override
    public HinetOtmReportNormalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HinetOtmReportNormalViewHolder viewHolder;

        if(viewType == LIST_SET){
            view = inflater.inflate(R.layout.cell_hinet_otm_report_normal, parent, false);
            viewHolder = new HinetOtmReportNormalViewHolder(view);
        }else{
            view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            viewHolder = new HinetOtmReportNormalViewHolder(view);
            // The footer text uses 14 as the format argument of report_footer_content and is set
            // only here, since onBindViewHolder skips the footer.
            viewHolder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 14));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HinetOtmReportNormalViewHolder holder, int position) {
        // Only record rows are bound. Two records give three rows, with positions 0 and 1 filled
        // and position 2 the footer.
        if(position < getItemCount() - 1){
            HinetOtmEditRecord hinetOtmEditRecord = hinetOtmEditRecords.get(position);
            holder.txtHinetOtmReportNormalDate.setText(Utils.transformDateTime(hinetOtmEditRecord.getEdit_date()));
            // The category label is built from both the record's category and its edit time.
            holder.txtHinetOtmReportNormalType.setText(Utils.transformCategory(hinetOtmEditRecord.getCategory(), hinetOtmEditRecord.getEdit_time()));
            // The content line is the transformed device text, then a slash, then the edit IP
            // exactly as stored.
            holder.txtHinetOtmReportNormalContent.setText(Utils.transformDevice(hinetOtmEditRecord.getDevice()) + "/" + hinetOtmEditRecord.getEdit_ip());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position == getItemCount() - 1) ? FOOTER_SET : LIST_SET;
    }

    //回傳item個數
    @Override
    public int getItemCount() {
        // An empty record list still gives one row, the footer.
        return (hinetOtmEditRecords.size() + 1);
    }

    public static class HinetOtmReportNormalViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtHinetOtmReportNormalDate;
        private final TextView txtHinetOtmReportNormalType;
        private final TextView txtHinetOtmReportNormalContent;
        private final TextView txtReportFooter;

        /**
         * Shared by record rows and the footer; each row uses only the views its own layout
         * contains.
         */
        public HinetOtmReportNormalViewHolder(@NonNull View itemView) {
            super(itemView);
            txtHinetOtmReportNormalDate          = itemView.findViewById(R.id.txt_hinet_otm_report_normal_date);
            txtHinetOtmReportNormalType          = itemView.findViewById(R.id.txt_hinet_otm_report_normal_type);
            txtHinetOtmReportNormalContent       = itemView.findViewById(R.id.txt_hinet_otm_report_normal_content);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
