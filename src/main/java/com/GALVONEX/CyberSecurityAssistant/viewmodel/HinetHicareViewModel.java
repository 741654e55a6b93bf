/*
 * Holds one signed-in account's session and filter settings for a single service, and wraps that
 * service's HTTP endpoints through Utils. login stores the account, tag and tokens, saves the
 * service record through ServiceViewModel and posts the device's product list to a backend.
 * getBlockCategory loads the category switches and then chains into getParentQuery, which loads
 * the remaining time and publishes the mode flag. The report methods query a fixed day window and
 * publish their results through LiveData. saveSetting compares the current mode with the value
 * last loaded to choose which endpoints to post to, so the get and save methods need login or the
 * setters to have filled account and accessToken first.
 */
package com.GALVONEX.CyberSecurityAssistant.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HinetHicareViewModel extends AndroidViewModel {
    private boolean toReviewFlow = false;
    private final String urlRecordMember;
    private final String urlLogin;
    private final String urlQueryBlockCategory;
    private final String urlSetBlockCategory;
    private final String urlQueryTimeLeft;
    private final String urlSetTempAllow;
    private final String urlSetRestoreAllow;
    private final String urlAccountEditRecord;
    private final String urlBlockList;
    private final String urlBlockListDetail;
    /**
     * Passed to Utils.getDate as the start of every report window, with 0 as the end, so all three
     * report queries cover the same span.
     */
    private final int queryDays = 14;
    /**
     * Sent as the first argument of every Utils service call and stored as the service name in
     * login, so it keys both the requests and the local service record.
     */
    private final String product = "HinetHicare";
    private String utag;
    private String account;
    private String accountHidden;
    private String accessToken;
    private String refreshToken;
    /**
     * Minutes left, parsed from the "minutesLeft" entry that Utils.calcAllowTime returns in
     * getParentQuery.
     */
    private Integer parentTime;
    private String allowTime;
    private Boolean isParent;
    private Boolean isVideo;
    private Boolean isSocial;
    private Boolean isEshop;
    private Boolean isGame;
    private Boolean isSafe;
    /**
     * Snapshot of isParent taken when getParentQuery loads it; saveSetting compares isParent
     * against it to tell whether the user switched the mode.
     */
    private Boolean isOldParent;
    /**
     * Fixed order of the five report keys; the constructor attaches labels by index 0 to 4, so a
     * new key needs its own labels there. Arrays.asList gives a fixed-size list, so add or remove
     * throws.
     */
    private final List<String> blockListData = Arrays.asList("harm_total", "video_total", "social_total", "eshop_total", "game_total");
    /**
     * Localized display name for each report key, read from string resources.
     */
    private final Hashtable<String, String> blockType = new Hashtable<>();
    /**
     * Fixed labels per report key that, unlike blockType, do not depend on the device language.
     */
    private final Hashtable<String, String> blockGa = new Hashtable<>();
    /**
     * Category sent as "category" by getBlockListDetail, so it must be set before that call.
     */
    private String currentBlockType;
    private String currentBlockName;
    private String currentBlockGa;
    /**
     * Published by getParentQuery each time the mode is loaded from the server.
     */
    private final MutableLiveData<Boolean> isParentLiveData = new MutableLiveData<>();
    /**
     * Filled by getBlockList with one count per key of blockListData.
     */
    private final MutableLiveData<Hashtable<String, Integer>> reportTotalData = new MutableLiveData<>();
    private final MutableLiveData<List<Hashtable<String, String>>> reportBlockDetail = new MutableLiveData<>();
    private final MutableLiveData<List<Hashtable<String, String>>> reportParentModeData = new MutableLiveData<>();

    /**
     * Resolves every endpoint URL and report label once from application resources, so they stay
     * fixed for the life of the view model.
     */
    public HinetHicareViewModel(Application application) {
        super(application);
        urlRecordMember = application.getString(R.string.urlRecordMember);
        urlLogin = application.getString(R.string.urlHinetHicareLogin);
        urlQueryBlockCategory = application.getString(R.string.urlHinetHicareQueryBlockCategory);
        urlSetBlockCategory = application.getString(R.string.urlHinetHicareSetBlockCategory);
        urlQueryTimeLeft = application.getString(R.string.urlHinetHicareQueryTimeLeft);
        urlSetTempAllow = application.getString(R.string.urlHinetHicareSetTempAllow);
        urlSetRestoreAllow = application.getString(R.string.urlHinetHicareSetRestoreAllow);
        urlAccountEditRecord = application.getString(R.string.urlHinetHicareAccountEditRecord);
        urlBlockList = application.getString(R.string.urlHinetHicareBlockList);
        urlBlockListDetail = application.getString(R.string.urlHinetHicareBlockListDetail);
        blockType.put(blockListData.get(0), application.getString(R.string.hicare_share_report_block_type_1));
        blockType.put(blockListData.get(1), application.getString(R.string.hicare_share_report_block_type_2));
        blockType.put(blockListData.get(2), application.getString(R.string.hicare_share_report_block_type_3));
        blockType.put(blockListData.get(3), application.getString(R.string.hicare_share_report_block_type_4));
        blockType.put(blockListData.get(4), application.getString(R.string.hicare_share_report_block_type_5));
        blockGa.put(blockListData.get(0), "有害");
        blockGa.put(blockListData.get(1), "影音");
        blockGa.put(blockListData.get(2), "社群");
        blockGa.put(blockListData.get(3), "購物");
        blockGa.put(blockListData.get(4), "遊戲");
    }

    /**
     * onFailure may receive null; the methods here pass null when a reply arrived but could not be
     * parsed.
     */
    public interface VolleyCallback {
        void onSuccess(JSONObject result);

        void onFailure(NetworkResponse error);
    }

    /**
     * Reports only failures; the methods that take it deliver success through LiveData instead.
     */
    public interface ErrorCallback {
        void onFailure(NetworkResponse error);
    }

    public boolean isToReviewFlow() {
        return toReviewFlow;
    }

    public void setToReviewFlow(boolean toReviewFlow) {
        this.toReviewFlow = toReviewFlow;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Builds the masked form from the first and last two characters, e.g. "12345678" gives
     * "HN12****78". An account shorter than 2 characters makes substring throw; with 2 or 3
     * characters the two ends overlap, e.g. "abc" gives "HNab****bc".
     */
    public void setAccount(String account) {
        this.accountHidden = "HN" + account.substring(0, 2) + "****" + account.substring(account.length() - 2);
        this.account = account;
    }

    public String getAccountHidden() {
        return accountHidden;
    }

    public void setUtag(String utag) {
        this.utag = utag;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Integer getParentTime() {
        return parentTime;
    }

    public String getAllowTime() {
        return allowTime;
    }

    public void setAllowTime(String allowTime) {
        this.allowTime = allowTime;
    }

    public Boolean getParent() {
        return isParent;
    }

    public void setParent(Boolean parent) {
        isParent = parent;
    }

    public Boolean getVideo() {
        return isVideo;
    }

    public void setVideo(Boolean video) {
        isVideo = video;
    }

    public Boolean getSocial() {
        return isSocial;
    }

    public void setSocial(Boolean social) {
        isSocial = social;
    }

    public Boolean getEshop() {
        return isEshop;
    }

    public void setEshop(Boolean eshop) {
        isEshop = eshop;
    }

    public Boolean getGame() {
        return isGame;
    }

    public void setGame(Boolean game) {
        isGame = game;
    }

    public Boolean getSafe() {
        return isSafe;
    }

    public void setSafe(Boolean safe) {
        isSafe = safe;
    }

    public List<String> getBlockListData() {
        return blockListData;
    }

    public Hashtable<String, String> getBlockType() {
        return blockType;
    }

    public Hashtable<String, String> getBlockGa() {
        return blockGa;
    }

    public void setCurrentBlockType(String currentBlockType) {
        this.currentBlockType = currentBlockType;
    }

    public String getCurrentBlockName() {
        return currentBlockName;
    }

    public void setCurrentBlockName(String currentBlockName) {
        this.currentBlockName = currentBlockName;
    }

    public String getCurrentBlockGa() {
        return currentBlockGa;
    }

    public void setCurrentBlockGa(String currentBlockGa) {
        this.currentBlockGa = currentBlockGa;
    }

    public MutableLiveData<Boolean> getIsParentLiveData() {
        return isParentLiveData;
    }

    public MutableLiveData<Hashtable<String, Integer>> getReportTotalData() {
        return reportTotalData;
    }

    public MutableLiveData<List<Hashtable<String, String>>> getReportBlockDetail() {
        return reportBlockDetail;
    }

    public MutableLiveData<List<Hashtable<String, String>>> getReportParentModeData() {
        return reportParentModeData;
    }

    /**
     * The account and token arguments are empty because no session exists yet.
     */
    public void login(ServiceViewModel serviceViewModel, Map<String, Object> params, VolleyCallback callback) {
        Utils.apiServicePost(product, urlLogin, params, "", "", new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Utils.setGaEvent("新增服務_登入_色守Ｈ");//ga stat
                    JSONObject data = response.getJSONObject("data");
                    // "hn" and "utag" come from the top level of the reply, while both tokens come
                    // from its nested "data" object.
                    setAccount(response.get("hn").toString());
                    setUtag(response.get("utag").toString());
                    setAccessToken(data.get("access_token").toString());
                    setRefreshToken(data.get("refresh_token").toString());
                    String newAccount = getAccount();
                    String newAccountHidden = getAccountHidden();
                    String newRefreshToken = refreshToken;
                    String newAccessToken = getAccessToken();
                    int status = 1;
                    List<Service> hicareServiceList = serviceViewModel.getService(product, newAccount);
                    // A new record takes the next position, e.g. 3 stored services give sequence
                    // 4; an existing record for this product and account keeps its sequence, so
                    // the replacement keeps its place in the order.
                    int sequence = hicareServiceList.size() == 0 ? serviceViewModel.getServiceCount() + 1 : hicareServiceList.get(0).getSequence();
                    // Status 1 is stored with the fresh tokens so the record reflects this login.
                    serviceViewModel.replaceServices(new Service("hinet", product, newAccount, newAccountHidden, utag, newAccessToken, newRefreshToken, status, sequence));
                    // Appends an entry with productTypeId 1, the masked account and the tag to the
                    // list from getMyProducts, then sends that list with the device id and push
                    // token.
                    List<Hashtable<String, Object>> myProducts = serviceViewModel.getMyProducts();
                    Hashtable<String, Object> myProduct = new Hashtable<>();
                    myProduct.put("productTypeId", 1);
                    myProduct.put("account", newAccountHidden);
                    myProduct.put("utag", utag);
                    myProducts.add(myProduct);
                    Map<String, Object> members = new HashMap<>();
                    members.put("deviceId", Utils.getDeviceId());
                    members.put("deviceType", 1);
                    members.put("token", Utils.getFCMToken());
                    members.put("data", myProducts);
                    // Takes no callback, so the outcome of this backend call is not observed here
                    // and does not affect the reply to the caller.
                    Utils.apiBackendPost(urlRecordMember, members);
                    // This is reached only after every step above succeeds. A missing key raises
                    // JSONException, which is reported as a failure with no response.
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * On success nothing is passed to the callback; the flow continues into getParentQuery, and
     * callers learn of completion by observing isParentLiveData.
     */
    public void getBlockCategory(ErrorCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        Utils.apiServiceGet(product, urlQueryBlockCategory, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // Each switch is cast straight from the JSON value, so the server must send
                    // real booleans for these five keys.
                    isVideo = (Boolean) data.get("video");
                    isSocial = (Boolean) data.get("social");
                    isEshop = (Boolean) data.get("eshop");
                    isGame = (Boolean) data.get("game");
                    isSafe = (Boolean) data.get("safe");
                    // Started only after the switches are stored, so by the time the mode flag is
                    // published both sets of values are current.
                    getParentQuery(callback);
                } catch (JSONException e) {
                    // Null marks a reply that arrived but lacked the expected keys, as opposed to
                    // a network error.
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    public void getParentQuery(ErrorCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        Utils.apiServiceGet(product, urlQueryTimeLeft, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // Utils.calcAllowTime turns the server's start and allowed times into the
                    // minutes left and the allowed-time string kept on this object.
                    Map<String, Object> timeData = Utils.calcAllowTime(String.valueOf(data.get("start_time")), String.valueOf(data.get("allow_time")));
                    parentTime = Integer.parseInt(Objects.requireNonNull(timeData.get("minutesLeft")).toString());
                    allowTime = Objects.requireNonNull(timeData.get("allowTime")).toString();
                    isParent = (Boolean) data.get("account_status");
                    // Taken here so that a later toggle by the user can be detected in
                    // saveSetting.
                    isOldParent = isParent;
                    // setValue must run on the main thread, so this relies on Utils delivering the
                    // callback there.
                    isParentLiveData.setValue(isParent);
                } catch (JSONException | ParseException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    public void getBlockList(VolleyCallback callback) {
        Map<String, Object> setting = new HashMap<>();
        // Same window as getBlockListDetail and getAccountEditRecord.
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        params.put("setting", setting);
        Utils.apiServiceGet(product, urlBlockList, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Built fresh for each reply so observers never see a half-updated table from an
                // earlier call.
                Hashtable<String, Integer> reportData = new Hashtable<>();
                try {
                    JSONObject responseData = response.getJSONObject("data");
                    reportData.put("harm_total", Integer.parseInt(responseData.get("harm_total").toString()));
                    reportData.put("video_total", Integer.parseInt(responseData.get("video_total").toString()));
                    reportData.put("social_total", Integer.parseInt(responseData.get("social_total").toString()));
                    reportData.put("eshop_total", Integer.parseInt(responseData.get("eshop_total").toString()));
                    reportData.put("game_total", Integer.parseInt(responseData.get("game_total").toString()));
                } catch (JSONException e) {
                    // Any missing key resets all five counts to 0 and the call still reports
                    // success; e.g. if only "game_total" is absent, the four counts already read
                    // are overwritten with 0.
                    reportData.put("harm_total", 0);
                    reportData.put("video_total", 0);
                    reportData.put("social_total", 0);
                    reportData.put("eshop_total", 0);
                    reportData.put("game_total", 0);
                }
                // Set before the callback runs, and setValue is synchronous, so the callback can
                // already read the new totals through getReportTotalData.
                reportTotalData.setValue(reportData);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    public void getBlockListDetail(ErrorCallback callback) {
        Map<String, Object> setting = new HashMap<>();
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));
        setting.put("category", currentBlockType);
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        params.put("setting", setting);
        Utils.apiServiceGet(product, urlBlockListDetail, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray dataArr = response.getJSONArray("data");
                    List<Hashtable<String, String>> blockArr = new ArrayList<>();
                    for (int i = 0; i < dataArr.length(); i++) {
                        // Each element is re-parsed from its string form into its own JSONObject.
                        JSONObject dataObj = new JSONObject(dataArr.get(i).toString());
                        List<String> keyList = new ArrayList<>();
                        // Android's org.json keeps keys in parse order, so the first key of each
                        // entry is used as the date and the second as the count, whatever their
                        // names; an entry with fewer than two keys throws
                        // IndexOutOfBoundsException.
                        Iterator<String> keys = dataObj.keys();
                        while (keys.hasNext()) {
                            keyList.add(keys.next());
                        }
                        Hashtable<String, String> blockObj = new Hashtable<>();
                        blockObj.put("blockTime", Utils.transformDate(dataObj.get(keyList.get(0)).toString()));
                        // The count is kept as text with a fixed suffix appended for display.
                        blockObj.put("total", dataObj.get(keyList.get(1)).toString() + "次");
                        blockArr.add(blockObj);
                    }
                    // An empty data array publishes an empty list, which clears any earlier
                    // detail.
                    reportBlockDetail.setValue(blockArr);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Flattens the history: each time_list_data entry becomes one row that shares its record's
     * edit_date, e.g. two records with 3 and 1 entries give 4 rows.
     */
    public void getAccountEditRecord(ErrorCallback callback) {
        Map<String, Object> setting = new HashMap<>();
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        params.put("setting", setting);
        Utils.apiServiceGet(product, urlAccountEditRecord, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray dataArr = response.getJSONArray("data");
                    List<Hashtable<String, String>> parentModeArr = new ArrayList<>();
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject dataObj = new JSONObject(dataArr.get(i).toString());
                        String editDate = dataObj.get("edit_date").toString();
                        JSONArray timeListData = new JSONArray(dataObj.get("time_list_data").toString());
                        for (int ii = 0; ii < timeListData.length(); ii++) {
                            JSONObject timeListObj = new JSONObject(timeListData.get(ii).toString());
                            String settingTime = timeListObj.get("setting_time").toString();
                            // Local variable that shadows the field; the field allowTime is not
                            // changed by this method.
                            String allowTime = timeListObj.get("allow_time").toString();
                            Hashtable<String, String> parentModeObj = new Hashtable<>();
                            // Utils.transformDateTime combines the record's date with the entry's
                            // time into one display value.
                            parentModeObj.put("editTime", Utils.transformDateTime(editDate, settingTime));
                            parentModeObj.put("allowTime", allowTime);
                            parentModeArr.add(parentModeObj);
                        }
                    }
                    reportParentModeData.setValue(parentModeArr);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Four cases: switched on posts to the temp-allow endpoint only; switched off posts to
     * restore-allow and then saves the categories; unchanged and on reposts allowTime; unchanged
     * and off saves only the categories.
     */
    public void saveSetting(VolleyCallback callback) {
        // Compares against the value loaded by getParentQuery, so that call must have run before
        // saving.
        if (isParent != isOldParent) {
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> setting = new HashMap<>();
            // bypass_status mirrors the mode, and allowTime is sent together with it.
            setting.put("bypass_status", isParent);
            setting.put("allow_time", allowTime);
            params.put("hn", account);
            params.put("setting", setting);
            // The endpoint follows the new mode: on uses temp-allow, off uses restore-allow.
            Utils.apiServicePost(product, isParent ? urlSetTempAllow : urlSetRestoreAllow, params, account, accessToken, new Utils.ServiceCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // When the mode is now on, the category switches are not posted, so changes to
                    // them are saved only in the paths that end in saveBaseSetting.
                    if (isParent) {
                        callback.onSuccess(response);
                    } else {
                        //isParent false 需要執行第2次設定
                        saveBaseSetting(new VolleyCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // The caller receives the category reply, not the restore-allow
                                // reply, once both posts succeed.
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onFailure(NetworkResponse error) {
                                callback.onFailure(error);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(NetworkResponse error) {
                    // A failure here stops the chain, so saveBaseSetting is not attempted.
                    callback.onFailure(error);
                }
            });
        } else {
            if (isParent) {
                //未切換聲守模式ON/OFF且目前聲守模式為ON
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> setting = new HashMap<>();
                setting.put("bypass_status", isParent);
                setting.put("allow_time", allowTime);
                params.put("hn", account);
                params.put("setting", setting);
                // Posts the current allowTime again so an edited time is saved even though the
                // mode did not change.
                Utils.apiServicePost(product, isParent ? urlSetTempAllow : urlSetRestoreAllow, params, account, accessToken, new Utils.ServiceCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(NetworkResponse error) {
                        callback.onFailure(error);
                    }
                });
            } else {
                //未切換聲守模式ON/OFF且目前聲守模式為OFF
                saveBaseSetting(new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(NetworkResponse error) {
                        callback.onFailure(error);
                    }
                });
            }
        }
    }

    /**
     * Sends the five switches as last loaded by getBlockCategory or changed through the setters,
     * so that load should happen before any save.
     */
    public void saveBaseSetting(VolleyCallback callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> setting = new HashMap<>();
        setting.put("video", isVideo);
        setting.put("social", isSocial);
        setting.put("eshop", isEshop);
        setting.put("game", isGame);
        setting.put("safe", isSafe);
        params.put("hn", account);
        params.put("setting", setting);
        Utils.apiServicePost(product, urlSetBlockCategory, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply is passed on unchanged; no field on this object is updated from it.
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    public String getProduct() {
        return product;
    }
}
