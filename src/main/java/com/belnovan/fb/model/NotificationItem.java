/*
 * Holds one notification record as strings and turns its stored epoch-seconds timestamp into a
 * relative phrase through Android's DateUtils. A viewType string, "normal" by default, tells a
 * list whether the item is a header, footer or ordinary row. toString prints the raw timestamp,
 * not the relative phrase.
 */
package com.belnovan.fb.model;

import android.text.format.DateUtils;

/**
 *
 * Notification Item class
 *
 */

public class NotificationItem {

    public NotificationItem() {}

    private String id;
    /**
     * Epoch seconds as a decimal string, the form getTimestamp expects.
     */
    private String timestamp;
    private String type;
    private String status;
    private String detail_url;
    private String description;
    private String source_profile_image_url;
    private String source_id;
    private String viewType = "normal";

    public String getDescription() {
        return description;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getId() {
        return id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getSource_profile_image_url() {
        return source_profile_image_url;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, and
        // nothing here catches it.
        long seconds = Long.parseLong(timestamp);
        // Seconds times 1000 give milliseconds, which are compared with the current time with
        // seconds as the smallest unit; a timestamp 120 seconds old yields a phrase like "2
        // minutes ago" in an English locale. The result changes between calls as time passes.
        return DateUtils.getRelativeTimeSpanString(seconds* 1000, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
    }

    public String getType() {
        return type;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isFooter() {
        // Throws NullPointerException if viewType was set to null; any value other than the three
        // literals makes all three checks false.
        return viewType.equals("footer") ? true : false;
    }

    public boolean isHeader() {
        return viewType.equals("header") ? true : false;
    }

    public boolean isNormal() {
        return viewType.equals("normal") ? true : false;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setSource_profile_image_url(String source_profile_image_url) {
        this.source_profile_image_url = source_profile_image_url;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        return "NotificationItem{" +
                "id='" + id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", detail_url='" + detail_url + '\'' +
                ", description='" + description + '\'' +
                ", source_profile_image_url='" + source_profile_image_url + '\'' +
                ", source_id='" + source_id + '\'' +
                '}';
    }

    /**
     * Leaves viewType at "normal".
     */
    public NotificationItem(String id, String timestamp, String type, String status, String detail_url, String description, String source_profile_image_url, String source_id) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.status = status;
        this.detail_url = detail_url;
        this.description = description;
        this.source_profile_image_url = source_profile_image_url;
        this.source_id = source_id;
    }

}
