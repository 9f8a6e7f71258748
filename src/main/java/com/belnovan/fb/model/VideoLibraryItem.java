/*
 * Describes one video library row: an id, a title, a person id, up to three image URLs and a view
 * type that marks the row as header, footer or normal, defaulting to normal. The four-argument
 * constructor fills only the first image URL. imageUrl2 and imageUrl3 stay null until their
 * setters run.
 */
package com.belnovan.fb.model;

public class VideoLibraryItem {
    private int libraryId;
    private String title;
    private String personId;
    /**
     * isHeader, isFooter and isNormal test this exact text, so any other value, such as Header,
     * makes all three return false, and null makes them throw NullPointerException.
     */
    private String viewType = "normal";
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;

    public VideoLibraryItem(int libraryId, String title, String personId, String imageUrl1) {
        this.libraryId = libraryId;
        this.title = title;
        this.personId = personId;
        this.imageUrl1 = imageUrl1;
    }

    /**
     * The empty constructor leaves every field but viewType null or 0.
     */
    public VideoLibraryItem() {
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

    public int getLibraryId() {
        return libraryId;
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
        if (viewType.equals("footer")) return true;
        else
            return false;
    }

    public boolean isHeader() {
        if (viewType.equals("header")) return true;
        else
            return false;
    }

    public boolean isNormal() {
        if (viewType.equals("normal")) return true;
        else
            return false;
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

    public void setLibraryId(int libraryId) {
        this.libraryId = libraryId;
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
}
