/*
 * Holds the state for one OTM account. login stores the tokens, writes a Service row and registers
 * the device's products with the backend. getTimeQuery fills the weekly schedule and mode flags
 * and reports through LiveData, settings screens edit the week lists in place, and saveWeekSet
 * posts them back. getEditRecord pages through 14 days of edit records and getEditRecordDetail
 * loads one record's week. Every request sends account and accessToken, so these must be set by
 * login or by the setters first.
 */
package com.GALVONEX.CyberSecurityAssistant.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.data.HinetOtmEditRecord;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one OTM account's session, the weekly schedule with its mode flags, and the paged edit
 * records. Slot strings hold 48 half hours from 00:00, "0" = open and "1" = closed; week lists
 * run Monday first.
 */
public class HinetOtmViewModel extends AndroidViewModel {
    private boolean toReviewFlow = false;
    private final String urlRecordMember;
    private final String urlLogin;
    private final String urlTimeQuery;
    private final String urlSetting;
    private final String urlEditRecord;
    private final String urlEditRecordDetail;
    /**
     * The number of days back from today that the edit-record query covers.
     */
    private final int queryDays = 14;
    private final String product = "HinetOtm";
    private String utag;
    private String account;
    private String accountHidden;
    private String accessToken;
    private String refreshToken;
    /**
     * Minutes left in parent mode, taken from Utils.calcAllowTime; it stays 0 until a time query
     * succeeds.
     */
    private Integer parentTime = 0;
    /**
     * Sent back unchanged as allow_time by saveWeekSet unless a screen sets it.
     */
    private String allowTime = "0";
    /**
     * getTimeQuery sets at most one of these four flags true, for mode P, A, B or N; any other
     * mode leaves all four false.
     */
    private Boolean isParent = false;
    private Boolean isBlocked = false;
    private Boolean isBypassed = false;
    private Boolean isUserdefine = false;
    /**
     * The next page to request. It is set to 1 on a cleared load and to the returned page plus one
     * after each response.
     */
    private int currentPage;
    /**
     * Page count from the last response; it stays 0 until a page arrives.
     */
    private int totalPage;
    /**
     * Makes getEditRecord ignore calls while a request is in flight. Every success, parse-failure
     * and network-failure path resets it.
     */
    private Boolean isLoading = false;
    private final List<String> weekList = Arrays.asList("週一", "週二", "週三", "週四", "週五", "週六", "週日");
    /**
     * The 48 half-hour labels, built once in the constructor.
     */
    private final List<String> timeList = new ArrayList<>();
    // weekSet: 0 = 整日開放, 1 = 整日管制, 2 = 自訂; 設定頁直接 set() 修改這些 list
    private final List<Integer> weekSet = new ArrayList<>();
    /**
     * One list per weekday with 48 "0"/"1" strings. A day's inner list is replaced on a query, but
     * the outer list is never swapped.
     */
    private final List<List<String>> weekSetDetail = new ArrayList<>();
    // 每日開放時段數量與其 timeList index
    private final List<Integer> weekOpenSet = new ArrayList<>();
    private final List<List<Integer>> weekOpenSetDetail = new ArrayList<>();
    /**
     * Records accumulate across pages in these lists. A cleared load swaps in new lists, so lists
     * posted earlier are not changed afterwards.
     */
    private List<HinetOtmEditRecord> parentEditRecordList = new ArrayList<>();
    private List<HinetOtmEditRecord> normalEditRecordList = new ArrayList<>();
    private final MutableLiveData<List<Integer>> weekSetLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isOnParent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isOnPriority = new MutableLiveData<>();
    private final MutableLiveData<List<HinetOtmEditRecord>> parentEditRecord = new MutableLiveData<>();
    private final MutableLiveData<List<HinetOtmEditRecord>> normalEditRecord = new MutableLiveData<>();
    /**
     * One entry per day of the selected record, each with 48 "0"/"1" strings.
     */
    private final MutableLiveData<List<List<String>>> reportWeekSetDetailLiveData = new MutableLiveData<>();
    /**
     * The day currently shown from the record.
     */
    private final MutableLiveData<List<String>> reportWeekSetLiveData = new MutableLiveData<>();

    public HinetOtmViewModel(Application application) {
        super(application);
        // The URLs are read from string resources once, so they are fixed for the life of this
        // ViewModel.
        urlRecordMember = application.getString(R.string.urlRecordMember);
        urlLogin = application.getString(R.string.urlHinetOtmLogin);
        urlTimeQuery = application.getString(R.string.urlHinetOtmTimeQuery);
        urlSetting = application.getString(R.string.urlHinetOtmSetting);
        urlEditRecord = application.getString(R.string.urlHinetOtmEditRecord);
        urlEditRecordDetail = application.getString(R.string.urlHinetOtmEditRecordDetail);
        // "00:00-00:30" … "23:30-24:00"
        for (int i = 0; i < 48; i++) {
            // For i = 3: 3/2 = 1, (3%2)*30 = 30, 4/2 = 2 and (4%2)*30 = 0 give "01:30-02:00". For
            // i = 47 the end is 48/2 = 24, giving "23:30-24:00".
            timeList.add(String.format(Locale.US, "%02d:%02d-%02d:%02d", i / 2, (i % 2) * 30, (i + 1) / 2, ((i + 1) % 2) * 30));
        }
        // 取得資料前的預設值：每日整日開放
        for (int i = 0; i < weekList.size(); i++) {
            weekSet.add(0);
            // toSlotList("") pads all 48 slots with "0".
            weekSetDetail.add(toSlotList(""));
            weekOpenSet.add(0);
            weekOpenSetDetail.add(new ArrayList<>());
        }
        // With every day set to 0, this fills weekOpenSet with 48 and weekOpenSetDetail with
        // indexes 0 to 47 for each day.
        calcWeekOpenSet();
    }

    /**
     * Used by login and saveWeekSet, which hand the raw response to the caller; onFailure gets
     * null when the response could not be parsed.
     */
    public interface VolleyCallback {
        void onSuccess(JSONObject result);

        void onFailure(NetworkResponse error);
    }

    /**
     * Used by queries that publish their results through LiveData, so the caller only hears about
     * failures.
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

    public void setAccount(String account) {
        // Needs an account of at least two characters, or substring throws. For example, "abcdef"
        // becomes "HNab****ef".
        this.accountHidden = "HN" + account.substring(0, 2) + "****" + account.substring(account.length() - 2);
        this.account = account;
    }

    public String getAccountHidden() {
        return accountHidden;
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

    public Boolean getIsParent() {
        return isParent;
    }

    public void setParent(Boolean parent) {
        isParent = parent;
    }

    public Boolean getIsBlocked() {
        return isBlocked;
    }

    public void setBlocked(Boolean blocked) {
        isBlocked = blocked;
    }

    public Boolean getIsBypassed() {
        return isBypassed;
    }

    public void setBypassed(Boolean bypassed) {
        isBypassed = bypassed;
    }

    public Boolean getIsUserdefine() {
        return isUserdefine;
    }

    public void setUserdefine(Boolean userdefine) {
        isUserdefine = userdefine;
    }

    public List<String> getWeekList() {
        return weekList;
    }

    public List<String> getTimeList() {
        return timeList;
    }

    public List<Integer> getWeekSet() {
        return weekSet;
    }

    public List<List<String>> getWeekSetDetail() {
        return weekSetDetail;
    }

    public List<Integer> getWeekOpenSet() {
        return weekOpenSet;
    }

    public List<List<Integer>> getWeekOpenSetDetail() {
        return weekOpenSetDetail;
    }

    public MutableLiveData<List<Integer>> getWeekSetLiveData() {
        return weekSetLiveData;
    }

    public MutableLiveData<Boolean> getIsOnParent() {
        return isOnParent;
    }

    public void setIsOnParent(boolean onParent) {
        // setValue must be called on the main thread.
        isOnParent.setValue(onParent);
    }

    public MutableLiveData<Boolean> getIsOnPriority() {
        return isOnPriority;
    }

    public void setIsOnPriority(boolean onPriority) {
        isOnPriority.setValue(onPriority);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public MutableLiveData<List<HinetOtmEditRecord>> getParentEditRecord() {
        return parentEditRecord;
    }

    public MutableLiveData<List<HinetOtmEditRecord>> getNormalEditRecord() {
        return normalEditRecord;
    }

    public List<HinetOtmEditRecord> getNormalEditRecordList() {
        return normalEditRecordList;
    }

    public MutableLiveData<List<List<String>>> getReportWeekSetDetailLiveData() {
        return reportWeekSetDetailLiveData;
    }

    public MutableLiveData<List<String>> getReportWeekSetLiveData() {
        return reportWeekSetLiveData;
    }

    public void setReportWeekSetLiveData(List<String> reportWeekSet) {
        reportWeekSetLiveData.setValue(reportWeekSet);
    }

    /**
     * 48 字元時段字串轉成 48 個 "0"/"1"，不足的時段補 "0"
     */
    private List<String> toSlotList(String slots) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < timeList.size(); i++) {
            // Characters past the 48th are dropped, and each kept character becomes its own string
            // whatever it is; "01" gives "0", "1" and then 46 "0" entries.
            list.add(i < slots.length() ? String.valueOf(slots.charAt(i)) : "0");
        }
        return list;
    }

    /**
     * 由 weekSet/weekSetDetail 計算每日開放時段：整日開放 48，整日管制 0，自訂取 "0" 的時段
     */
    private void calcWeekOpenSet() {
        for (int i = 0; i < weekSet.size(); i++) {
            List<Integer> openDetail = new ArrayList<>();
            for (int j = 0; j < timeList.size(); j++) {
                int status = weekSet.get(i);
                // A day with status 1, or any status other than 0 or 2, gets no open slots. A
                // custom day whose slots are all "1" except indexes 16 and 17 gets [16, 17] and a
                // count of 2.
                if (status == 0 || (status == 2 && weekSetDetail.get(i).get(j).equals("0"))) {
                    openDetail.add(j);
                }
            }
            // Replaces elements by index, so the outer lists handed out to screens stay the same
            // objects.
            weekOpenSet.set(i, openDetail.size());
            weekOpenSetDetail.set(i, openDetail);
        }
    }

    public void login(ServiceViewModel serviceViewModel, Map<String, Object> params, VolleyCallback callback) {
        // The account and token are sent empty because the session does not exist yet; params is
        // the caller's login form.
        Utils.apiServicePost(product, urlLogin, params, "", "", new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Utils.setGaEvent("新增服務_登入_網管Ｈ");
                    JSONObject dataObj = response.getJSONObject("data");
                    // "hn" and "utag" are read from the top level of the response and the tokens
                    // from under "data". setAccount also derives accountHidden, which is used for
                    // the stored row and the member data.
                    setAccount(response.get("hn").toString());
                    utag = response.get("utag").toString();
                    setAccessToken(dataObj.get("access_token").toString());
                    setRefreshToken(dataObj.get("refresh_token").toString());

                    // A synchronous database read inside the network callback, which AppDatabase
                    // allows on the main thread.
                    List<Service> otmServiceList = serviceViewModel.getService(product, account);
                    int sequence;
                    // 已存在的帳號沿用原本的 sequence，新帳號排最後
                    if (otmServiceList.size() == 0) {
                        // With three stored services, a new account gets sequence 4.
                        sequence = serviceViewModel.getServiceCount() + 1;
                    } else {
                        sequence = otmServiceList.get(0).getSequence();
                    }
                    // Status 1 marks the account as OK. The insert is queued on the write thread;
                    // because id is null, the replaced row gets a new id while keeping its
                    // sequence.
                    serviceViewModel.replaceServices(new Service("hinet", product, account, accountHidden, utag, accessToken, refreshToken, 1, sequence));

                    List<Hashtable<String, Object>> myProducts = serviceViewModel.getMyProducts();
                    Hashtable<String, Object> otmMemberData = new Hashtable<>();
                    otmMemberData.put("productTypeId", 3);
                    otmMemberData.put("account", accountHidden);
                    otmMemberData.put("utag", utag);
                    // The account is added as product type 3 with its masked account and utag to
                    // the list from getMyProducts, and that whole list is sent.
                    myProducts.add(otmMemberData);

                    Map<String, Object> members = new HashMap<>();
                    members.put("deviceId", Utils.getDeviceId());
                    members.put("deviceType", 1);
                    members.put("token", Utils.getFCMToken());
                    members.put("data", myProducts);
                    // No callback is passed, so login reports success without waiting for this
                    // post.
                    Utils.apiBackendPost(urlRecordMember, members);

                    callback.onSuccess(response);
                } catch (JSONException ignored) {
                    // A missing key ends here before the database or backend is touched, although
                    // fields read before it, such as account, may already be set.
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
     * 查詢目前模式與每週時段設定，成功後以 weekSetLiveData 通知；失敗才呼叫 callback
     */
    public void getTimeQuery(ErrorCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        Utils.apiServiceGet(product, urlTimeQuery, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    String mode = data.get("mode").toString();
                    JSONArray weekSetArr = data.getJSONArray("week_set");
                    JSONArray weekSetDetailArr = data.getJSONArray("week_set_detail");
                    // 沿用同一個 list，設定頁的 adapter 直接修改它們
                    for (int i = 0; i < weekList.size(); i++) {
                        // Each array needs at least seven entries; fewer makes JSONArray.get
                        // throw, which ends in onFailure(null). Changes made to earlier days stay.
                        weekSet.set(i, Integer.parseInt(weekSetArr.get(i).toString()));
                        weekSetDetail.set(i, toSlotList(weekSetDetailArr.get(i).toString()));
                    }
                    // Must follow the loop so that the open-slot counts match the new data.
                    calcWeekOpenSet();
                    isParent = mode.equals("P");
                    isBlocked = mode.equals("A");
                    isBypassed = mode.equals("B");
                    isUserdefine = mode.equals("N");
                    Map<String, Object> timeData = Utils.calcAllowTime(String.valueOf(data.get("start_time")), String.valueOf(data.get("allow_time")));
                    parentTime = Integer.parseInt(Objects.requireNonNull(timeData.get("minutesLeft")).toString());
                    allowTime = Objects.requireNonNull(timeData.get("allowTime")).toString();
                    isOnParent.setValue(isParent);
                    isOnPriority.setValue(isBlocked || isBypassed);
                    // Posted last, after the flags and times are set, so its observers read a
                    // complete state. It posts the same list object each time, and LiveData still
                    // notifies on every setValue.
                    weekSetLiveData.setValue(weekSet);
                } catch (JSONException | ParseException ignored) {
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
     * mode 依旗標決定：家長模式 P，立即限制 A，立即開放 B，其餘為基本設定 N
     */
    public void saveWeekSet(VolleyCallback callback) {
        String mode;
        // When several flags are true, parent mode wins, then blocked, then bypassed.
        if (isParent) {
            mode = "P";
        } else if (isBlocked) {
            mode = "A";
        } else if (isBypassed) {
            mode = "B";
        } else {
            mode = "N";
        }
        List<String> detail = new ArrayList<>();
        // Joins each day's 48 strings back into one string, the reverse of toSlotList; "0", "1",
        // "1", … becomes "011…".
        for (List<String> slots : weekSetDetail) {
            StringBuilder builder = new StringBuilder();
            for (String slot : slots) {
                builder.append(slot);
            }
            detail.add(builder.toString());
        }
        Map<String, Object> setting = new HashMap<>();
        setting.put("mode", mode);
        setting.put("allow_time", allowTime);
        setting.put("week_set", weekSet);
        setting.put("week_set_detail", detail);
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        params.put("setting", setting);
        Utils.apiServicePost(product, urlSetting, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * 分頁取得 14 天內的設定紀錄，每頁 30 筆；P/A/B 放優先/家長模式，N 放基本設定
     */
    public void getEditRecord(boolean clear, ErrorCallback callback) {
        if (isLoading) { return; }
        isLoading = true;
        // Restarts from page 1 and posts empty lists right away, so the screen clears before the
        // first page arrives.
        if (clear) {
            currentPage = 1;
            parentEditRecordList = new ArrayList<>();
            normalEditRecordList = new ArrayList<>();
            parentEditRecord.setValue(new ArrayList<>());
            normalEditRecord.setValue(new ArrayList<>());
        } else if (currentPage > totalPage) {
            isLoading = false;
            return;
        }

        Map<String, Object> setting = new HashMap<>();
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));
        setting.put("pages", currentPage);
        setting.put("page_size", 30);
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        params.put("setting", setting);
        Utils.apiServiceGet(product, urlEditRecord, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // "pages" is read as the page just returned and "total" as the page count.
                    currentPage = Integer.parseInt(response.get("pages").toString()) + 1;
                    totalPage = Integer.parseInt(response.get("total").toString());
                    List<HinetOtmEditRecord> data = new Gson().fromJson(String.valueOf(response.get("data")), new TypeToken<List<HinetOtmEditRecord>>(){}.getType());
                    for (HinetOtmEditRecord record : data) {
                        // String.valueOf turns a missing category into "null", so records with no
                        // category, or with any letter other than P, A, B or N, are skipped.
                        switch (String.valueOf(record.getCategory())) {
                            case "P":
                            case "A":
                            case "B":
                                parentEditRecordList.add(record);
                                break;
                            case "N":
                                normalEditRecordList.add(record);
                                break;
                        }
                    }
                    // The same growing lists are posted after each page, so observers always get
                    // every page loaded so far.
                    parentEditRecord.setValue(parentEditRecordList);
                    normalEditRecord.setValue(normalEditRecordList);
                    isLoading = false;
                } catch (JSONException ignored) {
                    // A malformed page is dropped without calling the callback; only network
                    // failures reach it.
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                isLoading = false;
                callback.onFailure(error);
            }
        });
    }

    /**
     * 取得該筆紀錄的每週時段 (7 天 x 48 個 "0"/"1")；先清空舊資料，回傳後預設顯示週一
     */
    public void getEditRecordDetail(String editDate, String editTime, String device) {
        // Both LiveData values are emptied first, so a screen showing an earlier record goes blank
        // while this one loads.
        reportWeekSetDetailLiveData.setValue(new ArrayList<>());
        reportWeekSetLiveData.setValue(new ArrayList<>());
        Map<String, Object> setting = new HashMap<>();
        setting.put("edit_date", editDate);
        setting.put("edit_time", editTime);
        setting.put("device", device);
        Map<String, Object> params = new HashMap<>();
        params.put("hn", account);
        params.put("setting", setting);
        Utils.apiServiceGet(product, urlEditRecordDetail, params, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray dataArr = response.getJSONArray("data");
                    List<List<String>> reportWeekSetDetail = new ArrayList<>();
                    for (int i = 0; i < dataArr.length(); i++) {
                        // Each entry is one day's slot string, cut or padded to 48.
                        reportWeekSetDetail.add(toSlotList(dataArr.get(i).toString()));
                    }
                    reportWeekSetDetailLiveData.setValue(reportWeekSetDetail);
                    // Shows the first day, Monday in weekList order, when any day arrived; an
                    // empty array leaves both values empty.
                    if (reportWeekSetDetail.size() > 0) {
                        reportWeekSetLiveData.setValue(reportWeekSetDetail.get(0));
                    }
                } catch (JSONException ignored) {
                }
            }

            // Failures post nothing, so both values stay empty as they were set at the start.
            @Override
            public void onFailure(NetworkResponse error) {
            }
        });
    }

    public String getProduct() {
        return product;
    }
}
