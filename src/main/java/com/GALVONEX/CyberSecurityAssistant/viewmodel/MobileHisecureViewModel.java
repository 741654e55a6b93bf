package com.GALVONEX.CyberSecurityAssistant.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.data.HisecureReportDetail;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one account's login state and tokens, plus the report totals and paged report details for
 * the category being viewed.
 */
public class MobileHisecureViewModel extends AndroidViewModel{

    public boolean isToReviewFlow() {
        return toReviewFlow;
    }

    public void setToReviewFlow(boolean toReviewFlow) {
        this.toReviewFlow = toReviewFlow;
    }

    private boolean toReviewFlow = false;
    private String accessToken;
    private String refreshToken;
    private String account;
    private String accountHidden;
    private String utag;
    private int currentPage;
    private int totalPage;

    private String currentCatgType;
    private String currentCatgName;
    private final int queryDays = 30 ;

    private final String product = "MobileHisecure";

    private final String urlRecordMember;
    private final String urlLogin;
    private final String urlReportTotal;
    private final String urlReportDetail;

    private Boolean isLoading = false;
    private List<HisecureReportDetail> reportDetailList = new ArrayList<>();
    /**
     * Same eight keys as catgType and as the totals map built in getReportTotal; this list fixes
     * their display order.
     */
    private final List<String> catgList = Arrays.asList("MC001", "MC002", "MC003", "MC004", "MC005", "MC006", "MC009", "MC010");
    private Hashtable<String, String> catgType = new Hashtable<>();
    private final MutableLiveData<Hashtable<String, Integer>> reportTotalData = new MutableLiveData<>();
    private final MutableLiveData<List<HisecureReportDetail>> reportDetailData = new MutableLiveData<>();

    public MobileHisecureViewModel(Application application) {
        super(application);
        urlRecordMember = application.getString(R.string.urlRecordMember);
        urlLogin = application.getString(R.string.urlMobileHisecureLogin);
        urlReportTotal = application.getString(R.string.urlMobileHisecureReportTotal);
        urlReportDetail = application.getString(R.string.urlMobileHisecureReportDetail);

        catgType.put("MC001", application.getString(R.string.hisecure_share_main_mc001));
        catgType.put("MC002", application.getString(R.string.hisecure_share_main_mc002));
        catgType.put("MC003", application.getString(R.string.hisecure_share_main_mc003));
        catgType.put("MC004", application.getString(R.string.hisecure_share_main_mc004));
        catgType.put("MC005", application.getString(R.string.hisecure_share_main_mc005));
        catgType.put("MC006", application.getString(R.string.hisecure_share_main_mc006));
        catgType.put("MC009", application.getString(R.string.hisecure_share_main_mc009));
        catgType.put("MC010", application.getString(R.string.hisecure_share_main_mc010));
    }

    public String getAccessToken() { return accessToken; }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        // Precondition: account is non-null with at least two characters, or substring throws.
        // Example: "0912345678" becomes "09******78".
        this.accountHidden = "09******" + account.substring(account.length()-2);
        this.account = account;
    }

    public String getAccountHidden() {
        return accountHidden;
    }

    public void setUtag(String utag) {
        this.utag = utag;
    }

    public List<String> getCatgList() {
        return catgList;
    }

    public Hashtable<String, String> getCatgType() {
        return catgType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setCurrentCatgType(String currentCatgType) {
        this.currentCatgType = currentCatgType;
    }

    public String getCurrentCatgName() {
        return currentCatgName;
    }

    public void setCurrentCatgName(String currentCatgName) {
        this.currentCatgName = currentCatgName;
    }

    public MutableLiveData<Hashtable<String, Integer>> getReportTotalData() {
        return reportTotalData;
    }

    public MutableLiveData<List<HisecureReportDetail>> getReportDetailData() {
        return reportDetailData;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void login(ServiceViewModel serviceViewModel, VolleyCallback callback){
        HashMap<String, Object> setting = new HashMap<>();

        // Sends an empty body with an empty account and token, because neither is known until this
        // call succeeds.
        Utils.apiServicePost(product, urlLogin, setting, "", "",  new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Utils.setGaEvent("新增服務_登入_防駭行");
                    JSONObject dataObj = response.getJSONObject("data");

                    // These setters must run before the copies below, since the copies read the
                    // fields; setAccount also fills accountHidden.
                    setAccount(response.get("mobile").toString());
                    setUtag(response.get("utag").toString());
                    setAccessToken(dataObj.get("access_token").toString());
                    setRefreshToken(dataObj.get("refresh_token").toString());

                    String newAccount = account;
                    String newAccountHidden = accountHidden;
                    String newUtag = utag;
                    String newAccessToken = accessToken;
                    String newRefreshToken = refreshToken;
                    int status = 1;

                    List<Service> hisecureServiceList = serviceViewModel.getService(product, newAccount);
                    int sequence;
                    // An account already stored keeps its sequence, so replacing it leaves its
                    // position unchanged. A new one goes last: with 3 services stored it gets 4.
                    if(hisecureServiceList.size() == 0) {
                        sequence = serviceViewModel.getServiceCount() + 1;
                    } else {
                        sequence = hisecureServiceList.get(0).getSequence();
                    }
                    serviceViewModel.replaceServices(new Service("mobile", product,newAccount, newAccountHidden, newUtag, newAccessToken, newRefreshToken, status, sequence));

                    List<Hashtable<String, Object>> myProducts = serviceViewModel.getMyProducts();
                    Hashtable<String, Object> myProduct = new Hashtable<>();
                    myProduct.put("productTypeId", 5);
                    // This entry carries the masked account, not the full one.
                    myProduct.put("account", newAccountHidden);
                    myProduct.put("utag", newUtag);
                    myProducts.add(myProduct);

                    Map<String, Object> members = new HashMap<>();
                    members.put("deviceId", Utils.getDeviceId());
                    members.put("deviceType", 1);
                    members.put("token", Utils.getFCMToken());
                    members.put("data", myProducts);
                    // The member record is posted without waiting for a result, and the caller's
                    // callback does not depend on it.
                    Utils.apiBackendPost(urlRecordMember, members);

                    // The caller hears of success only after the service is stored and the member
                    // record is sent.
                    callback.onSuccess(response);
                } catch (JSONException ignored) {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    public void getReportTotal(ErrorCallback callback) {
        Map<String, Object> setting = new HashMap<>();
        // Both totals and details cover queryDays (30) days back up to today.
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));

        Map<String, Object> query = new HashMap<>();
        query.put("mobile", account);
        query.put("setting", setting);

        Utils.apiServiceGet(product, urlReportTotal, query, account, accessToken, new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing or non-object field falls back to all zeros, so observers always
                // receive all eight category keys.
                Hashtable<String, Integer> reportTotal = new Hashtable<>();

                try {
                    JSONObject data = response.getJSONObject("data");
                    reportTotal.put("MC001", Integer.parseInt(data.get("MC001").toString()));
                    reportTotal.put("MC002", Integer.parseInt(data.get("MC002").toString()));
                    reportTotal.put("MC003", Integer.parseInt(data.get("MC003").toString()));
                    reportTotal.put("MC004", Integer.parseInt(data.get("MC004").toString()));
                    reportTotal.put("MC005", Integer.parseInt(data.get("MC005").toString()));
                    reportTotal.put("MC006", Integer.parseInt(data.get("MC006").toString()));
                    reportTotal.put("MC009", Integer.parseInt(data.get("MC009").toString()));
                    reportTotal.put("MC010", Integer.parseInt(data.get("MC010").toString()));
                } catch (JSONException ignored) {
                    reportTotal.put("MC001", 0);
                    reportTotal.put("MC002", 0);
                    reportTotal.put("MC003", 0);
                    reportTotal.put("MC004", 0);
                    reportTotal.put("MC005", 0);
                    reportTotal.put("MC006", 0);
                    reportTotal.put("MC009", 0);
                    reportTotal.put("MC010", 0);
                }
                reportTotalData.setValue(reportTotal);
            }

            @Override
            public void onFailure(NetworkResponse error) {
                callback.onFailure(error);
            }
        });
    }

    public void getReportDetail(boolean clear, ErrorCallback callback) {
        // Only one detail request may be in flight. Every exit path below resets isLoading, or
        // later pages would never load.
        if(isLoading) { return; }
        isLoading = true;
        // A cleared load starts again from page 1. Posting an empty list first lets observers drop
        // old rows before the new page arrives.
        if(clear) {
            currentPage = 1;
            reportDetailList = new ArrayList<>();
            reportDetailData.setValue(new ArrayList<>());
        } else if (currentPage > totalPage){
            isLoading = false;
            return;
        }

        Map<String, Object> setting = new HashMap<>();
        setting.put("start_time", Utils.getDate(queryDays, true));
        setting.put("end_time", Utils.getDate(0, true));
        setting.put("catg_type", currentCatgType);
        setting.put("pages", currentPage);
        // Page size is fixed at 30, so one page equals one currentPage step.
        setting.put("page_size", 30);

        Map<String, Object> query = new HashMap<>();
        query.put("mobile", account);
        query.put("setting", setting);

        Utils.apiServiceGet(product, urlReportDetail, query, account, accessToken,  new Utils.ServiceCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Stores the next page to ask for. "total" is compared against currentPage as
                    // a page count. Example: pages=2, total=5 gives currentPage 3, and loading
                    // stops once it reaches 6.
                    currentPage = Integer.parseInt(response.get("pages").toString()) + 1;
                    totalPage = Integer.parseInt(response.get("total").toString());
                    List<HisecureReportDetail> data = new Gson().fromJson(String.valueOf(response.get("data")), new TypeToken<List<HisecureReportDetail>>(){}.getType());
                    // Pages accumulate in one list, and that same list instance is posted each
                    // time.
                    reportDetailList.addAll(data);
                    reportDetailData.setValue(reportDetailList);
                    isLoading = false;
                } catch (JSONException ignored) {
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

    public String getProduct() { return product; }

    public interface VolleyCallback {
        void onSuccess(JSONObject response);
        void onFailure(NetworkResponse error);
    }

    public interface ErrorCallback {
        void onFailure(NetworkResponse error);
    }
}
