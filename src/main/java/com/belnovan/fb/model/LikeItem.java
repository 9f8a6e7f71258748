/*
 * Plain holder for one like record: its id, the liked post's id, the source id and a timestamp,
 * all kept as strings exactly as given.
 */
package com.belnovan.fb.model;

/**
 *
 * Like Item class
 *
 */

public class LikeItem {

    public LikeItem() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike NotificationItem, the timestamp here is never parsed; getTimestamp returns the raw
     * string.
     */
    private String id;
    private String post_id;
    private String source_id;
    private String timestamp;

    @Override
    public String toString() {
        return "LikeItem{" +
                "id='" + id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", post_id='" + post_id + '\'' +
                ", source_id='" + source_id + '\'' +
                '}';
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Parameter order is id, timestamp, post_id, source_id, which differs from the field order, so
     * callers must pass the timestamp second.
     */
    public LikeItem(String id, String timestamp, String post_id, String source_id) {
        this.id = id;
        this.timestamp = timestamp;
        this.post_id = post_id;
        this.source_id = source_id;
    }
}
