/*
 * Gson model for one tutorial image, holding only its source string.
 */
package com.GALVONEX.CyberSecurityAssistant.data;

/**
 * 教學頁圖片 (Gson)
 */
public class Tutorial {
    private String src;

    public String getSrc() {
        return src;
    }
}
