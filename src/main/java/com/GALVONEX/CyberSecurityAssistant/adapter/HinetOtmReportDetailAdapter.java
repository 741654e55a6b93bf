/*
 * Lists one row per entry of the status list given to the constructor. Each row pairs a status
 * with the time label at the same position in the view model's time list. Status "0" shows a green
 * dot with the open text, and "1" a red dot with the close text.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;

import java.util.List;

public class HinetOtmReportDetailAdapter extends RecyclerView.Adapter<HinetOtmReportDetailAdapter.HinetOtmReportDetailViewHolder> {
    private final List<String> reportWeekSetDetail;
    /**
     * Indexed in parallel with the status list, so it needs at least as many entries as that list.
     */
    private final List<String> timeList;

    //構造函數
    public HinetOtmReportDetailAdapter(List<String> reportWeekSetDetail, HinetOtmViewModel hinetOtmViewModel){
        this.reportWeekSetDetail = reportWeekSetDetail;
        timeList = hinetOtmViewModel.getTimeList();
    }

    @NonNull
    @Override
    public HinetOtmReportDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_hinet_otm_report_detail, parent, false);
        return new HinetOtmReportDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HinetOtmReportDetailViewHolder holder, int position) {
        Context context = MyApplication.getAppContext();
        String  time   = timeList.get(position);
        // Statuses are strings, so the switch compares text: "0" matches but " 0" or "00" do not.
        // A null entry makes the switch throw NullPointerException.
        String  status = reportWeekSetDetail.get(position);
        holder.txtHinetOtmReportDetailTime.setText(time);

        switch(status){
            case "0":
                holder.vwHinetOtmReportDetailStatus.setBackground(context.getDrawable(R.drawable.icon_green));
                holder.txtHinetOtmReportDetailStatus.setText(context.getString(R.string.otm_report_detail_open));
                break;

            case "1":
                holder.vwHinetOtmReportDetailStatus.setBackground(context.getDrawable(R.drawable.icon_red));
                holder.txtHinetOtmReportDetailStatus.setText(context.getString(R.string.otm_report_detail_close));
                break;

            // Unmatched strings leave the dot and status text unchanged, so a recycled holder
            // keeps its previous state while the time is still updated.
            default:
                break;
        }
    }

    //回傳item個數
    @Override
    public int getItemCount() {
        // The row count comes from the status list only.
        return reportWeekSetDetail.size();
    }

    public static class HinetOtmReportDetailViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtHinetOtmReportDetailTime;
        private final View vwHinetOtmReportDetailStatus;
        private final TextView txtHinetOtmReportDetailStatus;

        public HinetOtmReportDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            txtHinetOtmReportDetailTime   = itemView.findViewById(R.id.txt_hinet_otm_report_detail_time);
            vwHinetOtmReportDetailStatus  = itemView.findViewById(R.id.vw_hinet_otm_report_detail_status);
            txtHinetOtmReportDetailStatus = itemView.findViewById(R.id.txt_hinet_otm_report_detail_status);
        }
    }
}
