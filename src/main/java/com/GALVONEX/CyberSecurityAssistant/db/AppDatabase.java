/*
 * Room database for the service and notice_tag tables, built once per process through getDatabase
 * and shared by both DAOs. Writes go through a single background thread, so they run one at a time
 * in the order they were submitted.
 */
package com.GALVONEX.CyberSecurityAssistant.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {Service.class, NoticeTag.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;
    // 寫入依序在背景執行
    public static final ExecutorService databaseWriteExecutor = Executors.newSingleThreadExecutor();

    public abstract ServiceDao serviceDao();
    public abstract NoticeTagDao noticeTagDao();

    // Synchronized so that two first calls cannot build two instances. The application context is
    // used so that no Activity is held by the database.
    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null) {
            // getService 於主執行緒的 Volley callback 中同步查詢
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
