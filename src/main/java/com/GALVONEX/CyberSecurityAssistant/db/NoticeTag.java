package com.GALVONEX.CyberSecurityAssistant.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * The stored mark of one notice: state 1 = read, 2 = deleted. A notice without a tag is unread.
 */
@Entity(tableName = "notice_tag", primaryKeys = {"type", "id"})
public class NoticeTag {
    @NonNull
    private final String type;
    @NonNull
    private final String id;
    private final int state;

    public NoticeTag(@NonNull String type, @NonNull String id, int state) {
        this.type = type;
        this.id = id;
        this.state = state;
    }

    @NonNull
    public String getType() { return type; }
    @NonNull
    public String getId() { return id; }
    public int getState() { return state; }
}
