/*
 * Shows notices with a checkbox on each row and keeps the ids of checked rows in arrSelectId,
 * which it hands to NoticeTagViewModel on every change. Rows are filled like a plain notice list:
 * title, creation time, first content entry, and visibility set from the tag stored for the notice
 * id. Toggling a checkbox adds or removes that notice's id, and selectAll rebuilds the whole list
 * at once. Because the view model gets the same list object, later changes made here are also
 * visible through the view model.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.data.Notice;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class NoticeEditAdapter extends RecyclerView.Adapter<NoticeEditAdapter.NoticeEditViewHolder> {

    private final List<Notice> list;
    /**
     * Id to tag: 1 hides the new label and 2 hides the row layout; ids without an entry get tag 0.
     */
    private final Hashtable<String, Integer> noticeTag;
    /**
     * Final and only ever cleared or edited in place, so the reference held by the view model
     * stays current.
     */
    private final List<String> arrSelectId = new ArrayList<>();
    private final NoticeTagViewModel noticeTagViewModel;

    public NoticeEditAdapter(List<Notice> list, Hashtable<String, Integer> noticeTag,
                             NoticeTagViewModel noticeTagViewModel) {
        this.list = list;
        this.noticeTag = noticeTag;
        this.noticeTagViewModel = noticeTagViewModel;
    }

    @NonNull
    @Override
    public NoticeEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cell_notice_edit, parent, false);
        return new NoticeEditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeEditViewHolder holder, int position) {

        holder.txtNoticeTitle.setText(list.get(position).getTitle());
        holder.txtNoticeCreatedAt.setText(list.get(position).getCreatedAt());
        // An empty content set shows an empty string instead of reading get(0).
        holder.txtNoticeContent.setText(list.get(position).getContentSet().isEmpty() ? "" : list.get(position).getContentSet().get(0));

        int tag = 0;
        if (noticeTag.get(list.get(position).getId()) != null) {
            tag = Objects.requireNonNull(noticeTag.get(list.get(position).getId()));
        }
        // Recycled views may still be hidden from a previous binding
        holder.txtNoticeNew.setVisibility(View.VISIBLE);
        holder.layoutItem.setVisibility(View.VISIBLE);
        switch (tag) {
            case 1:
                holder.txtNoticeNew.setVisibility(View.GONE);
                break;
            case 2:
                holder.layoutItem.setVisibility(View.GONE);
                break;
        }

        // Detaches the listener this recycled holder kept from an earlier position, so the
        // setChecked below does not add or remove that other notice's id.
        holder.chkNoticeEditSelect.setOnCheckedChangeListener(null);
        // The checked state shown on bind comes from the selected ids.
        holder.chkNoticeEditSelect.setChecked(arrSelectId.contains(list.get(position).getId()));
        // The listener captures this bind's position, so the id it changes belongs to the notice
        // shown now.
        holder.chkNoticeEditSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                arrSelectId.add(list.get(position).getId());
            } else {
                arrSelectId.remove(list.get(position).getId());
            }
            // Reassigned on each toggle, but it is the same list object every time.
            noticeTagViewModel.arrSelectId = arrSelectId;
        });
    }

    /**
     * Rebuilds arrSelectId, which the rows show as checked. With true it holds the id of every
     * notice that is not deleted (tag 2, a hidden row), and with false it is empty. The list is
     * then passed to the view model.
     */
    public void selectAll(boolean selected) {
        // Tells RecyclerView that every row must be rebound; rows read arrSelectId for their
        // checked state when they bind.
        notifyDataSetChanged();
        arrSelectId.clear();
        if(selected) {
            for(int i=0; i<list.size(); i++) {
                // A notice with tag 2 is skipped; ids with no tag or any other value are added, so
                // with 5 notices of which 1 has tag 2, 4 ids end up selected.
                if (!Integer.valueOf(2).equals(noticeTag.get(list.get(i).getId()))) {
                    arrSelectId.add(list.get(i).getId());
                }
            }
        }
        noticeTagViewModel.arrSelectId = arrSelectId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    static class NoticeEditViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox chkNoticeEditSelect;
        private final TextView txtNoticeTitle;
        private final TextView txtNoticeCreatedAt;
        private final TextView txtNoticeContent;
        private final TextView txtNoticeNew;
        private final ConstraintLayout layoutItem;

        public NoticeEditViewHolder(@NonNull View itemView) {
            super(itemView);

            chkNoticeEditSelect = itemView.findViewById(R.id.chk_notice_edit_select);
            txtNoticeTitle = itemView.findViewById(R.id.txt_notice_title);
            txtNoticeCreatedAt = itemView.findViewById(R.id.txt_notice_created_at);
            txtNoticeContent = itemView.findViewById(R.id.txt_notice_content);
            txtNoticeNew = itemView.findViewById(R.id.txt_notice_new);
            layoutItem = itemView.findViewById(R.id.layout_item);
        }
    }
}
