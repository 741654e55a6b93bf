/*
 * Sets up the main screen and stores app-wide data in Utils when the activity is created: the
 * owner activity, the device's Android ID, an analytics instance and, once it arrives
 * asynchronously, the messaging token.
 */
package com.GALVONEX.CyberSecurityAssistant.activity;

import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //主流程App基本資料
        Utils.setOwner(MainActivity.this);
        Utils.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        Utils.setFirebaseAnalytics(FirebaseAnalytics.getInstance(this));
        getToken();
    }

    private void getToken(){
        // The token request completes later on its own callback, and only a successful task stores
        // its result, so a failed request leaves the stored token unset.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Utils.setFCMToken(task.getResult());
            }
        });
    }
}
