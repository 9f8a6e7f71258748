/*
 * Describes one gallery image for a list: id, title, thumbnail and full-size URLs, and a viewType
 * string that marks the row as header, footer or normal. It implements Serializable, and every
 * field is a String or int.
 */
package com.belnovan.fb.model;

import java.io.Serializable;

/**
 *
 * Photo Item class
 *
 */

public class GalleryImageItem implements Serializable {

    public GalleryImageItem() {}


    private String fullImageUrl;
    private int photoId;
    private String photoTitle;
    private String photo_remote_path;
    private String thumbUrl;
    /**
     * Starts as "normal"; the three is* checks compare against the literals "header", "footer" and
     * "normal", so any other value makes all three return false.
     */
    private String viewType = "normal";

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public int getPhotoId() {
        return photoId;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public String getPhoto_remote_path() {
        return photo_remote_path;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isFooter() {
        // Calls equals on viewType, so a null passed to setViewType makes these checks throw
        // NullPointerException.
        return viewType.equals("footer") ? true : false;
    }

    public boolean isHeader() {
        return viewType.equals("header") ? true : false;
    }

    public boolean isNormal() {
        return viewType.equals("normal") ? true : false;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public void setPhoto_remote_path(String photo_remote_path) {
        this.photo_remote_path = photo_remote_path;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Leaves fullImageUrl and photo_remote_path null; viewType keeps "normal".
     */
    public GalleryImageItem(int photoId, String photoTitle, String thumbUrl) {
        this.photoId = photoId;
        this.photoTitle = photoTitle;
        this.thumbUrl = thumbUrl;
    }

}
