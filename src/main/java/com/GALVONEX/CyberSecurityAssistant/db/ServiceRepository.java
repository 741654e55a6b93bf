/*
 * Wraps ServiceDao. Reads pass straight through and return LiveData, or a plain list for
 * getService. Each write is queued on AppDatabase's single write thread and returns before it
 * runs, so a read made right after a write may still see the old data.
 */
package com.GALVONEX.CyberSecurityAssistant.db;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

public class ServiceRepository {
    private final ServiceDao serviceDao;

    public ServiceRepository(Application application) {
        serviceDao = AppDatabase.getDatabase(application).serviceDao();
    }

    public LiveData<List<Service>> getAllServices() { return serviceDao.getAllServices(); }
    public LiveData<List<Service>> getTypeServices(String type) { return serviceDao.getTypeServices(type); }
    public List<Service> getService(String product, String account) { return serviceDao.getService(product, account); }

    /**
     * Returns before the row is written, so a getService call made right after this may not find
     * the row yet.
     */
    public void replaceServices(Service... services) {
        AppDatabase.databaseWriteExecutor.execute(() -> serviceDao.replaceServices(services));
    }

    public void updateServices(Service... services) {
        AppDatabase.databaseWriteExecutor.execute(() -> serviceDao.updateServices(services));
    }

    /**
     * params: product, account, accessToken, refreshToken, hiddenAcc, utag
     */
    public void updateTokenServices(String... params) {
        // The params are read by position inside the task, so callers must pass all six values in
        // the documented order. With fewer values, the index error is thrown on the write thread
        // rather than at the call.
        AppDatabase.databaseWriteExecutor.execute(() -> serviceDao.updateTokenServices(params[0], params[1], params[2], params[3], params[4], params[5]));
    }

    /**
     * params: id, status
     */
    public void updateStatusServices(Integer... params) {
        // This uses the same positional rule: params[0] is the row id and params[1] is the new
        // status, for example 1 for OK.
        AppDatabase.databaseWriteExecutor.execute(() -> serviceDao.updateStatusServices(params[0], params[1]));
    }

    public void deleteServices(Integer id) {
        AppDatabase.databaseWriteExecutor.execute(() -> serviceDao.deleteServices(id));
    }
}
