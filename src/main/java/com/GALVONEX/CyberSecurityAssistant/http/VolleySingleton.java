/*
 * Lazily built holder for one Volley RequestQueue, made from MyApplication's context so callers
 * need no Context.
 */
package com.GALVONEX.CyberSecurityAssistant.http;

import com.GALVONEX.CyberSecurityAssistant.MyApplication;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the whole app, built on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton() {
        // Depends on MyApplication.onCreate having stored the context first; an earlier call would
        // pass null to Volley.
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    /**
     * Synchronized so that concurrent first calls build only one queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
