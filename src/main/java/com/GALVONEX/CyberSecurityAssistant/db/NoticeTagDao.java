/*
 * Room access to notice marks. It offers an observable list of every stored tag and an upsert
 * keyed by type and id.
 */
package com.GALVONEX.CyberSecurityAssistant.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NoticeTagDao {
    @Query("SELECT * FROM notice_tag")
    LiveData<List<NoticeTag>> getAllNoticeTags();

    /**
     * REPLACE overwrites the tag with the same type and id, so a notice marked read (1) and later
     * deleted ends with state 2.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replaceNoticeTag(NoticeTag noticeTag);
}
