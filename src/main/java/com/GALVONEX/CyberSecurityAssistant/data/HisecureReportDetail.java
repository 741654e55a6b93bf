package com.GALVONEX.CyberSecurityAssistant.data;

/**
 * One row of a hiSecure report detail page, filled by Gson from the "data" array. The field names
 * are the JSON keys.
 */
public class HisecureReportDetail {

    private String block_date;
    private String block_time;
    private String device;
    private String content;
    private boolean user_agree;

    public String getBlock_date() {
        return block_date;
    }

    public String getBlock_time() {
        return block_time;
    }

    public String getDevice() {
        return device;
    }

    public String getContent() {
        return content;
    }

    public boolean getUser_agree() {
        return user_agree;
    }
}
