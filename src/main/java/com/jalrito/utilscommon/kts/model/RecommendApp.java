package com.jalrito.utilscommon.kts.model;

/**
 * One app of the recommended list; id is its package name.
 */
public class RecommendApp {

    private String id;
    private String title;
    private String description;
    private String urlIcon;
    private String urlBanner;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrlBanner() {
        return urlBanner;
    }
}
