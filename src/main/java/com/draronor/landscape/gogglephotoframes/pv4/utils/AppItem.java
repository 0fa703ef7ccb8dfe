/*
 * Holds one row of the app list: a thumbnail URL, a display name, a link and a view type.
 */
package com.draronor.landscape.gogglephotoframes.pv4.utils;

public class AppItem {
    private String imageUrl;
    private String name;
    private String url;
    /**
     * 1 marks an app row and 2 an ad row, as ItemListFragment sets them.
     */
    private int viewType;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
