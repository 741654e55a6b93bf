/*
 * Holds the session and settings state for one MobileHicare account, and wraps the remote calls
 * that log in, read and change its category blocking and parent-mode bypass, and load report data.
 * Login stores the account, tag and tokens that every later request sends, so login or the setters
 * must run first. Reads either fill the Boolean setting fields and allowTime, or publish their
 * results through the MutableLiveData fields, while the callbacks mostly report failures.
 * getParentQuery records isOldParent as a snapshot, and saveSetting compares the edited isParent
 * against it to decide which save requests to send and in what order.
 */
package com.GALVONEX.CyberSecurityAssistant.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileHicareViewModel extends AndroidViewModel {
    public MobileHicareViewModel(@NonNull Application application) {
        super(application);

        // Every endpoint path comes from string resources, so the paths are fixed for the
        // instance's lifetime and change by editing resources, not code.
        urlRecordMember = application.getString(R.string.urlRecordMember);
        urlLogin = application.getString(R.string.urlMobileHicareLogin);
        urlQueryBlockCategory = application.getString(R.string.urlMobileHicareQueryBlockCategory);
        urlSetBlockCategory = application.getString(R.string.urlMobileHicareSetBlockCategory);
        urlQueryTimeLeft = application.getString(R.string.urlMobileHicareQueryTimeLeft);
        urlSetTempAllow = application.getString(R.string.urlMobileHicareSetTempAllow);
        urlSetRestoreAllow = application.getString(R.string.urlMobileHicareSetRestoreAllow);
        urlAccountEditRecord = application.getString(R.string.urlMobileHicareAccountEditRecord);
        urlBlockList = application.getString(R.string.urlMobileHicareBlockList);
        urlBlockListDetail = application.getString(R.string.urlMobileHicareBlockListDetail);

        // Display names for the five report categories, keyed by the same keys that the block-list
        // response uses and that blockListData lists, so the getBlockList totals can be labelled
        // by key.
        blockType.put("harm_total", application.getString(R.string.hicare_share_report_block_type_1));
        blockType.put("video_total", application.getString(R.string.hicare_share_report_block_type_2));
        blockType.put("social_total", application.getString(R.string.hicare_share_report_block_type_3));
        blockType.put("eshop_total", application.getString(R.string.hicare_share_report_block_type_4));
        blockType.put("game_total", application.getString(R.string.hicare_share_report_block_type_5));

        // A second label for each category key, kept as fixed literals rather than resources, so
        // it does not change with the device language; read through getBlockGa.
        blockGa.put("harm_total", "有害");
        blockGa.put("video_total", "影音");
        blockGa.put("social_total", "社群");
        blockGa.put("eshop_total", "購物");
        blockGa.put("game_total", "遊戲");
    }

    // Path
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

    // Common
    private final int queryDays = 14;
    /**
     * Passed as the product argument to every Utils service call and to the stored Service row,
     * and used on login to look up an existing saved service.
     */
    private final String product = "MobileHicare";
    /**
     * Session credentials: account and accessToken go with every request after login, and
     * accountHidden is the masked form built in setAccount.
     */
    private String accessToken;
    private String account;
    private String utag;
    private String accountHidden;
    private String refreshToken;
    private String allowTime;
    /**
     * Only stored and read by its getter and setter; nothing in this class acts on it.
     */
    private boolean toReviewFlow = false;

    // Setting
    private Integer parentTime;
    /**
     * Boxed, so these stay null until getBlockCategory and getParentQuery fill them; saveSetting
     * unboxes isParent and saveBaseSetting sends the flags, so they should be loaded or set first.
     */
    private Boolean isParent;
    private Boolean isVideo;
    private Boolean isSocial;
    private Boolean isEshop;
    private Boolean isGame;
    private Boolean isSafe;

    // Other
    private Boolean isOldParent;
    /**
     * Fixed order of the five category keys, matching the keys of blockType, blockGa and the
     * reportTotalData map.
     */
    private List<String> blockListData = Arrays.asList("harm_total", "video_total", "social_total", "eshop_total", "game_total");

    private final Hashtable<String, String> blockType = new Hashtable<>();
    private final Hashtable<String, String> blockGa = new Hashtable<>();
    /**
     * currentBlockType is sent as the category filter by getBlockListDetail and must be set before
     * that call; the name and Ga strings are only stored for callers.
     */
    private String currentBlockType;
    private String currentBlockName;
    private String currentBlockGa;

    /**
     * Results are published with setValue, which LiveData allows only on the main thread, so the
     * callbacks that set them must run there. isParentLiveData signals that getParentQuery
     * finished; the other three carry category totals, per-category rows and the parent-mode edit
     * history.
     */
    private final MutableLiveData<Boolean> isParentLiveData = new MutableLiveData<>();
    private final MutableLiveData<Hashtable<String, Integer>> reportTotalData = new MutableLiveData<>();
    private final MutableLiveData<List<Hashtable<String, String>>> reportBlockDetail = new MutableLiveData<>();
    private final MutableLiveData<List<Hashtable<String, String>>> reportParentModeData = new MutableLiveData<>();

    public boolean isToReviewFlow() {
        return this.toReviewFlow;
    }
    public void setToReviewFlow(boolean toReviewFlow) {
        this.toReviewFlow = toReviewFlow;
    }

    public String getAccessToken() {
        return this.accessToken;
    }
    public String getAccount() {
        return this.account;
    }
    public void setAccount(String account) {
        // Precondition: account has at least two characters, or substring throws. Example: a
        // number ending in 78 becomes 09******78; the prefix is fixed and not taken from the
        // input.
        this.accountHidden = "09******" + account.substring(account.length() - 2);
        this.account = account;
    }
    public void setUtag(String utag) {
        this.utag = utag;
    }
    public String getAccountHidden() {
        return this.accountHidden;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Integer getParentTime() {
        return this.parentTime;
    }
    public String getAllowTime() {
        return this.allowTime;
    }
    public void setAllowTime(String allowTime) {
        this.allowTime = allowTime;
    }
    public Boolean getParent() {
        return this.isParent;
    }
    public void setParent(Boolean parent) {
        this.isParent = parent;
    }
    public Boolean getVideo() {
        return this.isVideo;
    }
    public void setVideo(Boolean video) {
        this.isVideo = video;
    }
    public Boolean getSocial() {
        return this.isSocial;
    }
    public void setSocial(Boolean social) {
        this.isSocial = social;
    }
    public Boolean getEshop() {
        return this.isEshop;
    }
    public void setEshop(Boolean eshop) {
        this.isEshop = eshop;
    }
    public Boolean getGame() {
        return this.isGame;
    }
    public void setGame(Boolean game) {
        this.isGame = game;
    }
    public Boolean getSafe() {
        return this.isSafe;
    }
    public void setSafe(Boolean safe) {
        this.isSafe = safe;
    }
    public List<String> getBlockListData() {
        return this.blockListData;
    }
    public Hashtable<String, String> getBlockType() {
        return this.blockType;
    }
    public Hashtable<String, String> getBlockGa() {
        return this.blockGa;
    }

    public void setCurrentBlockType(String currentBlockType) {
        this.currentBlockType = currentBlockType;
    }
    public String getCurrentBlockName() {
        return this.currentBlockName;
    }
    public void setCurrentBlockName(String currentBlockName) {
        this.currentBlockName = currentBlockName;
    }
    public String getCurrentBlockGa() {
        return this.currentBlockGa;
    }
    public void setCurrentBlockGa(String currentBlockGa) {
        this.currentBlockGa = currentBlockGa;
    }

    public MutableLiveData<Boolean> getIsParentLiveData() {
        return this.isParentLiveData;
    }
    public MutableLiveData<Hashtable<String, Integer>> getReportTotalData() {
        return this.reportTotalData;
    }
    public MutableLiveData<List<Hashtable<String, String>>> getReportBlockDetail() {
        return this.reportBlockDetail;
    }
    public MutableLiveData<List<Hashtable<String, String>>> getReportParentModeData() {
        return this.reportParentModeData;
    }

    /**
     * Used where callers need the response body; onFailure may receive null when a reply arrived
     * but could not be parsed.
     */
    public interface VolleyCallback {
        void onSuccess(JSONObject result);
        void onFailure(NetworkResponse response);
    }

    /**
     * Failure-only callback: reads that take it report success by updating LiveData instead, and a
     * null response means a parse failure after a successful reply.
     */
    public interface ErrorCallback {
        void onFailure(NetworkResponse response);
    }

    // API ->

    /** 登入 **/
    public void login(@NonNull ServiceViewModel serviceViewModel, @NonNull Map<String, Object> param, @NonNull final HinetHicareViewModel.VolleyCallback callback) {
        // Sends an empty account and token because no session exists yet; on success the response
        // is parsed, saved as a Service row and reported to the member backend before the caller
        // hears of success.
        Utils.apiServicePost(product, urlLogin, param, "", "", new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Utils.setGaEvent("新增服務_登入_色守行");
                    // Tokens sit under data, while mobile and utag are read from the top level of
                    // the response; a missing key throws JSONException and ends in
                    // onFailure(null), skipping the later steps, though fields already set stay
                    // set.
                    JSONObject serviceJson = result.getJSONObject("data");

                    setAccount(result.get("mobile").toString());
                    setUtag(result.get("utag").toString());
                    setAccessToken(serviceJson.get("access_token").toString());
                    setRefreshToken(serviceJson.get("refresh_token").toString());

                    // Copies the just-set fields into locals so the Service row and the product
                    // entry below use one consistent set of values.
                    String mobile = account, mobileHidden = accountHidden, utag = MobileHicareViewModel.this.utag,
                            accessToken = MobileHicareViewModel.this.accessToken,
                            refreshToken = MobileHicareViewModel.this.refreshToken;
                    Integer status = 1;
                    List<Service> services = serviceViewModel.getService(product, mobile);
                    // Reuses the sequence of an existing saved service for this product and
                    // number, so a re-login keeps its position; a new one goes after all current
                    // services, e.g. three saved services give sequence 4.
                    int sequence = services.size() == 0 ?
                            serviceViewModel.getServiceCount() + 1 : services.get(0).getSequence();

                    serviceViewModel.replaceServices(new Service("mobile", product, mobile, mobileHidden, utag, accessToken, refreshToken, status, sequence));

                    // Appends this account, shown masked, to the list from getMyProducts, then
                    // sends the whole list with the device id, device type 1 and push token to
                    // urlRecordMember; that post has no callback, so its outcome does not affect
                    // the login result.
                    List<Hashtable<String, Object>> myProducts = serviceViewModel.getMyProducts();
                    Hashtable<String, Object> myProduct = new Hashtable<>();

                    myProduct.put("productTypeId", 4);
                    myProduct.put("account", mobileHidden);
                    myProduct.put("utag", utag);

                    myProducts.add(myProduct);

                    Map<String, Object> members = new HashMap<>();
                    members.put("deviceId", Utils.getDeviceId());
                    members.put("deviceType", 1);
                    members.put("token", Utils.getFCMToken());
                    members.put("data", myProducts);

                    Utils.apiBackendPost(urlRecordMember, members);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /** 可管控名單 **/
    public void getBlockCategory(@NonNull final MobileHicareViewModel.ErrorCallback callback) {
        Map<String, Object> post = new HashMap<>();
        // Uses the stored account and accessToken, so login or setAccount and setAccessToken must
        // come first.
        post.put("mobile", account);

        Utils.apiServiceGet(product, urlQueryBlockCategory, post, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.get("data").toString());

                    // Each flag must be a JSON boolean for the cast to succeed.
                    isVideo = (boolean) jsonObject.get("video");
                    isSocial = (boolean) jsonObject.get("social");
                    isEshop = (boolean) jsonObject.get("eshop");
                    isGame = (boolean) jsonObject.get("game");
                    isSafe = (boolean) jsonObject.get("safe");

                    // Chains straight into the parent-mode query, so one call loads both the
                    // category flags and the parent state; success reaches the caller only through
                    // isParentLiveData, because ErrorCallback has no success method.
                    getParentQuery(callback);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /** 親管模式設定查詢 **/
    public void getParentQuery(@NonNull final MobileHicareViewModel.ErrorCallback callback) {
        Map<String, Object> post = new HashMap<>();
        post.put("mobile", account);

        Utils.apiServiceGet(product, urlQueryTimeLeft, post, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.get("data").toString());
                    // start_time is read as a compact 14-digit timestamp (year, month, day, hour,
                    // minute, second) and allow_time as whole minutes; allowTime keeps the raw
                    // string whenever a start time exists.
                    String startTime = String.valueOf(jsonObject.get("start_time"));
                    String allowTimeValue = String.valueOf(jsonObject.get("allow_time"));

                    allowTime = allowTimeValue;

                    if(!startTime.equals("")){
                        // 日期做格式化
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Rebuilds the digits into the yyyy-MM-dd HH:mm:ss pattern before parsing;
                        // a start_time shorter than 14 characters throws in substring.
                        Date startDate = sd.parse(startTime.substring(0,4) + "-" + startTime.substring(4,6) + "-" + startTime.substring(6,8) + " " + startTime.substring(8,10) + ":" + startTime.substring(10,12) + ":" + startTime.substring(12,14));

                        // End of the allowed window, computed as the start plus allow_time minutes
                        // converted to milliseconds.
                        Date pauseTime = new Date(startDate.getTime() + Integer.parseInt(allowTimeValue) * 60 * 1000);
                        Date sysTime = new Date(System.currentTimeMillis());

                        // 判斷說剩幾分鐘
                        long interval = (pauseTime.getTime()-sysTime.getTime())/(60*1000);

                        parentTime = (int) interval;
                    }else {
                        // With no start time there is no running allowance, so both the remaining
                        // minutes and allowTime reset to zero.
                        parentTime = 0;
                        allowTime = "0";
                    }

                    // Copied into isOldParent so saveSetting can tell whether the user changed
                    // parent mode since this load; the LiveData update comes last, after all
                    // fields are set.
                    isParent = (boolean) jsonObject.get("account_status");
                    isOldParent = isParent;
                    isParentLiveData.setValue(isParent);
                } catch (JSONException | ParseException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /** 攔截封鎖紀錄總筆數 **/
    public void getBlockList(@NonNull final MobileHicareViewModel.VolleyCallback callback) {
        Map<String, String> setting = new HashMap<>();
        // start_time and end_time come from Utils.getDate with offsets queryDays and 0; the detail
        // and edit-record queries use the same window.
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));

        Map<String, Object> post = new HashMap<>();
        post.put("mobile", account);
        post.put("setting", setting);

        Utils.apiServiceGet(product, urlBlockList, post, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Hashtable<String, Integer> reportTotal = new Hashtable<>();

                // Totals are read key by key; if any key is missing, every total falls back to
                // zero, because the catch overwrites all five entries, including those already
                // parsed.
                try {
                    JSONObject jsonObject = result.getJSONObject("data");

                    reportTotal.put("harm_total", Integer.parseInt(jsonObject.get("harm_total").toString()));
                    reportTotal.put("video_total", Integer.parseInt(jsonObject.get("video_total").toString()));
                    reportTotal.put("social_total", Integer.parseInt(jsonObject.get("social_total").toString()));
                    reportTotal.put("eshop_total", Integer.parseInt(jsonObject.get("eshop_total").toString()));
                    reportTotal.put("game_total", Integer.parseInt(jsonObject.get("game_total").toString()));
                } catch (JSONException e) {
                    reportTotal.put("harm_total", 0);
                    reportTotal.put("video_total", 0);
                    reportTotal.put("social_total", 0);
                    reportTotal.put("eshop_total", 0);
                    reportTotal.put("game_total", 0);
                }

                // Unlike the other reads, this publishes the totals and reports success even when
                // parsing failed, so callers receive a full five-key map.
                reportTotalData.setValue(reportTotal);

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(NetworkResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /** 攔截封鎖紀錄 **/
    public void getBlockListDetail(@NonNull final MobileHicareViewModel.ErrorCallback callback) {
        Map<String, String> setting = new HashMap<>();
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));
        // Filters the detail rows to the category chosen by setCurrentBlockType; the value is null
        // if that setter was never called.
        setting.put("category", currentBlockType);

        Map<String, Object> post = new HashMap<>();
        post.put("mobile", account);
        post.put("setting", setting);

        Utils.apiServiceGet(product, urlBlockListDetail, post, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray jsonArray = result.getJSONArray("data");
                    List<Hashtable<String, String>> reportBlockList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each row is re-parsed from its string form, then its key names are
                        // collected in the order keys() returns them.
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        List<String> keys = new ArrayList<>();

                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            keys.add(iter.next());
                        }

                        Hashtable<String, String> listDetail = new Hashtable<>();
                        // Positional: the first key's value becomes the formatted block time and
                        // the second key's value the count with 次 appended, so each row needs at
                        // least two keys and depends on key order. Example: a count of 5 shows as
                        // 5次.
                        listDetail.put("blockTime", Utils.transformDate(jsonObject.get(keys.get(0)).toString()));
                        listDetail.put("total", jsonObject.get(keys.get(1)).toString() + "次");
                        reportBlockList.add(listDetail);
                    }

                    // An empty data array publishes an empty list; the callback is not called on
                    // success.
                    reportBlockDetail.setValue(reportBlockList);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /** 親管模式設定 **/
    public void getAccountEditRecord(@NonNull final MobileHicareViewModel.ErrorCallback callback) {
        Map<String, String> setting = new HashMap<>();
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));

        Map<String, Object> post = new HashMap<>();
        post.put("mobile", account);
        post.put("setting", setting);

        Utils.apiServiceGet(product, urlAccountEditRecord, post, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray jsonArray = result.getJSONArray("data");
                    List<Hashtable<String, String>> reportParentModeList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        String editDate = jsonObject.get("edit_date").toString();
                        JSONArray jsonArrayTimeList = new JSONArray(jsonObject.get("time_list_data").toString());

                        // Flattens the nesting, so each entry in time_list_data becomes its own
                        // row carrying its record's edit_date. Example: two records with 3 and 1
                        // entries give 4 rows.
                        for (int t = 0; t < jsonArrayTimeList.length(); t++) {
                            JSONObject timeListObj = new JSONObject(jsonArrayTimeList.get(t).toString());
                            String settingTime = timeListObj.get("setting_time").toString();
                            // Local variable that shadows the allowTime field, which this method
                            // leaves unchanged.
                            String allowTime = timeListObj.get("allow_time").toString();

                            Hashtable<String, String> listDetail = new Hashtable<>();
                            // editTime combines the record's date with the entry's setting_time
                            // through Utils.transformDateTime.
                            listDetail.put("editTime", Utils.transformDateTime(editDate, settingTime));
                            listDetail.put("allowTime", allowTime);
                            reportParentModeList.add(listDetail);
                        }
                    }

                    reportParentModeData.setValue(reportParentModeList);
                } catch (JSONException e) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                callback.onFailure(response);
            }
        });
    }

    /** 儲存設定 **/
    public void saveSetting(@NonNull final MobileHicareViewModel.VolleyCallback callback) {
        // isParent and isOldParent must be non-null here, since the branches unbox them;
        // getParentQuery sets both. isOldParent is not updated after a save, so it keeps the value
        // from the last query.
        if (isParent == isOldParent) {
            // Parent mode unchanged and on: only the bypass request is re-sent, which refreshes
            // allow_time; the category flags are not saved.
            if (isParent) {
                Map<String, Object> post = new HashMap<>();
                Map<String, Object> setting = new HashMap<>();
                setting.put("bypass_status", isParent);
                setting.put("allow_time", allowTime);
                post.put("mobile", account);
                post.put("setting", setting);

                Utils.apiServicePost(product, isParent ? urlSetTempAllow : urlSetRestoreAllow, post, account, accessToken, new Utils.ServiceCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(NetworkResponse response) {
                        callback.onFailure(response);
                    }
                });
            } else {
                // Parent mode unchanged and off: only the category flags are saved.
                saveBaseSetting(new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(NetworkResponse response) {
                        callback.onFailure(response);
                    }
                });
            }
        } else {
            // Parent mode changed: the bypass request goes first, to the temp-allow endpoint when
            // turning on and to the restore endpoint when turning off.
            Map<String, Object> post = new HashMap<>();
            Map<String, Object> setting = new HashMap<>();
            setting.put("bypass_status", isParent);
            setting.put("allow_time", allowTime);
            post.put("mobile", account);
            post.put("setting", setting);

            Utils.apiServicePost(product, isParent ? urlSetTempAllow : urlSetRestoreAllow, post, account, accessToken, new Utils.ServiceCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Turning on ends here. Turning off then saves the category flags, but only
                    // after the restore call succeeded, so a failed restore leaves the flags
                    // unsaved.
                    if(isParent){
                        callback.onSuccess(result);
                    }else{
                        saveBaseSetting(new VolleyCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onFailure(NetworkResponse response) {
                                callback.onFailure(response);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(NetworkResponse response) {
                    callback.onFailure(response);
                }
            });
        }
    }

    /** 可管控名單 **/
    public void saveBaseSetting(@NonNull final MobileHicareViewModel.VolleyCallback callback) {
        // Sends the five current category flags exactly as stored, so getBlockCategory or the
        // setters should run first.
        Map<String, Object> post = new HashMap<>();
        Map<String, Object> setting = new HashMap<>();
        setting.put("video", isVideo);
        setting.put("social", isSocial);
        setting.put("eshop", isEshop);
        setting.put("game", isGame);
        setting.put("safe", isSafe);
        post.put("mobile", account);
        post.put("setting", setting);

        Utils.apiServicePost(product, urlSetBlockCategory, post, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(NetworkResponse response) {
                callback.onFailure(response);
            }
        });
    }

    // <- API

    public String getProduct() {
        // The fixed product identifier used for every request and for saved services.
        return product;
    }
}
