/*
 * Room entity for one signed-in service account. After construction only id and sequence can
 * change; any other field changes through DAO update queries or by writing a new object. The
 * unique index on product plus account makes a second login of the same account collide with the
 * stored row, and ServiceDao's REPLACE relies on that collision.
 */
package com.GALVONEX.CyberSecurityAssistant.db;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One stored service. type is "hinet" or "mobile"; status 1 = OK, 2 unsubscribed, 3 password
 * modified, 4 refresh token invalid, 5 other; sequence is the place in the list.
 */
@Entity(tableName = "service", indices = {@Index(value = {"product", "account"}, unique = true)})
public class Service {
    // Boxed, so it stays null on a new object and Room then generates the key on insert.
    @PrimaryKey(autoGenerate = true)
    private Integer id;
    private final String type;
    private final String product;
    private final String account;
    private final String hiddenAcc;
    private final String utag;
    private final String accessToken;
    private final String refreshToken;
    private final Integer status;
    // Not final, because drag reordering rewrites it and the rows are saved back with an update.
    private int sequence;

    public Service(String type, String product, String account, String hiddenAcc, String utag,
                   String accessToken, String refreshToken, Integer status, int sequence) {
        this.type = type;
        this.product = product;
        this.account = account;
        this.hiddenAcc = hiddenAcc;
        this.utag = utag;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.status = status;
        this.sequence = sequence;
    }

    public Integer getId() { return id; }
    // Room fills id through this setter when it reads rows, because the constructor does not take
    // an id.
    public void setId(Integer id) { this.id = id; }
    public String getType() { return type; }
    public String getProduct() { return product; }
    public String getAccount() { return account; }
    public String getHiddenAcc() { return hiddenAcc; }
    public String getUtag() { return utag; }
    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public Integer getStatus() { return status; }
    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }
}
