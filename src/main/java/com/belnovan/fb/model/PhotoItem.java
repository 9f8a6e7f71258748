/*
 * Describes one photo that may be on the device or on a server: ids, title, thumbnail and
 * full-size URLs with matching keys, a local path, and flags for local, selected and uploaded
 * state. A viewType string marks header, footer or normal rows. The class implements Serializable,
 * and every field is a String, int or boolean.
 */
package com.belnovan.fb.model;

import java.io.Serializable;

/**
 *
 * Photo Item class
 *
 */

public class PhotoItem implements Serializable {

    private int albumId;
    /**
     * String fields default to "" rather than null; personId and photo_remote_path have no default
     * and start null.
     */
    private String fullImageKey = "";
    private String fullImageUrl = "";
    /**
     * A new item starts as not local and not selected, and isUploaded starts true, so it reports
     * uploaded until setIsUploaded(false) is called.
     */
    private boolean isLocalImage = false;
    private String localPath = "";
    private boolean isSelected = false;
    private boolean isUploaded = true;
    private String personId;
    private int photoId;
    private String photo_remote_path;
    private String thumbKey = "";
    private String thumbUrl = "";
    private String title = "";
    private String viewType = "normal";

    public PhotoItem() {
    }


    public int getAlbumId() {
        return albumId;
    }

    public String getFullImageKey() {
        return fullImageKey;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getPersonId() {
        return personId;
    }

    public int getPhotoId() {
        return photoId;
    }

    public String getPhoto_remote_path() {
        return photo_remote_path;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isFooter() {
        // Calls equals on viewType: a null set through setViewType makes these throw
        // NullPointerException, and a value other than "header", "footer" or "normal" makes all
        // three false.
        return viewType.equals("footer") ? true : false;
    }

    public boolean isHeader() {
        return viewType.equals("header") ? true : false;
    }

    public boolean isLocalImage() {
        return isLocalImage;
    }

    public boolean isNormal() {
        return viewType.equals("normal") ? true : false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setFullImageKey(String fullImageKey) {
        this.fullImageKey = fullImageKey;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
    }

    /**
     * Named setIsLocalImage, while the selected flag uses setSelected; each writes its matching
     * private boolean.
     */
    public void setIsLocalImage(boolean isLocalImage) {
        this.isLocalImage = isLocalImage;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setPhoto_remote_path(String photo_remote_path) {
        this.photo_remote_path = photo_remote_path;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Sets seven fields; the keys and localPath keep "", isSelected stays false, isUploaded true
     * and photo_remote_path null. Passing null for title or a URL replaces its "" default with
     * null.
     */
    public PhotoItem(int albumId, int photoId, String title, String personId, String thumbUrl, String fullImageUrl, boolean isLocalImage) {
        this.albumId = albumId;
        this.photoId = photoId;
        this.title = title;
        this.personId = personId;
        this.thumbUrl = thumbUrl;
        this.fullImageUrl = fullImageUrl;
        this.isLocalImage = isLocalImage;
    }

}
