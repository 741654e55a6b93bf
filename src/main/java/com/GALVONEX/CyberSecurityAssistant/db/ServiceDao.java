/*
 * Room queries for the service table. They cover observable lists sorted by sequence, a
 * synchronous lookup by product and account, and the write statements that ServiceRepository runs
 * on the write executor.
 */
package com.GALVONEX.CyberSecurityAssistant.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ServiceDao {
    @Query("SELECT * FROM service ORDER BY sequence")
    LiveData<List<Service>> getAllServices();

    // type "" 為全部
    @Query("SELECT * FROM service WHERE :type = '' OR type = :type ORDER BY sequence")
    LiveData<List<Service>> getTypeServices(String type);

    /**
     * Synchronous rather than LiveData, so it returns at once. Product plus account is unique, so
     * the list holds zero or one row.
     */
    @Query("SELECT * FROM service WHERE product = :product AND account = :account")
    List<Service> getService(String product, String account);

    // 同一產品與帳號再次登入時取代舊資料
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replaceServices(Service... services);

    /**
     * Matches rows by primary key, so the objects passed in must carry the id they were read with.
     */
    @Update
    void updateServices(Service... services);

    /**
     * Changes only the token, masked-account and utag columns of the matching row, leaving status
     * and sequence as they were. If the pair is not stored, no row changes.
     */
    @Query("UPDATE service SET accessToken = :accessToken, refreshToken = :refreshToken, hiddenAcc = :hiddenAcc, utag = :utag WHERE product = :product AND account = :account")
    void updateTokenServices(String product, String account, String accessToken, String refreshToken, String hiddenAcc, String utag);

    @Query("UPDATE service SET status = :status WHERE id = :id")
    void updateStatusServices(Integer id, Integer status);

    @Query("DELETE FROM service WHERE id = :id")
    void deleteServices(Integer id);
}
