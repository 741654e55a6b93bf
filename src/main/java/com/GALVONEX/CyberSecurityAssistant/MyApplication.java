/*
 * Application subclass that keeps the application context in a static field for code that has no
 * Context of its own, and holds the shared map of pending page jumps. It also starts Firebase when
 * no FirebaseApp exists yet.
 */
package com.GALVONEX.CyberSecurityAssistant;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
    private static Context appContext;
    /**
     * 待執行的頁面跳轉: "type" (0 首頁轉跳, 1/2 通知, 3 經新增服務轉跳) 與 "to" (action id 或通知 id)
     */
    public static Map<String, Integer> actionGoTo = new HashMap<>();

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getAppContext returns null for any code that runs before this line.
        appContext = getApplicationContext();
        // FirebaseInitProvider 不一定會執行, 在此自行初始化
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
    }
}
