package com.GALVONEX.CyberSecurityAssistant.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.data.Notice;
import com.GALVONEX.CyberSecurityAssistant.db.AppDatabase;
import com.GALVONEX.CyberSecurityAssistant.db.NoticeTag;
import com.GALVONEX.CyberSecurityAssistant.db.NoticeTagDao;
import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the notices of the three kinds (InfoSecurity, SystemPush, GoodNews) and their stored tags.
 * The fields noticeType, notices and noticeTags carry the kind being edited to NoticeEditFragment.
 */
public class NoticeTagViewModel extends AndroidViewModel {
    public static final String[] NOTICE_TAG_TYPES = {"InfoSecurity", "SystemPush", "GoodNews"};
    private final NoticeTagDao noticeTagDao;
    private final LiveData<List<NoticeTag>> allNoticeTags;
    private boolean toReviewFlow = false;
    public String noticeType;
    public List<Notice> notices;
    public Hashtable<String, Integer> noticeTags;
    public List<String> arrSelectId = new ArrayList<>();
    // type -> 通知, type -> (id -> 標記)
    private final Hashtable<String, List<Notice>> noticeList = new Hashtable<>();
    private final Hashtable<String, Hashtable<String, Integer>> noticeTagList = new Hashtable<>();
    private final MutableLiveData<Integer> unreadCount = new MutableLiveData<>(0);

    public NoticeTagViewModel(@NonNull Application application) {
        super(application);
        noticeTagDao = AppDatabase.getDatabase(application).noticeTagDao();
        allNoticeTags = noticeTagDao.getAllNoticeTags();
        for (String type : NOTICE_TAG_TYPES) {
            noticeList.put(type, new ArrayList<>());
            noticeTagList.put(type, new Hashtable<>());
        }
    }

    public boolean isToReviewFlow() {
        return toReviewFlow;
    }

    public void setToReviewFlow(boolean toReviewFlow) {
        this.toReviewFlow = toReviewFlow;
    }

    public List<Notice> getNotices(String type) {
        return noticeList.get(type);
    }

    public Hashtable<String, Integer> getNoticeTags(String type) {
        return noticeTagList.get(type);
    }

    public void replaceNoticeTag(NoticeTag noticeTag) {
        noticeTagList.get(noticeTag.getType()).put(noticeTag.getId(), noticeTag.getState());
        AppDatabase.databaseWriteExecutor.execute(() -> noticeTagDao.replaceNoticeTag(noticeTag));
        countUnread();
    }

    /**
     * Loads the stored tags and the three notice lists from the backend; the unread count follows both.
     */
    public void getUnread(LifecycleOwner owner) {
        if (!allNoticeTags.hasObservers()) {
            allNoticeTags.observe(owner, tags -> {
                for (NoticeTag tag : tags) {
                    noticeTagList.get(tag.getType()).put(tag.getId(), tag.getState());
                }
                countUnread();
            });
        }
        int[] urls = {R.string.urlNoticeInfoSecurity, R.string.urlNoticeSystemPush, R.string.urlNoticeGoodNews};
        for (int i = 0; i < NOTICE_TAG_TYPES.length; i++) {
            String type = NOTICE_TAG_TYPES[i];
            Utils.apiBackendGet(getApplication().getString(urls[i]), "", new Utils.BackendCallback() {
                @Override
                public void onSuccess(String response) {
                    List<Notice> data = new Gson().fromJson(response, new TypeToken<List<Notice>>(){}.getType());
                    noticeList.put(type, data);
                    countUnread();
                }

                @Override
                public void onFailure(NetworkResponse networkResponse) {
                }
            });
        }
    }

    /**
     * 未標記的通知數; 通知或標記更新時也會通知觀察者重繪
     */
    public MutableLiveData<Integer> getUnreadCount() {
        return unreadCount;
    }

    private void countUnread() {
        int count = 0;
        for (String type : NOTICE_TAG_TYPES) {
            for (Notice notice : noticeList.get(type)) {
                if (noticeTagList.get(type).get(notice.getId()) == null) count++;
            }
        }
        unreadCount.setValue(count);
    }
}
