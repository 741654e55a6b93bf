package com.GALVONEX.CyberSecurityAssistant.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose vertical scrolling can be switched off, used while the OTM setting
 * list is masked.
 */
public class OtmLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public OtmLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
