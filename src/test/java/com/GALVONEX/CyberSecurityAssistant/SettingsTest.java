/*
 * Tests the settings screen, which is reached from main's settings icon. It checks that each about
 * or info link starts an ACTION_VIEW intent for its URL string. The password-lock switch writes
 * the "passwdLock" preference and either sends the user to the security settings or just toggles,
 * depending on whether the keyguard is secure. On resume, the lock is cleared if the lock screen
 * has been removed. The notify switch opens the app's notification settings.
 */
package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SettingsTest extends AppTest {

    private void openSettings() {
        guideSeen();
        Utils.getSharedPreferences().edit().putString("adTime", Utils.getDate(0, true)).commit();
        launch(R.id.mainFragment);
        click(R.id.img_main_setting);
        waitFor(() -> destination() == R.id.settingsFragment && screen().getView() != null);
    }

    private boolean passwdLock() {
        // Read from the preferences rather than the switch, since the stored value is what the
        // tests assert. It is false when the key is absent.
        return Utils.getSharedPreferences().getBoolean("passwdLock", false);
    }

    @Test
    public void switchesOpenTheSystemSettingsAndLinksOpenTheWeb() {
        openSettings();
        ShadowActivity shadow = shadowOf(activity);
        // Matched by index with urls below, so both arrays must keep the same length and order.
        int[] links = {R.id.img_about_hicare, R.id.img_about_hisecure, R.id.img_about_otm, R.id.img_about_hicare_m,
                R.id.img_about_hisecure_m, R.id.txt_other_item_2, R.id.txt_other_item_3, R.id.txt_other_item_4};
        int[] urls = {R.string.settings_about_url_hicare, R.string.settings_about_url_hisecure, R.string.settings_about_url_otm,
                R.string.settings_about_url_hicare_mobile, R.string.settings_about_url_hisecure_mobile,
                R.string.settings_info_url_2, R.string.settings_info_url_3, R.string.settings_info_url_4};
        for (int i = 0; i < links.length; i++) {
            click(links[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // intent from its own click.
            Intent web = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(activity.getString(urls[i]), web.getDataString());
        }

        // no secure lock screen: the lock is stored and the user is sent to set one up
        Switch lock = view(R.id.sw_setting_passwd_lock);
        // The keyguard starts out not secure under Robolectric, so the lock begins off.
        assertFalse(lock.isChecked());
        lock.performClick();
        assertTrue(passwdLock());
        // Even without a secure lock screen, the click stores the lock and starts the security
        // settings.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadow.getNextStartedActivity().getAction());

        Switch notify = view(R.id.sw_setting_notify);
        // Starts checked. Clicking opens the notification settings for this package rather than
        // only flipping a stored value.
        assertTrue(notify.isChecked());
        notify.performClick();
        Intent system = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(activity.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("版本 1.2.1", ((TextView) view(R.id.txt_app_version)).getText().toString());
    }

    @Test
    public void theLockSwitchFollowsTheLockScreen() {
        openSettings();
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // With a secure keyguard, the switch only toggles the preference and starts no activity,
        // as the null below shows.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        Switch lock = view(R.id.sw_setting_passwd_lock);
        lock.performClick();
        assertTrue(passwdLock());
        assertNull(shadowOf(activity).getNextStartedActivity());
        lock.performClick();
        assertFalse(passwdLock());
        lock.performClick();
        assertTrue(passwdLock());

        // back from the system with the lock screen removed: the switch and the stored lock turn off
        shadowOf(keyguard).setIsKeyguardSecure(false);
        // pause then resume stands in for coming back from the system settings. The resume
        // re-checks the keyguard and turns off both the switch and the stored value.
        controller.pause().resume();
        assertFalse(lock.isChecked());
        assertFalse(passwdLock());
    }
}
