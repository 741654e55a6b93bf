/*
 * Shows one week entry's open time slots as a list of time labels. The constructor takes the index
 * list at the given position from the view model's week settings and keeps the view model's time
 * labels. Each row maps one index from that list into the labels. A list of 48 or more indices
 * yields no rows at all.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;

import java.util.List;

@SuppressWarnings("unused")
public class HinetOtmWeekSetAdapter extends RecyclerView.Adapter<HinetOtmWeekSetAdapter.HinetOtmWeekSetViewHolder>{

    private final List<Integer> weekOpenSetDetail;
    private final List<String> timeList;

    public HinetOtmWeekSetAdapter(int position, HinetOtmViewModel hinetOtmViewModel) {
        this.weekOpenSetDetail = hinetOtmViewModel.getWeekOpenSetDetail().get(position);
        this.timeList = hinetOtmViewModel.getTimeList();
    }

    @NonNull
    @Override
    public HinetOtmWeekSetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cell_hinet_otm_week_set, parent, false);
        return new HinetOtmWeekSetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HinetOtmWeekSetViewHolder holder, int position) {
        // Indices are positions in timeList, so [0, 3] shows the labels at 0 and 3; an index
        // outside timeList throws IndexOutOfBoundsException.
        holder.txtHinetOtmWeekSetTime.setText(timeList.get(weekOpenSetDetail.get(position)));
    }

    @Override
    public int getItemCount() {
        // Sizes 0 to 47 give that many rows; a size of 48 or more returns 0, so the list shows
        // empty.
        if (weekOpenSetDetail.size() < 48) {
            return weekOpenSetDetail.size();
        } else {
            return 0;
        }
    }

    public static class HinetOtmWeekSetViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtHinetOtmWeekSetTime;

        public HinetOtmWeekSetViewHolder(@NonNull View itemView) {
            super(itemView);
            txtHinetOtmWeekSetTime = itemView.findViewById(R.id.txt_hinet_otm_week_set_time);
        }
    }
}
