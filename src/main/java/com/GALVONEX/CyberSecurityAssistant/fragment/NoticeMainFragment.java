/*
 * Notice center screen. onActivityCreated finds the views, picks the starting tab, taking it from
 * a pending jump in MyApplication.actionGoTo when there is one, and observes the shared
 * NoticeTagViewModel's unread count. Any change in notices or tags therefore rebuilds the list.
 * showNotices builds a new adapter for the current tab and opens a pending notice once it appears.
 * openNotice hands one notice to the detail screen in a Bundle, and the edit button leaves the
 * tab's data in the view model before moving to the edit screen.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.adapter.NoticeAdapter;
import com.GALVONEX.CyberSecurityAssistant.data.Notice;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.NoticeTagViewModel;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 通知中心: 資安情報 / 系統推播 / 好康資訊 三類通知, 點選開啟內容, 編輯可批次標示已讀或刪除。
 */
public class NoticeMainFragment extends Fragment {

    /**
     * Root view from onCreateView, kept so that onActivityCreated can look up the children.
     */
    private View view;

    private Toolbar toolbarNoticeMain;
    private TabLayout tabNoticeMainLayout;
    private TextView txtNoticeMainEdit;
    private RecyclerView recyclerNoticeMain;

    private NoticeTagViewModel noticeTagViewModel;
    private NavController controller;

    // 目前顯示的通知類型 (NoticeTagViewModel.NOTICE_TAG_TYPES 的索引)
    private int typeIndex = 0;
    // 由廣告連結待開啟的通知 id, 開啟後清除
    private String goToId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notice_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so other screens in the same activity get this same instance and
        // the fields set here before navigation.
        noticeTagViewModel = new ViewModelProvider(requireActivity()).get(NoticeTagViewModel.class);

        findView(view);

        toolbarNoticeMain.setNavigationOnClickListener(view -> controller.navigateUp());
        txtNoticeMainEdit.setOnClickListener(edit_clickListener);
        recyclerNoticeMain.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // 由廣告連結進入: type 1 好康資訊, type 2 資安情報
        Integer goToType = MyApplication.actionGoTo.get("type");
        if (goToType != null && (goToType == 1 || goToType == 2)) {
            // A type 1 jump opens the tab at index 2 and a type 2 jump opens index 0; other types
            // keep the current typeIndex.
            typeIndex = (goToType == 1) ? 2 : 0;
            goToId = String.valueOf(MyApplication.actionGoTo.get("to"));
            // 只取用一次: 找不到該通知時, 返回首頁也不再轉來通知中心
            MyApplication.actionGoTo.clear();
        }
        // The tab is selected before the listener is added, so this first selection does not call
        // showNotices; the observer below draws the list instead.
        Objects.requireNonNull(tabNoticeMainLayout.getTabAt(typeIndex)).select();
        tabNoticeMainLayout.addOnTabSelectedListener(tabSelected_listener);

        // 通知或標記更新時重繪
        noticeTagViewModel.getUnreadCount().observe(getViewLifecycleOwner(), unread -> showNotices());

        Utils.setGaScreenView("通知中心", "通知中心");
        // The flag is cleared before the review flow is requested, so each time it is set the flow
        // starts only once.
        if (noticeTagViewModel.isToReviewFlow()) {
            noticeTagViewModel.setToReviewFlow(false);
            Utils.setReviewFlow(requireActivity());
        }
    }

    private void findView(View view) {
        toolbarNoticeMain = view.findViewById(R.id.toolbar_notice_main);
        tabNoticeMainLayout = view.findViewById(R.id.tab_notice_main_layout);
        txtNoticeMainEdit = view.findViewById(R.id.txt_notice_main_edit);
        recyclerNoticeMain = view.findViewById(R.id.recycler_notice_main);

        // Looks up the controller from the fragment's own view, so it must run after onCreateView
        // has returned.
        controller = Navigation.findNavController(view);
    }

    /**
     * Builds a new adapter from the view model's current notices and tags for the selected tab on
     * every call, instead of updating the old one.
     */
    private void showNotices() {
        String type = NoticeTagViewModel.NOTICE_TAG_TYPES[typeIndex];
        List<Notice> notices = noticeTagViewModel.getNotices(type);
        NoticeAdapter adapter = new NoticeAdapter(notices, noticeTagViewModel.getNoticeTags(type));
        // The click handler captures this call's list, so positions always match the adapter built
        // here.
        adapter.setOnItemClickListener((v, position) -> openNotice(notices.get(position)));
        recyclerNoticeMain.setAdapter(adapter);

        // 待開啟的通知載入後開啟一次
        for (Notice notice : notices) {
            // With no pending jump, goToId is null and no id matches. goToId is cleared before
            // opening so that a later redraw does not open the same notice again.
            if (notice.getId().equals(goToId)) {
                goToId = null;
                openNotice(notice);
                break;
            }
        }
    }

    private void openNotice(Notice notice) {
        Bundle bundle = new Bundle();
        // The banner is the tab's label as it is shown. contentSet is copied into an ArrayList
        // because Bundle needs one, while getImageSet already returns a copy or null.
        bundle.putString("banner", Objects.requireNonNull(tabNoticeMainLayout.getTabAt(typeIndex)).getText().toString());
        bundle.putString("title", notice.getTitle());
        bundle.putString("createdAt", notice.getCreatedAt());
        bundle.putStringArrayList("contentSet", new ArrayList<>(notice.getContentSet()));
        bundle.putStringArrayList("imageSet", notice.getImageSet());
        bundle.putString("link", notice.getLink());
        controller.navigate(R.id.action_noticeMainFragment_to_noticeDetailFragment, bundle);
    }

    private final TabLayout.OnTabSelectedListener tabSelected_listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab position doubles as the index into NOTICE_TAG_TYPES, so the tab order must
            // match that array.
            typeIndex = tab.getPosition();
            showNotices();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private final View.OnClickListener edit_clickListener = view -> {
        String type = NoticeTagViewModel.NOTICE_TAG_TYPES[typeIndex];
        // No Bundle is passed here. The current tab's label, notices, tags and a fresh empty
        // selection list are left in the activity-scoped view model instead.
        noticeTagViewModel.noticeType = Objects.requireNonNull(tabNoticeMainLayout.getTabAt(typeIndex)).getText().toString();
        noticeTagViewModel.notices = noticeTagViewModel.getNotices(type);
        noticeTagViewModel.noticeTags = noticeTagViewModel.getNoticeTags(type);
        noticeTagViewModel.arrSelectId = new ArrayList<>();
        controller.navigate(R.id.action_noticeMainFragment_to_noticeEditFragment);
    };
}
