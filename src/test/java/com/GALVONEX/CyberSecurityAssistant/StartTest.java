/*
 * Tests the start flow of MainActivity. The splash comes first. The app goes to the tutorial on
 * first run and when the stored guide time is older than the newest guide, and to main otherwise.
 * A failed guide request goes on to main once its dialog is answered. With the password lock on
 * and a secure device, the app asks for the device credential, and cancelling finishes the
 * activity.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.GALVONEX.CyberSecurityAssistant.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTest {

    @Test
    public void showsTheSplashFirst() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Checked straight after setup, before anything is waited for, so the splash is the first
        // destination.
        assertEquals(R.id.logoFragment, destination());
        assertTrue(view(R.id.img_logo) instanceof ImageView);
    }

    @Test
    public void firstRunAndAGuideNewerThanTheLastSeenLeadToTheTutorial() {
        // No guideSeen here, so a first run with no stored guide time leads to the tutorial.
        launch(R.id.tutorialFragment);
        // the newest guide came at 23:00: seen at 23:30 that day, the start leads to main
        Utils.getSharedPreferences().edit().putString("userGuideTime", "2025-01-01 23:30:00").commit();
        // The activity is destroyed so that the next launch goes through the start flow again with
        // the new preference.
        controller.pause().stop().destroy();
        launch(R.id.mainFragment);
        // seen at 08:00 that day, it leads to the tutorial
        Utils.getSharedPreferences().edit().putString("userGuideTime", "2025-01-01 08:00:00").commit();
        controller.pause().stop().destroy();
        launch(R.id.tutorialFragment);
    }

    @Test
    public void aFailedGuideRequestGoesOnAfterItsDialog() {
        guideSeen();
        // The backend answers 503 to the guide request until the next reset.
        backend.refuse("UserGuide");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The error dialog must be answered before the start moves on; then it continues to main
        // as if the guide had been seen.
        answerDialog();
        waitFor(() -> destination() == R.id.mainFragment);
    }

    @Test
    public void passwordLockAsksForTheDeviceCredentialAndCancelClosesTheApp() {
        guideSeen();
        Utils.getSharedPreferences().edit().putBoolean("passwdLock", true).commit();
        KeyguardManager keyguard = (KeyguardManager) MyApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Both keyguard flags are made secure, as the app needs a secure device before it asks for
        // the credential.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult prompt = shadow.getNextStartedActivityForResult();
        // The prompt is started while the splash is still the destination, so the credential is
        // asked before anything else opens.
        assertEquals(R.id.logoFragment, destination());
        // Cancelling the credential prompt finishes the activity.
        shadow.receiveResult(prompt.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(activity.isFinishing());
    }
}
