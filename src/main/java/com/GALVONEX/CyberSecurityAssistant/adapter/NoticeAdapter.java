/*
 * Shows notices in a RecyclerView, one row per Notice, and hands row clicks to a listener set
 * through setOnItemClickListener. Each bind fills the title, the creation time and the first
 * content entry. It then looks up the notice id in the noticeTag table to decide which parts of
 * the row stay visible. Visibility is first reset to visible so that the tag alone decides the
 * outcome for a recycled row.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.data.Notice;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    /**
     * Receives the clicked row view and the adapter position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Read when a click happens, not at bind, so a listener set after rows are bound still
     * receives their clicks.
     */
    private OnItemClickListener mOnItemClickListener;
    private final List<Notice> list;
    /**
     * Maps a notice id to a tag: 1 hides the new label, 2 hides the row's item layout, and any
     * other value or a missing id leaves both shown.
     */
    private final Hashtable<String, Integer> noticeTag;

    public NoticeAdapter(List<Notice> list, Hashtable<String, Integer> noticeTag) {
        this.list = list;
        this.noticeTag = noticeTag;
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.items, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {

        holder.txtNoticeTitle.setText(list.get(position).getTitle());
        holder.txtNoticeCreatedAt.setText(list.get(position).getCreatedAt());
        // A notice with an empty content set shows an empty line rather than failing on get(0).
        holder.txtNoticeContent.setText(list.get(position).getContentSet().isEmpty() ? "" : list.get(position).getContentSet().get(0));

        holder.itemView.setOnClickListener((v) -> mOnItemClickListener.onItemClick(v, position));

        // Stays 0 when the id has no entry, which matches no case below.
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
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    static class NoticeViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtNoticeTitle;
        private final TextView txtNoticeCreatedAt;
        private final TextView txtNoticeContent;
        private final TextView txtNoticeNew;
        private final ConstraintLayout layoutItem;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);

            txtNoticeTitle = itemView.findViewById(R.id.txt_notice_title);
            txtNoticeCreatedAt = itemView.findViewById(R.id.txt_notice_created_at);
            txtNoticeContent = itemView.findViewById(R.id.txt_notice_content);
            txtNoticeNew = itemView.findViewById(R.id.txt_notice_new);
            layoutItem = itemView.findViewById(R.id.layout_item);
        }
    }
}
