/*
 * Lets the user select notices of one type and mark them as read or deleted. The type label, the
 * notice and tag lists, and the selected ids all come from the activity-scoped NoticeTagViewModel,
 * which NoticeEditAdapter also receives. The label is mapped to a tag type string. Each selected
 * id is then written back through replaceNoticeTag as a NoticeTag carrying 1 from the read button
 * or 2 from the delete button, and the screen navigates up.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.adapter.NoticeEditAdapter;
import com.GALVONEX.CyberSecurityAssistant.db.NoticeTag;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;

import java.util.List;

public class NoticeEditFragment extends Fragment {

    private View view;

    private TextView txtNoticeEditTitle;
    private TextView txtNoticeEditDone;
    private CheckBox chkNoticeEditSelectAll;
    private RecyclerView recyclerNoticeEdit;
    private Button btnNoticeEditRead;
    private Button btnNoticeEditDelete;

    private NoticeTagViewModel noticeTagViewModel;
    private NoticeEditAdapter noticeEditAdapter;

    /**
     * Tag type derived from the type label; stays null when the label matches none of the three
     * cases.
     */
    private String noticeTagType;

    private NavController controller;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notice_edit, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findView(view);

        txtNoticeEditDone.setOnClickListener(edit_done_clickListener);
        // Must be obtained before the title, the adapter and the button listeners below read
        // noticeType, notices, noticeTags and arrSelectId from it.
        noticeTagViewModel = new ViewModelProvider(requireActivity()).get(NoticeTagViewModel.class);

        txtNoticeEditTitle.setText(noticeTagViewModel.noticeType);

        noticeEditAdapter = new NoticeEditAdapter(noticeTagViewModel.notices, noticeTagViewModel.noticeTags, noticeTagViewModel);
        recyclerNoticeEdit.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerNoticeEdit.setAdapter(noticeEditAdapter);

        // Select-all is delegated to the adapter, which was also given the ViewModel.
        chkNoticeEditSelectAll.setOnCheckedChangeListener(((buttonView, isChecked) -> noticeEditAdapter.selectAll(isChecked)));

        //NoticeType
        switch(noticeTagViewModel.noticeType){
            // Switching on a null noticeType would throw a NullPointerException. An unmatched
            // label leaves noticeTagType null and the delete button at its layout visibility. The
            // delete button is shown only for the SystemPush type.
            case "資安情報":
                noticeTagType = "InfoSecurity";
                btnNoticeEditDelete.setVisibility(View.GONE);
                break;
            case "系統推播":
                noticeTagType = "SystemPush";
                btnNoticeEditDelete.setVisibility(View.VISIBLE);
                break;
            case "好康資訊":
                noticeTagType = "GoodNews";
                btnNoticeEditDelete.setVisibility(View.GONE);
                break;
        }

        // arrSelectId is read at click time, so selections made after setup are included. Each id
        // is replaced with a tag carrying 1; with no selection nothing is written, and the screen
        // still closes.
        btnNoticeEditRead.setOnClickListener(view -> {
            List<String> arrSelectId = noticeTagViewModel.arrSelectId;
            for (int i = 0; i < arrSelectId.size(); i++){
                NoticeTag noticeTag = new NoticeTag(noticeTagType, arrSelectId.get(i), 1);
                noticeTagViewModel.replaceNoticeTag(noticeTag);
            }
            controller.navigateUp();
        });

        btnNoticeEditDelete.setOnClickListener(view -> {
            List<String> arrSelectId = noticeTagViewModel.arrSelectId;
            for (int i = 0; i < arrSelectId.size(); i++){
                // Same loop as the read button, but each tag carries 2.
                NoticeTag noticeTag = new NoticeTag(noticeTagType, arrSelectId.get(i), 2);
                noticeTagViewModel.replaceNoticeTag(noticeTag);
            }
            controller.navigateUp();
        });
    }

    //findView
    private void findView(View view) {

        txtNoticeEditTitle = view.findViewById(R.id.txt_notice_edit_title);
        txtNoticeEditDone = view.findViewById(R.id.txt_notice_edit_done);
        chkNoticeEditSelectAll = view.findViewById(R.id.chk_notice_edit_select_all);
        recyclerNoticeEdit = view.findViewById(R.id.recycler_notice_edit);
        btnNoticeEditRead = view.findViewById(R.id.btn_notice_edit_read);
        btnNoticeEditDelete = view.findViewById(R.id.btn_notice_edit_delete);

        controller = Navigation.findNavController(view);
    }

    //TextView Settings==================================================================
    private final View.OnClickListener edit_done_clickListener = view -> {
        // Leaves without writing any tags.
        controller.navigateUp();
    };
    //===================================================================================
}
