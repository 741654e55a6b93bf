package com.GALVONEX.CyberSecurityAssistant.data;

/**
 * One OTM edit record, filled by Gson from the "data" array. The field names are the JSON keys.
 */
public class HinetOtmEditRecord {

    private String edit_date;
    private String category;
    private String edit_time;
    private String device;
    private String edit_ip;

    public String getEdit_date() {
        return edit_date;
    }

    public String getCategory() {
        return category;
    }

    public String getEdit_time() {
        return edit_time;
    }

    public String getDevice() {
        return device;
    }

    public String getEdit_ip() {
        return edit_ip;
    }
}
