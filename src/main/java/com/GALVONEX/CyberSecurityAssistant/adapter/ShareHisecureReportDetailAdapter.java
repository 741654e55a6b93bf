/*
 * Lists HisecureReportDetail records, with one footer row at the end. The item count is the list
 * size plus one, and the last position gets the footer view type. onCreateViewHolder uses that
 * type to pick between the detail layout and the shared footer layout, and writes the footer text
 * once when it is created. onBindViewHolder fills only the data rows, turning each record's fields
 * into display text through Utils helpers. An empty list shows only the footer.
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
import com.GALVONEX.CyberSecurityAssistant.data.HisecureReportDetail;

import java.util.List;

public class ShareHisecureReportDetailAdapter extends RecyclerView.Adapter<ShareHisecureReportDetailAdapter.ShareHisecureReportDetailViewHolder> {
    private static final int FOOTER_SET = 1;
    private static final int LIST_SET = 0;
    /**
     * Kept by reference; getItemCount and onBindViewHolder read it directly each time.
     */
    private List<HisecureReportDetail> hisecureReportDetails;

    public ShareHisecureReportDetailAdapter(List<HisecureReportDetail> hisecureReportDetails) {
        this.hisecureReportDetails = hisecureReportDetails;
    }

    // 步驟1. 回傳我們客製化的ViewHolder
    @NonNull
    @Override
    public ShareHisecureReportDetailAdapter.ShareHisecureReportDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LIST_SET) {
            View view = inflater.inflate(R.layout.cell_share_hisecure_report_detail, parent, false);
            return new ShareHisecureReportDetailViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cell_share_report_footer, parent, false);
            ShareHisecureReportDetailViewHolder viewHolder = new ShareHisecureReportDetailViewHolder(view);
            // Uses the same footer string resource as the Hicare report adapters, but formats it
            // with 30 instead of 14.
            viewHolder.txtReportFooter.setText(MyApplication.getAppContext().getString(R.string.report_footer_content, 30));
            return viewHolder;
        }
    }

    // 步驟2. 綁定資料
    @Override
    public void onBindViewHolder(@NonNull ShareHisecureReportDetailViewHolder holder, int position) {
        // Guards against binding the footer position, which has no record; with five records,
        // positions 0 to 4 bind and position 5 is the footer.
        if (position < (getItemCount() - 1)) {
            HisecureReportDetail detail = hisecureReportDetails.get(position);
            // Date and time arrive as two separate fields that Utils.transformDateTime combines
            // into one text; device and user agreement also pass through Utils helpers, while the
            // content is shown unchanged.
            holder.txtHisecureReportDetailDate.setText(Utils.transformDateTime(detail.getBlock_date(), detail.getBlock_time()));
            holder.txtHisecureReportDetailDevice.setText(Utils.transformDevice(detail.getDevice()));
            holder.txtHisecureReportDetailInfo.setText(detail.getContent());
            holder.txtHisecureReportDetailTogo.setText(Utils.transformBoolean(detail.getUser_agree()));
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
        // The added one reserves the footer slot after the last record.
        return hisecureReportDetails.size() + 1;
    }

    // 步驟4. 自定義ViewHolder
    public static class ShareHisecureReportDetailViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtHisecureReportDetailDate;
        private final TextView txtHisecureReportDetailDevice;
        private final TextView txtHisecureReportDetailInfo;
        private final TextView txtHisecureReportDetailTogo;
        private final TextView txtReportFooter;

        /**
         * The holder serves both layouts; ids absent from the inflated layout give null fields,
         * and each code path touches only the fields of its own row kind.
         */
        public ShareHisecureReportDetailViewHolder(View itemView) {
            super(itemView);
            txtHisecureReportDetailDate = itemView.findViewById(R.id.txt_hisecure_report_detail_date);
            txtHisecureReportDetailDevice = itemView.findViewById(R.id.txt_hisecure_report_detail_device);
            txtHisecureReportDetailInfo = itemView.findViewById(R.id.txt_hisecure_report_detail_info);
            txtHisecureReportDetailTogo = itemView.findViewById(R.id.txt_hisecure_report_detail_togo);
            txtReportFooter = itemView.findViewById(R.id.txt_report_footer);
        }
    }
}
