/*
 * Lists one row per entry of weekSet. Each row pairs the status at a position with the view
 * model's week label at the same position, and shows that label with a colored dot and status
 * text. Only status codes 0, 1 and 2 change the row's status views. The row count comes from
 * weekSet alone.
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

public class HinetOtmQuerySetAdapter extends RecyclerView.Adapter<HinetOtmQuerySetAdapter.HinetOtmQuerySetViewHolder> {
    private final List<Integer> weekSet;
    /**
     * Read by the same index as weekSet, so it needs at least as many entries as weekSet for every
     * bound position.
     */
    private final List<String>  weekList;

    //構造函數
    public HinetOtmQuerySetAdapter(List<Integer> weekSet, HinetOtmViewModel hinetOtmViewModel){
        this.weekSet = weekSet;
        weekList     = hinetOtmViewModel.getWeekList();
    }

    @NonNull
    @Override
    public HinetOtmQuerySetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_hinet_otm_query_set, parent, false);
        return new HinetOtmQuerySetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HinetOtmQuerySetViewHolder holder, int position) {
        // Drawables and strings are read through the application context rather than the row's own
        // view.
        Context context = MyApplication.getAppContext();
        String  day  = weekList.get(position);
        int     status = weekSet.get(position);
        holder.txtHinetOtmQuerySetName.setText(day);

        // Code 0 gives a green dot with the bypassed text, 1 a red dot with the blocked text, and
        // 2 an orange dot with the user-defined text.
        switch(status){
            case 0:
                holder.vwHinetOtmQuerySetStatus.setBackground(context.getDrawable(R.drawable.icon_green));
                holder.txtHinetOtmQuerySetStatus.setText(context.getString(R.string.otm_query_set_bypassed));
                break;

            case 1:
                holder.vwHinetOtmQuerySetStatus.setBackground(context.getDrawable(R.drawable.icon_red));
                holder.txtHinetOtmQuerySetStatus.setText(context.getString(R.string.otm_query_set_blocked));
                break;

            case 2:
                holder.vwHinetOtmQuerySetStatus.setBackground(context.getDrawable(R.drawable.icon_orange));
                holder.txtHinetOtmQuerySetStatus.setText(context.getString(R.string.otm_query_set_userdefine));
                break;

            // Any other code changes neither the dot nor the status text, so a recycled holder
            // keeps whatever it last showed.
            default:
                break;
        }
    }

    //回傳item個數
    @Override
    public int getItemCount() {
        // weekSet sets the row count; the label list is only indexed, never counted.
        return weekSet.size();
    }

    public static class HinetOtmQuerySetViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtHinetOtmQuerySetName;
        private final View vwHinetOtmQuerySetStatus;
        private final TextView txtHinetOtmQuerySetStatus;

        public HinetOtmQuerySetViewHolder(@NonNull View itemView) {
            super(itemView);
            txtHinetOtmQuerySetName   = itemView.findViewById(R.id.txt_hinet_otm_query_set_name);
            vwHinetOtmQuerySetStatus  = itemView.findViewById(R.id.vw_hinet_otm_query_set_status);
            txtHinetOtmQuerySetStatus = itemView.findViewById(R.id.txt_hinet_otm_query_set_status);
        }
    }
}
