/*
 * Builds a settings screen whose two switches mirror system state and whose rows open web pages or
 * the tutorial. Setup runs in onActivityCreated, after onCreateView has stored the inflated root
 * in view, and every later lookup and Context call uses that root. The notification switch stores
 * nothing itself: toggling it only opens the system notification page, and onResume reads the real
 * permission again on return. The lock switch writes the "passwdLock" flag in the private
 * "mySharedPreferences" file through one shared editor. When no secure lock screen exists, it
 * sends the user to the security settings page and is forced off again.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;

public class SettingsFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; onActivityCreated and the listeners get their Context
     * from it, so they depend on onCreateView having run first.
     */
    private View view;
    private Toolbar toolbarSettings;
    private Switch swSettingNotify;
    private Switch swSettingPasswdLock;
    private ImageView imgAboutHicare;
    private ImageView imgAboutHisecure;
    private ImageView imgAboutOtm;
    private ImageView imgAboutHicareMobile;
    private ImageView imgAboutHisecureMobile;
    private TextView txtOtherItem1;
    private TextView txtOtherItem2;
    private TextView txtOtherItem3;
    private TextView txtOtherItem4;
    private TextView txtAppVersion;

    private NavController controller;
    private NotificationManagerCompat notifyManager;
    private KeyguardManager keyguardManager;
    private SharedPreferences shp;
    /**
     * One editor is kept for the fragment's lifetime and reused by every write path; each path
     * ends with apply(), which queues the change to disk without blocking the UI thread.
     */
    private SharedPreferences.Editor shpEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        notifyManager = NotificationManagerCompat.from(view.getContext());
        keyguardManager = (KeyguardManager)view.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Lock state is read from and written to this file name only, so changing the name here
        // would make every launch start with the lock off.
        shp = getContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        shpEdit = shp.edit();

        findView(view);

        toolbarSettings.inflateMenu(R.menu.close);
        toolbarSettings.setOnMenuItemClickListener(close_clickListener);

        // 通知開關
        // 先拿掉 ChangeListener 再塞資料，避免判定不準確（點擊事件）
        swSettingNotify.setOnCheckedChangeListener(null);
        // Value comes from the system's notification permission, not from stored preferences, so
        // the switch reflects changes the user made outside the app.
        swSettingNotify.setChecked(checkNotifySetting());
        swSettingNotify.setOnCheckedChangeListener(notify_changeListener);

        // 密碼鎖開關
        boolean checked = shp.getBoolean("passwdLock", false);
        // 先拿掉 ChangeListener 再塞資料，避免判定不準確（點擊事件）
        swSettingPasswdLock.setOnCheckedChangeListener(null);
        // A missing key defaults to false, so on first launch the lock switch starts off.
        swSettingPasswdLock.setChecked(checked);
        // No listener is attached here, so turning the switch off stores "passwdLock" as false
        // by hand, as onResume does through the listener.
        if(!checkSecuritySetting()) {
            swSettingPasswdLock.setChecked(false);
            shpEdit.putBoolean("passwdLock", false).apply();
        }
        swSettingPasswdLock.setOnCheckedChangeListener(passwd_lock_changeListener);

        // 重點連結
        imgAboutHicare.setOnClickListener(about_hinet_hicare_clickListener);
        imgAboutHisecure.setOnClickListener(about_hinet_hisecure_clickListener);
        imgAboutOtm.setOnClickListener(about_hinet_otm_clickListener);
        imgAboutHicareMobile.setOnClickListener(about_mobile_hicare_clickListener);
        imgAboutHisecureMobile.setOnClickListener(about_mobile_hisecure_clickListener);

        // 其他
        txtOtherItem1.setOnClickListener(other_item1_clickListener);
        txtOtherItem2.setOnClickListener(other_item2_clickListener);
        txtOtherItem3.setOnClickListener(other_item3_clickListener);
        txtOtherItem4.setOnClickListener(other_item4_clickListener);

        // APP 版本
        try {
            // If the package lookup throws, the exception is swallowed and the text view keeps
            // whatever text the layout gives it.
            txtAppVersion.setText(getString(R.string.settings_app_version, Utils.checkVersion()));
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        Utils.setGaScreenView("系統設定", "系統設定");
    }

    /**
     * Only the close item navigates up, returning whether the back stack could be popped; any
     * other item falls through to Fragment.onOptionsItemSelected, whose default returns false.
     */
    private final Toolbar.OnMenuItemClickListener close_clickListener = item -> {
        if(item.getItemId() == R.id.close_item_1) {
            return controller.navigateUp();
        }

        return super.onOptionsItemSelected(item);
    };

    // 找到所有元件
    private void findView(View view) {
        toolbarSettings = view.findViewById(R.id.toolbar_settings);
        swSettingNotify = view.findViewById(R.id.sw_setting_notify);
        swSettingPasswdLock = view.findViewById(R.id.sw_setting_passwd_lock);
        imgAboutHicare = view.findViewById(R.id.img_about_hicare);
        imgAboutHisecure = view.findViewById(R.id.img_about_hisecure);
        imgAboutOtm = view.findViewById(R.id.img_about_otm);
        imgAboutHicareMobile = view.findViewById(R.id.img_about_hicare_m);
        imgAboutHisecureMobile = view.findViewById(R.id.img_about_hisecure_m);
        txtOtherItem1 = view.findViewById(R.id.txt_other_item_1);
        txtOtherItem2 = view.findViewById(R.id.txt_other_item_2);
        txtOtherItem3 = view.findViewById(R.id.txt_other_item_3);
        txtOtherItem4 = view.findViewById(R.id.txt_other_item_4);
        txtAppVersion = view.findViewById(R.id.txt_app_version);

        controller = Navigation.findNavController(view);
    }

    // 連結到網頁
    private void goToWeb(String url) {
        // Implicit view intent: the system picks a browser or other handler that matches the URL's
        // scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    // 通知開關
    private final CompoundButton.OnCheckedChangeListener notify_changeListener = (buttonView, isChecked) -> {
        // Any change, on or off, only opens the system page where the user edits the permission;
        // the switch value itself is never saved, and onResume resets it to the real state when
        // the user comes back.
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0 以上跳转
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, view.getContext().getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // android 6.0至8.0跳转
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // From API 23 to 25 the package and uid go in as plain string extras, instead of
                // the EXTRA_APP_PACKAGE constant used from API 26.
                intent.putExtra("app_package", view.getContext().getPackageName());
                intent.putExtra("app_uid", view.getContext().getApplicationInfo().uid);
            } else {
                // 6.0 以下跳转
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Before API 23 this branch opens the app's details page through a package: URI
                // instead of a notification page.
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + view.getContext().getPackageName()));
            }
            // Failures such as no activity matching the intent are swallowed, and the switch is
            // left in its toggled position.
            startActivity(intent);
        } catch (Exception exception) {
            // do nothing
        }
    };

    private final CompoundButton.OnCheckedChangeListener passwd_lock_changeListener = (buttonView, isChecked) -> {
        if(isChecked) {
            // The flag is set to true before the lock screen is checked, so it is stored as on
            // even when the user is then sent to set up a lock; onResume clears it if they return
            // without one.
            shpEdit.putBoolean("passwdLock", true);

            if(!keyguardManager.isKeyguardSecure()) {
                try {
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // android 8.0 以上跳转
                        intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, view.getContext().getPackageName());
                    } else {
                        // 8.0 以下跳转
                        intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                        intent.putExtra("app_package", view.getContext().getPackageName());
                        intent.putExtra("app_uid", view.getContext().getApplicationInfo().uid);
                    }
                    startActivity(intent);
                } catch (Exception exception) {
                    // do nothing
                }
            }
        } else {
            shpEdit.putBoolean("passwdLock", false);
        }

        // A single apply covers either branch, so every toggle is persisted.
        shpEdit.apply();
    };

    // 關於 HiNet hiCare
    private final View.OnClickListener about_hinet_hicare_clickListener = view -> {
        goToWeb(getString(R.string.settings_about_url_hicare));
    };

    // 關於 HiNet hiSecure
    private final View.OnClickListener about_hinet_hisecure_clickListener = view -> {
        goToWeb(getString(R.string.settings_about_url_hisecure));
    };

    // 關於 HiNet OTM
    private final View.OnClickListener about_hinet_otm_clickListener = view -> {
        goToWeb(getString(R.string.settings_about_url_otm));
    };

    // 關於行動 hiCare
    private final View.OnClickListener about_mobile_hicare_clickListener = view -> {
        goToWeb(getString(R.string.settings_about_url_hicare_mobile));
    };

    // 關於行動 hiSecure
    private final View.OnClickListener about_mobile_hisecure_clickListener = view -> {
        goToWeb(getString(R.string.settings_about_url_hisecure_mobile));
    };

    // 其他項目一
    private final View.OnClickListener other_item1_clickListener = view -> {
        Bundle bundle = new Bundle();
        // A closeFlag of true makes the tutorial show its close toolbar, so the user can navigate
        // back here.
        bundle.putBoolean("closeFlag", true);
        controller.navigate(R.id.action_settingsFragment_to_tutorialFragment, bundle);
    };

    // 其他項目二
    private final View.OnClickListener other_item2_clickListener = view -> {
        goToWeb(getString(R.string.settings_info_url_2));
    };

    // 其他項目三
    private final View.OnClickListener other_item3_clickListener = view -> {
        goToWeb(getString(R.string.settings_info_url_3));
    };

    // 其他項目四
    private final View.OnClickListener other_item4_clickListener = view -> {
        goToWeb(getString(R.string.settings_info_url_4));
    };

    private String checkVersion() throws PackageManager.NameNotFoundException {
        return view.getContext().getPackageManager().getPackageInfo(view.getContext().getPackageName(), 0).versionName;
    }

    // 檢查通知權限是否開啟
    private boolean checkNotifySetting() {
        // Reads the live system permission, so the result follows any change the user made in
        // system settings.
        return notifyManager.areNotificationsEnabled();
    }

    // 檢查安全性設置是否開啟
    private boolean checkSecuritySetting() {
        // True only when the device has a secure lock screen; this decides whether the lock switch
        // may stay on.
        return keyguardManager.isKeyguardSecure();
    }

    @Override
    public void onResume() {
        // Also runs right after onActivityCreated on first display, and again when the user
        // returns from the system pages opened by the listeners, so both switches re-sync here.
        super.onResume();

        // 通知開關
        // 先拿掉 ChangeListener 再塞資料，避免判定不準確（點擊事件）
        swSettingNotify.setOnCheckedChangeListener(null);
        swSettingNotify.setChecked(checkNotifySetting());
        swSettingNotify.setOnCheckedChangeListener(notify_changeListener);

        // 密碼鎖開關
        // 從系統設定回到 APP 時，若未設定安全性，則將開關關閉
        if(!checkSecuritySetting()) {
            // The listener is attached at this point, so a change from on to off fires it and
            // stores passwdLock as false; if the switch is already off, no change event fires and
            // nothing is written. Example: the user turns the lock on, security settings open, the
            // user backs out without setting a lock, and onResume unchecks the switch so the flag
            // returns to false.
            swSettingPasswdLock.setChecked(false);
        }
    }
}
