/*
 * Holds the app's stored services and turns them into per-service product summaries, backed by a
 * ServiceRepository for queries and updates. setServiceList maps each service to a numeric product
 * type, sets three global feature flags in Utils, and keeps the summaries for getMyProducts. It
 * may also post them to a backend once. check_service starts remote subscription checks, and their
 * callbacks write a status code back to each service row, gated by checkTag so this runs only once
 * until setCheckTag(true) is called again.
 */
package com.GALVONEX.CyberSecurityAssistant.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.GALVONEX.CyberSecurityAssistant.db.Service;
import com.GALVONEX.CyberSecurityAssistant.db.ServiceRepository;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceViewModel extends AndroidViewModel {
    private boolean checkTag = true;
    private Integer serviceCount = 0;
    private final ServiceRepository serviceRepository;
    /**
     * Starts as an empty list so getMyProducts never returns null before setServiceList runs.
     */
    private List<Hashtable<String, Object>> myProducts = new ArrayList<>();

    public ServiceViewModel(Application application) {
        super(application);
        serviceRepository = new ServiceRepository(application);
    }
    public Integer getServiceCount() {
        return serviceCount;
    }
    public void setServiceCount(Integer serviceCount) {
        this.serviceCount = serviceCount;
    }

    public LiveData<List<Service>> getAllServices() {
        return serviceRepository.getAllServices();
    }
    public LiveData<List<Service>> getTypeServices(String product) { return serviceRepository.getTypeServices(product); }
    public List<Service> getService(String product, String account) { return serviceRepository.getService(product, account); }
    public void setCheckTag(boolean checkTag) { this.checkTag = checkTag; }
    public void updateServices(Service... services) { serviceRepository.updateServices(services); }
    public void replaceServices(Service... services) { serviceRepository.replaceServices(services); }
    public void updateTokenServices(String... params) { serviceRepository.updateTokenServices(params); }
    public void updateStatusServices(Integer... params) { serviceRepository.updateStatusServices(params); }
    public void deleteServices(Integer id) { serviceRepository.deleteServices(id); }

    /**
     * Rebuilds the summaries and the feature flags from the full list on every call, replacing the
     * previous state rather than merging with it.
     */
    public void setServiceList(List<Service> services) {
        List<Hashtable<String, Object>> jsonList = new ArrayList<>();
        boolean hasAntiSex = false;
        boolean hasHackKeeper = false;
        boolean hasTimeControl = false;

        for (int i = 0; i < services.size(); i ++) {
            Service service = services.get(i);
            // A product matching no case keeps type 0, sets no flag, and still gets an entry with
            // productTypeId 0.
            int type = 0;
            switch (service.getProduct()) {
                case "HinetHicare":
                    type = 1;
                    break;
                case "HinetHisecure":
                    type = 2;
                    break;
                case "HinetOtm":
                    type = 3;
                    break;
                case "MobileHicare":
                    type = 4;
                    break;
                case "MobileHisecure":
                    type = 5;
                    break;
            }
            // Each flag stays true once any service sets it, so for HinetHicare followed by
            // HinetOtm, hasAntiSex and hasTimeControl end true and hasHackKeeper ends false.
            if (hasAntiSex || type == 1 || type == 4) {
                hasAntiSex = true;
            }
            if (hasHackKeeper || type == 2 || type == 5) {
                hasHackKeeper = true;
            }
            if (hasTimeControl || type == 3) {
                hasTimeControl = true;
            }

            Hashtable<String, Object> json = new Hashtable<>();
            json.put("productTypeId", type);
            // Hashtable throws NullPointerException on null values, so a missing account or utag
            // is stored as an empty string.
            json.put("account", (service.getHiddenAcc() == null ? "" : service.getHiddenAcc()));
            json.put("utag", (service.getUtag() == null ? "" : service.getUtag()));
            jsonList.add(json);
        }

        // Flags are written even for an empty list, which resets all three to false.
        Utils.setHasAntiSex(hasAntiSex);
        Utils.setHasHackKeeper(hasHackKeeper);
        Utils.setHasTimeControl(hasTimeControl);
        myProducts = jsonList;
        // 偵測是否要同步會員產品資料至後端
        if (Utils.getIsSyncRecordMember()) {
            // The sync flag is cleared before posting, so later calls skip the upload unless
            // something sets the flag again.
            Utils.setIsSyncRecordMember(false);
            String url = getApplication().getString(R.string.urlRecordMember);
            Map<String, Object> json = new HashMap<>();
            json.put("deviceId", Utils.getDeviceId());
            json.put("deviceType", 1);
            json.put("token", Utils.getFCMToken());
            // This is the same list object now held in myProducts.
            json.put("data", jsonList);
            Utils.apiBackendPost(url, json);
        }
    }
    public List<Hashtable<String, Object>> getMyProducts() { return myProducts; }

    public void check_service(List<Service> services) {
        // Clearing the tag before the loop makes repeated calls, such as from several LiveData
        // updates, start no new checks.
        if (checkTag) {
            checkTag = false;
            for (int i = 0; i < services.size(); i ++) {
                checkSubscribe(services.get(i));
            }
        }
    }

    private void checkSubscribe(Service service) {
        // The id is captured in a final local so the asynchronous callbacks know which row to
        // update.
        final int id = service.getId();
        Utils.checkSubscribe(service.getProduct(), service.getAccount(), service.getAccessToken(), new Utils.SubscribeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Status codes written here: 1 subscribed, 2 query succeeded but unsubscribed, 3
                // management password reset, 4 refresh token invalid, 5 any other failure.
                updateStatusServices(id, 1);
            }

            @Override
            public void onUnsubscription(JSONObject response) {
                try {
                    // A successful response with any other message, or a JSON error from a missing
                    // key, leaves the status unchanged.
                    if (Boolean.parseBoolean(response.get("success").toString()) == true) {
                        if(response.get("message").toString().equals("Query Successful."))
                            updateStatusServices(id, 2);
                        else if(response.get("message").toString().equals("Password Modified.")) // 重設過管理密碼
                            updateStatusServices(id, 3);
                    } else { // 其他失敗原因
                        updateStatusServices(id, 5);
                    }
                } catch (JSONException ignored) { }
            }

            @Override
            public void onFailure(NetworkResponse response) {
                // A failure with no response body leaves the stored status as it was.
                if (response.data != null) {
                    try {
                        // The body is decoded with the platform default charset and must be a JSON
                        // object with a message key, or the status is left unchanged.
                        Object message = new JSONObject(new String(response.data)).get("message");
                        if ("The refresh token is invalid.".equals(message.toString())) // refresh_token失效
                            updateStatusServices(id, 4);
                        else // 其他錯誤
                            updateStatusServices(id, 5);
                    } catch (JSONException ignored) { }
                }
            }
        });
    }
}
