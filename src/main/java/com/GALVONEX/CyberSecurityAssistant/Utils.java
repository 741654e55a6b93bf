/*
 * Static helpers shared across the app: process-wide flags and identifiers kept in static fields,
 * formatting of server date, time and code strings into display text, and Volley wrappers for the
 * service and backend APIs. The three service calls (apiServiceGet, apiServicePost,
 * checkSubscribe) share one recovery path. A 401 whose body message is "Unauthenticated." makes
 * refreshToken fetch and store new tokens through ServiceViewModel and the product's view model,
 * and the original call is then reissued with the new access token. setOwner must run before
 * refreshToken, handleOnUnsubscription or handleOnFailure, and setFirebaseAnalytics must run
 * before either analytics helper. The failure handlers return a two-element title/message array
 * whose shape matches what showDialog takes.
 */
package com.GALVONEX.CyberSecurityAssistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.NavController;

import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.http.VolleySingleton;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetHisecureViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHicareViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.MobileHisecureViewModel;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.ServiceViewModel;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Starts null and stays null until its setter runs, so callers of the getter must handle null
     * as well as true and false.
     */
    private static Boolean hasHackKeeper;
    private static Boolean hasAntiSex;
    private static Boolean hasTimeControl;
    /**
     * Starts true once per process; getShowAd clears it on the first allowed call, so at most one
     * ad is shown per app launch.
     */
    private static Boolean showAdTag = true;
    private static String DeviceId;
    private static String FCMToken;
    /**
     * Set to true by refreshToken each time new tokens are stored; other code reads it through
     * getIsSyncRecordMember.
     */
    private static Boolean isSyncRecordMember = false;
    private static ReviewManager reviewManager;
    /**
     * Holds the ReviewInfo from the last successful requestReviewFlow and is passed straight into
     * launchReviewFlow.
     */
    private static ReviewInfo reviewInfo = null;
    /**
     * Every ViewModelProvider built in this class uses this owner, so it has to be set through
     * setOwner before any token refresh or service deletion runs.
     */
    private static ViewModelStoreOwner viewModelStoreOwner;

    private static FirebaseAnalytics firebaseAnalytics;

    public static void setOwner(ViewModelStoreOwner owner) {
        viewModelStoreOwner = owner;
    }

    public static String getDeviceId() {
        return DeviceId;
    }

    public static void setDeviceId(String id) {
        DeviceId = id;
    }

    public static String getFCMToken() {
        return FCMToken;
    }

    public static void setFCMToken(String token) {
        FCMToken = token;
    }

    public static Boolean getHasAntiSex() {
        return hasAntiSex;
    }

    public static void setHasAntiSex(Boolean value) {
        hasAntiSex = value;
    }

    public static Boolean getHasHackKeeper() {
        return hasHackKeeper;
    }

    public static void setHasHackKeeper(Boolean value) {
        hasHackKeeper = value;
    }

    public static Boolean getHasTimeControl() {
        return hasTimeControl;
    }

    public static void setHasTimeControl(Boolean value) {
        hasTimeControl = value;
    }

    public static Boolean getIsSyncRecordMember() {
        return isSyncRecordMember;
    }

    public static void setIsSyncRecordMember(Boolean value) {
        isSyncRecordMember = value;
    }

    public static void setFirebaseAnalytics(FirebaseAnalytics analytics) {
        firebaseAnalytics = analytics;
    }

    /**
     * Logs a SCREEN_VIEW event carrying the given class and name. firebaseAnalytics starts null,
     * so setFirebaseAnalytics must have been called first.
     */
    public static void setGaScreenView(String _class, String _name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, _class);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, _name);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void setGaEvent(String _event) {
        // Logs a bare event name with no parameter bundle.
        firebaseAnalytics.logEvent(_event, null);
    }

    public static String getIPAddress() {
        Context context = MyApplication.getAppContext().getApplicationContext();

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // When several interfaces carry a qualifying address, the order of this
                    // enumeration decides which one is returned.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()&& inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {}
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                @SuppressLint("WifiManagerLeak")
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                @SuppressLint("MissingPermission")
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo packs the IPv4 address into an int with the first octet in the lowest
                // byte; intIP2StringIP turns it back into dotted form.
                int ipAddress = wifiInfo.getIpAddress();
                return intIP2StringIP(ipAddress);
            }
        }
        return "0.0.0.0";
    }

    public static void hideIme(View v) {
        Context context = MyApplication.getAppContext().getApplicationContext();
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to be hidden.
        inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Every key in this class lives in this one file.
     */
    public static SharedPreferences getSharedPreferences() {
        return MyApplication.getAppContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
    }

    public static String getFirstOpenTime() {
        // Returns the empty string when the key has never been written.
        return getSharedPreferences().getString("firstOpenTime", "");
    }

    public static String getUserGuideTime() {
        return getSharedPreferences().getString("userGuideTime", "");
    }

    /**
     * Returns false whenever the stored "adTime" equals today's yyyyMMdd string. Otherwise only
     * the first call in the process returns true, because showAdTag is cleared on that call and is
     * never set back to true here.
     */
    public static Boolean getShowAd() {
        String time = getSharedPreferences().getString("adTime", "");

        // getDate(0, true) yields today in yyyyMMdd, so "adTime" has to be stored in that same
        // format for this comparison to ever match.
        if (time.equals(getDate(0, true))) {
            return false;
        } else {
            if (showAdTag) {
                showAdTag = false;
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getNow() {
        // Formats the current moment in the device's default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * _daysAgo counts days back from now, so a negative value moves forward. isTransform gives
     * yyyyMMdd, otherwise the Date.toString() form.
     */
    public static String getDate(int _daysAgo, boolean isTransform) {
        long curTime = System.currentTimeMillis();
        // The cast to long before multiplying keeps large offsets from overflowing int. For
        // example, 30 days is 2,592,000,000 ms, which is above the int maximum of 2,147,483,647.
        curTime -= (long) _daysAgo * 24 * 60 * 60 * 1000;
        Date date = new Date(curTime);
        if (isTransform) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            return df.format(date);
        } else {
            return String.valueOf(date);
        }
    }

    public static void setReviewFlow(Activity activity) {
        // The flag is written only after a launched flow completes. If requestReviewFlow fails,
        // the flag stays false and the next call tries again.
        if (!getSharedPreferences().getBoolean("setReviewFlow", false)) {
            getReviewInfo(activity);
        }
    }

    private static void getReviewInfo(Activity activity) {
        // A new ReviewManager is created on each call from the application context; only
        // launchReviewFlow needs the Activity.
        reviewManager = ReviewManagerFactory.create(MyApplication.getAppContext().getApplicationContext());

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(result1 -> {
            if (result1.isSuccessful()) {
                // We got the ReviewInfo object
                reviewInfo = result1.getResult();

                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(result2 -> {
                    // Mark the review flow as done, whatever its result
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putBoolean("setReviewFlow", true);
                    editor.apply();
                });
            }
        });
    }

    /**
     * A positive count becomes bold coloured digits followed by a fixed label. Zero or a negative
     * count becomes a fixed grey message with no number.
     */
    public static Spanned formatCount(int count) {
        String str;
        if (count > 0) {
            str = "<b><font color=\"#438AD1\">" + count + "</font></b> 筆記錄";
        } else {
            str = "<font color=\"#C5C5C5\">無攔阻記錄</font>";
        }
        return Html.fromHtml(str);
    }

    public static String transformDate(String _date) {
        // Expects at least eight characters in yyyyMMdd order. For example, "12345678" becomes
        // "1234/56/78". A shorter string throws StringIndexOutOfBoundsException.
        return _date.substring(0, 4) + "/" + _date.substring(4, 6) + "/" + _date.substring(6, 8);
    }

    public static String transformDateTime(String _date_time) {
        // Expects a 14-character yyyyMMddHHmmss string. For example, "12345678901234" becomes
        // "1234/56/78 90:12:34".
        return transformDate(_date_time) + " " + transformTime(_date_time);
    }

    private static String transformTime(String _date_time) {
        // Reads characters 8 to 13, the HHmmss part of a yyyyMMddHHmmss string, and inserts
        // colons.
        return _date_time.substring(8, 10) + ":" + _date_time.substring(10, 12) + ":" + _date_time.substring(12, 14);
    }


    public static String transformDateTime(String _date_time, String _count_time) {
        // The date comes from the first eight characters of _date_time and the time comes from the
        // separate six-character HHmmss string _count_time.
        return transformDate(_date_time) + " " + transformCountTime(_count_time);
    }

    private static String transformCountTime(String _count_time) {
        return _count_time.substring(0, 2) + ":" + _count_time.substring(2, 4) + ":" + _count_time.substring(4, 6);
    }

    public static List<String> transformQueryDateTime(String _query_date_time) {
        // Splits a 14-character yyyyMMddHHmmss string into its 8-character date part and
        // 6-character time part. The returned list is fixed-size, so add and remove throw.
        return Arrays.asList(_query_date_time.substring(0, 8), _query_date_time.substring(8, 14));
    }

    /**
     * Maps the category codes N, A, B and P to fixed labels; any other code is returned unchanged.
     * _allow_time is read only for "P", where it is appended as a duration. A null _category
     * throws NullPointerException because switching on a null String does.
     */
    public static String transformCategory(String _category, String _allow_time) {
        String str = _category;
        switch (_category) {
            case "N":
                str = "基本設定";
                break;
            case "A":
                str = "立即限制";
                break;
            case "B":
                str = "立即開放";
                break;
            case "P":
                String _title = "家長模式";
                // The whole-hour values 60, 120, 180 and 240 get an hour label; any other value is
                // shown as raw minutes. For example, "90" appends " - 90" followed by the minutes
                // unit.
                switch (_allow_time) {
                    case "60":
                        _title += " - 1小時";
                        break;
                    case "120":
                        _title += " - 2小時";
                        break;
                    case "180":
                        _title += " - 3小時";
                        break;
                    case "240":
                        _title += " - 4小時";
                        break;
                    default:
                        _title += " - " + _allow_time + "分鐘";
                        break;
                }
                str = _title;
                break;
        }
        return str;
    }

    /**
     * Maps platform and channel codes to display labels. Unknown codes pass through unchanged, and
     * the match is case-sensitive, so "APP" would not match "app".
     */
    public static String transformDevice(String _platform) {
        String str = _platform;
        switch (_platform) {
            case "P":
                str = "電腦";
                break;
            case "M":
                str = "行動裝置";
                break;
            case "app":
                str = "APP";
                break;
            case "web":
                str = "網頁";
                break;
            case "eai":
                str = "電話語音";
                break;
            case "cas":
                str = "客服設定";
                break;
        }
        return str;
    }

    /**
     * Uses the same hour mapping as the "P" branch of transformCategory, but with a space before
     * the unit and no title prefix.
     */
    public static String transformAllowTime(String _allow_time) {
        String str;
        switch (_allow_time) {
            case "60":
                str = "1 小時";
                break;
            case "120":
                str = "2 小時";
                break;
            case "180":
                str = "3 小時";
                break;
            case "240":
                str = "4 小時";
                break;
            default:
                str = _allow_time + " 分鐘";
                break;
        }
        return str;
    }

    /**
     * Returns a map holding "allowTime" (String) and "minutesLeft" (Integer). The start is parsed
     * from yyyyMMddHHmmss and the allowed minutes are added to it. The remaining time is then
     * measured from now and truncated toward zero. For example, allow "60" with a start 75 minutes
     * ago gives an end 15 minutes ago, so minutesLeft is -15. A malformed start throws
     * ParseException and a non-numeric allow time throws NumberFormatException.
     */
    public static Map<String, Object> calcAllowTime(String _start_time, String _allow_time) throws ParseException {
        Map<String, Object> map = new HashMap<>();
        Integer minutesLeft = 0;

        if (!_start_time.equals("")) {
            // Rebuilds the compact timestamp as "yyyy-MM-dd HH:mm:ss" so that it matches the
            // formatter pattern below.
            String _start_date_time = _start_time.substring(0, 4) + "-" + _start_time.substring(4, 6) + "-"
                    + _start_time.substring(6, 8) + " " + transformTime(_start_time);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startTime = formatter.parse(_start_date_time);
            Date endTime = new Date(startTime.getTime() + (Integer.parseInt(_allow_time) * 60 * 1000));

            Date curTime = new Date(System.currentTimeMillis());
            minutesLeft = (int) ((endTime.getTime() - curTime.getTime()) / 60000);
        } else {
            // An empty start means there is no active period: the map reports allowTime "0" and
            // minutesLeft 0.
            _allow_time = "0";
        }

        map.put("allowTime", _allow_time);
        map.put("minutesLeft", minutesLeft);
        return map;
    }

    public static Spanned formatCountdown(Integer time) {
        // Splits a minute count into hours and minutes; for example, 135 shows 2 and 15. Java
        // integer division truncates, so -15 shows 0 and -15. A null time throws on unboxing.
        String str = "<big><big><big><big><big><b><font color=\"#438AD1\">" + time / 60 + "</font></b></big></big></big></big></big> 小時 " +
                "<big><big><big><big><big><b><font color=\"#438AD1\">" + time % 60 + "</font></b></big></big></big></big></big> 分鐘";
        return Html.fromHtml(str);
    }

    /**
     * Reads a pending navigation request from MyApplication.actionGoTo, keyed by "type" and "to".
     * Type 0 navigates straight to "to". Types 1 and 2 open the notice screen and leave the map
     * untouched. Type 3 opens the add-service screen and then navigates to "to". A missing "type"
     * unboxes null and throws NullPointerException, which is caught, so an empty map does nothing.
     */
    public static void actionGoTo(NavController controller) {
        try {
            if (MyApplication.actionGoTo.get("type") == 0) {
                int to = MyApplication.actionGoTo.get("to");
                // The map is cleared before navigating, so the same request is not replayed by a
                // later call.
                MyApplication.actionGoTo.clear();
                controller.navigate(to);
            } else if (MyApplication.actionGoTo.get("type") == 1 ||
                    MyApplication.actionGoTo.get("type") == 2) {
                controller.navigate(R.id.action_mainFragment_to_noticeMainFragment);
            } else if (MyApplication.actionGoTo.get("type") == 3) {
                controller.navigate(R.id.action_mainFragment_to_addServiceFragment);
                // "to" is read after the first navigate and must still be present, because the map
                // is cleared only after this read.
                int to = MyApplication.actionGoTo.get("to");
                MyApplication.actionGoTo.clear();
                controller.navigate(to);
            }
        } catch (NullPointerException ignore) {

        }
    }

    /**
     * Sends the params map as a JSON body in a POST to API_SERVICE_URL plus _url, with Accept,
     * Content-Type and bearer headers. The success listener hands the body to _callback unchanged.
     * On a 401 "Unauthenticated." reply the token is refreshed and this method runs again with the
     * same _callback, so the caller only sees the final outcome.
     */
    public static void apiServiceGet(String _product, String _url, Map<String, Object> params, String _account, String _access_token, ServiceCallback _callback) {
        String URL = BuildConfig.API_SERVICE_URL + _url;
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                response -> {
                    _callback.onSuccess(response);
                },
                error -> {
                    NetworkResponse networkResponse = error.networkResponse;
                    // A null networkResponse (no reply at all, such as a timeout or no connection)
                    // goes straight to onFailure(null) below.
                    if (networkResponse != null && networkResponse .data != null) {
                        String jsonError = new String(networkResponse .data);
                        String code = "";
                        try {
                            JSONObject errorJson = new JSONObject(jsonError);
                            // Stays "" if the body is not JSON or has no "message" field, and that
                            // case then counts as a plain failure.
                            code = errorJson.get("message").toString();
                        } catch (JSONException e) {
                        }

                        if (networkResponse.statusCode == 401 && code.equals("Unauthenticated.")) {
                            // Refresh the access token, then retry the request with the new one
                            refreshToken(_product, _account, new ServiceCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    try {
                                        // The refresh reply carries the new token under
                                        // data.access_token; refreshToken has already stored it
                                        // before this callback runs.
                                        String newAccessToken = response.getJSONObject("data").get("access_token").toString();
                                        apiServiceGet(_product, _url, params, _account, newAccessToken, _callback);
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(NetworkResponse networkResponse) {
                                    // A failed refresh is reported through the original callback,
                                    // with the refresh call's networkResponse rather than the 401
                                    // from the first request.
                                    _callback.onFailure(networkResponse);
                                }
                            });
                        } else {
                            _callback.onFailure(networkResponse);
                        }
                    } else {
                        _callback.onFailure(networkResponse);
                    }
                }

        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + _access_token);
                return headers;
            }
        };

        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Works like apiServiceGet, including the refresh-and-retry path, but sends no headers at all
     * when _access_token is empty. _access_token must not be null, because getHeaders calls equals
     * on it.
     */
    public static void apiServicePost(String _product, String _url, Map<String, Object> params, String _account, String _access_token, ServiceCallback _callback) {
        String URL = BuildConfig.API_SERVICE_URL + _url;
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                response -> {
                    _callback.onSuccess(response);
                },
                error -> {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse .data != null) {
                        String jsonError = new String(networkResponse .data);

                        String code = "";
                        try {
                            JSONObject errorJson = new JSONObject(jsonError);
                            code = errorJson.get("message").toString();
                        } catch (JSONException e) {
                        }

                        if (networkResponse.statusCode == 401 && code.equals("Unauthenticated.")) {
                            // Refresh the access token, then retry the request with the new one
                            refreshToken(_product, _account, new ServiceCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    try {
                                        String newAccessToken = response.getJSONObject("data").get("access_token").toString();
                                        apiServicePost(_product, _url, params, _account, newAccessToken, _callback);
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(NetworkResponse networkResponse) {
                                    _callback.onFailure(networkResponse);
                                }
                            });
                        } else {
                            _callback.onFailure(networkResponse);
                        }
                    } else {
                        _callback.onFailure(networkResponse);
                    }
                }

        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // With an empty token the map comes back empty. JsonObjectRequest still supplies
                // its own JSON body content type.
                if (!_access_token.equals("")) {
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", "Bearer " + _access_token);
                }
                return headers;
            }
        };

        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Checks a subscription. Mobile products send the account as "mobile" and HiNet-style products
     * send it as "hn", with the endpoint taken from the product's string resource. For an unknown
     * _product the body is empty and the request goes to the bare API_SERVICE_URL. Outcomes reach
     * SubscribeCallback: subscribed, not subscribed, or failure.
     */
    public static void checkSubscribe(String _product, String _account, String _access_token, SubscribeCallback _callback) {
        Context context = MyApplication.getAppContext();
        Map<String, Object> map = new HashMap<>();
        String URL = "";

        switch (_product) {
            case "MobileHisecure": {
                map.put("mobile", _account);
                URL = context.getString(R.string.urlMobileHisecureSubscribe);
                break;
            }
            case "MobileHicare": {
                map.put("mobile", _account);
                URL = context.getString(R.string.urlMobileHicareSubscribe);
                break;
            }
            case "HinetHisecure": {
                map.put("hn", _account);
                URL = context.getString(R.string.urlHinetHisecureSubscribe);
                break;
            }
            case "HinetOtm": {
                map.put("hn", _account);
                URL = context.getString(R.string.urlHinetOtmSubscribe);
                break;
            }
            case "HinetHicare": {
                map.put("hn", _account);
                URL = context.getString(R.string.urlHinetHicareSubscribe);
                break;
            }
        }

        String REQUEST_URL = BuildConfig.API_SERVICE_URL + URL;
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, REQUEST_URL, jsonObject,
                response -> {
                    try {
                        // Boolean.parseBoolean of toString() accepts a JSON true or the string
                        // "true", in any letter case, and treats everything else as false. If
                        // "success" or "result" is missing, the JSONException is caught and no
                        // callback is invoked.
                        if (Boolean.parseBoolean(response.get("success").toString())) {
                            if (Boolean.parseBoolean(response.get("result").toString())) {
                                _callback.onSuccess(response);
                            } else {
                                _callback.onUnsubscription(response);
                            }
                        } else {
                            // An unsuccessful query is reported as unsubscription rather than
                            // failure, so the caller's onUnsubscription handler has to tell the
                            // two cases apart by the body.
                            _callback.onUnsubscription(response);
                        }
                    } catch (JSONException e) {
                    }
                }, error -> {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse .data != null) {
                String jsonError = new String(networkResponse .data);

                String code = "";
                try {
                    JSONObject errorJson = new JSONObject(jsonError);
                    code = errorJson.get("message").toString();
                } catch (JSONException e) {
                }

                // Refresh the access token, then reissue the check with the new one
                if (networkResponse.statusCode == 401 && code.equals("Unauthenticated.")) {
                    refreshToken(_product, _account, new ServiceCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                String newAccessToken = response.getJSONObject("data").get("access_token").toString();
                                checkSubscribe(_product, _account, newAccessToken, _callback);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onFailure(NetworkResponse networkResponse) {
                            _callback.onFailure(networkResponse);
                        }
                    });
                } else {
                    _callback.onFailure(networkResponse);
                }
            } else {
                _callback.onFailure(networkResponse);
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + _access_token);

                return headers;
            }
        };

        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Looks up the stored service row for the product and account, then posts its account and
     * refresh token to the product's refresh endpoint. On success it writes the new tokens and a
     * masked account to the database through updateTokenServices. It also copies the tokens into
     * the matching product view model and finally passes the raw response to _callback.
     */
    private static void refreshToken(String _product, String _account, ServiceCallback _callback) {
        final ServiceViewModel mServiceViewModel = new ViewModelProvider(viewModelStoreOwner).get(ServiceViewModel.class);
        // The list must be non-empty, because the first element is read without a check; an empty
        // result throws IndexOutOfBoundsException.
        List<Service> myService = mServiceViewModel.getService(_product, _account);

        String storedAccount = myService.get(0).getAccount();
        Context context = MyApplication.getAppContext();
        Map<String, Object> map = new HashMap<>();
        String URL = "";

        // Masked forms of the account
        String hn_account = "HN" + storedAccount.substring(0, 2) + "****" + storedAccount.substring(storedAccount.length() - 2);
        String mobile_account = "09******" + storedAccount.substring(storedAccount.length() - 2);
        String account = "";

        switch (_product) {
            case "MobileHisecure": {
                map.put("mobile", storedAccount);
                URL = context.getString(R.string.urlMobileHisecureRefreshToken);
                account = mobile_account;
                break;
            }
            case "MobileHicare": {
                map.put("mobile", storedAccount);
                URL = context.getString(R.string.urlMobileHicareRefreshToken);
                account = mobile_account;
                break;
            }
            case "HinetHisecure": {
                map.put("hn", storedAccount);
                URL = context.getString(R.string.urlHinetHisecureRefreshToken);
                account = hn_account;
                break;
            }
            case "HinetOtm": {
                map.put("hn", storedAccount);
                URL = context.getString(R.string.urlHinetOtmRefreshToken);
                account = hn_account;
                break;
            }
            case "HinetHicare": {
                map.put("hn", storedAccount);
                URL = context.getString(R.string.urlHinetHicareRefreshToken);
                account = hn_account;
                break;
            }
        }

        // The refresh token is the only credential in the body; getHeaders below sends no
        // Authorization header.
        map.put("refresh_token", myService.get(0).getRefreshToken());
        String REQUEST_URL = BuildConfig.API_SERVICE_URL + URL;

        String finalAccount = account;

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, REQUEST_URL, jsonObject,
                response -> {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // The element order (product, account, access token, refresh token, masked
                        // account, utag) is what updateTokenServices receives. A missing "utag" or
                        // token field throws JSONException, which skips both the update and the
                        // callback.
                        String[] updateService = {myService.get(0).getProduct(), myService.get(0).getAccount(), data.get("access_token").toString(), data.get("refresh_token").toString(), finalAccount, response.get("utag").toString()};
                        mServiceViewModel.updateTokenServices(updateService);
                        setIsSyncRecordMember(true);

                        // Screens holding one of these view models pick up the new tokens without
                        // reloading from the database. An unknown product updates no view model
                        // but still reaches onSuccess.
                        switch (_product) {
                            case "HinetHicare": {
                                HinetHicareViewModel viewModel = new ViewModelProvider(viewModelStoreOwner).get(HinetHicareViewModel.class);
                                viewModel.setAccessToken(data.get("access_token").toString());
                                viewModel.setRefreshToken(data.get("refresh_token").toString());
                                break;
                            }
                            case "MobileHicare": {
                                MobileHicareViewModel viewModel = new ViewModelProvider(viewModelStoreOwner).get(MobileHicareViewModel.class);
                                viewModel.setAccessToken(data.get("access_token").toString());
                                viewModel.setRefreshToken(data.get("refresh_token").toString());
                                break;
                            }
                            case "HinetHisecure": {
                                HinetHisecureViewModel viewModel = new ViewModelProvider(viewModelStoreOwner).get(HinetHisecureViewModel.class);
                                viewModel.setAccessToken(data.get("access_token").toString());
                                viewModel.setRefreshToken(data.get("refresh_token").toString());
                                break;
                            }
                            case "MobileHisecure": {
                                MobileHisecureViewModel viewModel = new ViewModelProvider(viewModelStoreOwner).get(MobileHisecureViewModel.class);
                                viewModel.setAccessToken(data.get("access_token").toString());
                                viewModel.setRefreshToken(data.get("refresh_token").toString());
                                break;
                            }
                            case "HinetOtm": {
                                HinetOtmViewModel viewModel = new ViewModelProvider(viewModelStoreOwner).get(HinetOtmViewModel.class);
                                viewModel.setAccessToken(data.get("access_token").toString());
                                viewModel.setRefreshToken(data.get("refresh_token").toString());
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                        _callback.onSuccess(response);
                    } catch (JSONException e) {
                    }
                }, error -> {
            // Refresh errors are passed on with no message parsing and no retry, so a 401 here
            // cannot loop back into another refresh.
            _callback.onFailure(error.networkResponse);
        })

        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public static void apiBackendGet(String _url, String _params, BackendCallback _callback) {
        // The URL is plain concatenation, so _params must already be a query string in its final,
        // encoded form, for example starting with "?".
        String URL = BuildConfig.API_BACKEND_URL + _url + _params;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                response -> {
                    // 在這裡處理API回應
                    _callback.onSuccess(response);
                },
                error -> {
                    // 在這裡處理錯誤
                    _callback.onFailure(error.networkResponse);
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body as UTF-8 whatever charset the response headers declare, while
                // keeping the cache headers for Volley's cache.
                String utf8String = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        VolleySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Fire-and-forget POST: both listeners are null, so the response and any error are dropped and
     * the caller gets no result.
     */
    public static void apiBackendPost(String _url, Map<String, Object> _params) {
        String URL = BuildConfig.API_BACKEND_URL + _url;
        JSONObject jsonObject = new JSONObject(_params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                null,
                null
        )
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        VolleySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Builds the message for an unsubscribed reply and deletes the local service row for the
     * product and account. A successful reply with any other message leaves the text empty. If
     * "success" or "message" is missing, the JSONException skips the deletion and the text stays
     * empty. The first row found must exist, or get(0) throws.
     */
    public static String[] handleOnUnsubscription(JSONObject response, String _product, String _account) {
        Context context = MyApplication.getAppContext();
        String[] dialogText = new String[2];
        String toast = "";

        try {
            if (Boolean.parseBoolean(response.get("success").toString())) {
                if (response.get("message").toString().equals("Query Successful.")) {
                    toast = context.getString(R.string.error_content_subscription_invalid);
                } else if (response.get("message").toString().equals("Password Modified.")) {
                    toast = context.getString(R.string.error_content_passwd_modified);
                }
            } else {
                toast = context.getString(R.string.error_other);
            }

            // delete service
            final ServiceViewModel mServiceViewModel = new ViewModelProvider(viewModelStoreOwner).get(ServiceViewModel.class);
            List<Service> myService = mServiceViewModel.getService(_product, _account);
            mServiceViewModel.deleteServices(myService.get(0).getId());
        } catch (JSONException ignore) {

        }

        // Index 0 is the title and stays empty here, so showDialog shows the message without a
        // title.
        dialogText[0] = "";
        dialogText[1] = toast;

        return dialogText;
    }

    /**
     * Picks a login error message. A null response means no reply, so a network error is shown. A
     * response with no body leaves the text empty. For either Hisecure product any JSON error
     * shows the same invalid-login message. For other products a "subscription invalid" message
     * gets its own text and everything else is an input error. A body that is not JSON or lacks
     * "message" shows the status code, for example "err-500".
     */
    public static String[] handleOnLoginFailure(NetworkResponse networkResponse, String _product) {
        Context context = MyApplication.getAppContext();
        String[] dialogText = new String[2];
        String toast = "";

        if (networkResponse != null) {
            if (networkResponse.data != null) {
                String jsonError = new String(networkResponse.data);
                String code = "";
                try {
                    JSONObject jsonObject = new JSONObject(jsonError);
                    code = jsonObject.get("message").toString();

                    switch (_product) {
                        case "HinetHisecure":
                        case "MobileHisecure":
                            toast = context.getString(R.string.error_login_invalid);
                            break;
                        default:
                            if (code.equals("subscription invalid")) {
                                toast = context.getString(R.string.error_login_unsubscription);
                            } else {
                                toast = context.getString(R.string.error_login_input);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    toast = context.getString(R.string.error_api_other, "err-" + networkResponse.statusCode);
                }
            }
        } else {
            toast = context.getString(R.string.error_content_network_error);
        }

        dialogText[0] = "";
        dialogText[1] = toast;

        return dialogText;
    }

    /**
     * Picks a general API error message. "The refresh token is invalid." also deletes the local
     * service row, so the account has to be added again. Any other message text is placed into the
     * generic error string as is. A null response and a non-JSON body are handled as in
     * handleOnLoginFailure.
     */
    public static String[] handleOnFailure(NetworkResponse networkResponse, String _product, String _account) {
        Context context = MyApplication.getAppContext();
        String[] dialogText = new String[2];
        String toast = "";

        if (networkResponse != null) {
            if (networkResponse.data != null) {
                String jsonError = new String(networkResponse.data);
                String code = "";

                try {
                    JSONObject jsonObject = new JSONObject(jsonError);
                    code = jsonObject.get("message").toString();

                    switch (code) {
                        case "The refresh token is invalid.":
                            toast = context.getString(R.string.error_content_refresh_token_invalid);
                            // delete service
                            final ServiceViewModel mServiceViewModel = new ViewModelProvider(viewModelStoreOwner).get(ServiceViewModel.class);
                            List<Service> myService = mServiceViewModel.getService(_product, _account);
                            mServiceViewModel.deleteServices(myService.get(0).getId());
                            break;
                        default:
                            toast = context.getString(R.string.error_api_other, code);
                            break;
                    }
                } catch (JSONException e) {
                    toast = context.getString(R.string.error_api_other, "err-" + networkResponse.statusCode);
                }
            }
        } else {
            toast = context.getString(R.string.error_content_network_error);
        }

        dialogText[0] = "";
        dialogText[1] = toast;

        return dialogText;
    }

    /**
     * Returns this app's own versionName from PackageManager; the checked exception is part of the
     * getPackageInfo signature.
     */
    public static String checkVersion() throws PackageManager.NameNotFoundException {
        Context context = MyApplication.getAppContext().getApplicationContext();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

        return info.versionName;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * Shows an alert with a single positive button bound to _do. Empty title or message strings
     * are left out, but null ones throw on equals. Since the dialog is not cancelable, back and
     * outside taps do nothing and the user must press the button.
     */
    public static void showDialog(Context context, String _title, String _msg, DialogInterface.OnClickListener _do) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        if (!_title.equals("")) mBuilder.setTitle(_title);
        if (!_msg.equals("")) mBuilder.setMessage(_msg);
        mBuilder.setPositiveButton("確定", _do);
        mBuilder.setCancelable(false);
        mBuilder.show();
    }

    /**
     * Receives the raw body text of a backend GET. onFailure can receive null when no response
     * arrived.
     */
    public interface BackendCallback {
        void onSuccess(String response);
        void onFailure(NetworkResponse networkResponse);
    }

    /**
     * onSuccess receives the parsed JSON body. onFailure receives the error's NetworkResponse,
     * which is null when there was no reply.
     */
    public interface ServiceCallback {
        void onSuccess(JSONObject response);
        void onFailure(NetworkResponse networkResponse);
    }

    /**
     * onUnsubscription covers both an unsuccessful query and a successful query whose "result" is
     * not true.
     */
    public interface SubscribeCallback {
        void onSuccess(JSONObject response);
        void onUnsubscription(JSONObject response);
        void onFailure(NetworkResponse networkResponse);
    }

    /**
     * Turns a boolean into one of two fixed display labels.
     */
    public static String transformBoolean(boolean _bool){
        String str = "";
        if (_bool){
            str = "是";
        } else {
            str = "否";
        }
        return str;
    }
}
