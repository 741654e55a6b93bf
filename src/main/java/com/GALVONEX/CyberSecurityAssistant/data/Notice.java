/*
 * Notice model filled by Gson from JSON and exposed through read-only getters; a field stays null
 * when its key is absent.
 */
package com.GALVONEX.CyberSecurityAssistant.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知 (Gson)
 */
public class Notice {
    private String id;
    private String title;
    private String createdAt;
    private List<String> contentSet;
    private List<String> imageSet;
    private String link;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getCreatedAt() { return createdAt; }
    public List<String> getContentSet() { return contentSet; }
    /**
     * Returns a new ArrayList copy, or null when no images were sent, so the result can go
     * straight into a Bundle.
     */
    public ArrayList<String> getImageSet() { return imageSet == null ? null : new ArrayList<>(imageSet); }
    public String getLink() { return link; }
}
