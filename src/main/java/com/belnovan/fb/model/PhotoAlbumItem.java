/*
 * Describes one photo album for a list: album id, title, owner person id, up to three image URLs
 * and a viewType string that marks header, footer or normal rows.
 */
package com.belnovan.fb.model;

/**
 *
 * Photo Album Item class
 *
 */

public class PhotoAlbumItem {

    private int albumId;
    /**
     * Three separate preview URLs; the four-argument constructor fills only the first, and the
     * other two stay null until their setters run.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private String personId;
    private String title;
    /**
     * Defaults to "normal"; the is* checks call equals on it, so a null set here makes them throw,
     * and any other value makes all three false.
     */
    private String viewType = "normal";

    public PhotoAlbumItem() {}

    public int getAlbumId() {
        return albumId;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public String getPersonId() {
        return personId;
    }

    public String getTitle() {
        return title;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isFooter() {
        return viewType.equals("footer") ? true : false;
    }

    public boolean isHeader() {
        return viewType.equals("header") ? true : false;
    }

    public boolean isNormal() {
        return viewType.equals("normal") ? true : false;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Sets only albumId, title, personId and imageUrl1; viewType stays "normal".
     */
    public PhotoAlbumItem(int albumId, String title, String personId, String imageUrl1) {
        this.albumId = albumId;
        this.title = title;
        this.personId = personId;
        this.imageUrl1 = imageUrl1;
    }

}
