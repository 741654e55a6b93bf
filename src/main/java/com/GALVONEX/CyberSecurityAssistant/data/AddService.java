/*
 * Model for the home screen's add-service icon, holding only a drawable resource id.
 */
package com.GALVONEX.CyberSecurityAssistant.data;

import com.GALVONEX.CyberSecurityAssistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首頁新增服務圖示
 */
public class AddService {
    private final int imageRes;

    public AddService(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    /**
     * Builds a fresh list on each call, so callers may change it; the list has exactly one entry.
     */
    public static List<AddService> getData() {
        List<AddService> list = new ArrayList<>();
        list.add(new AddService(R.mipmap.add_service_01));
        return list;
    }
}
