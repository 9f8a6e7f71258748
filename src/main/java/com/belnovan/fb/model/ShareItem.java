/*
 * Holds one share record as four strings (its id, a timestamp, the post id and the source id),
 * filled either all at once through the four-argument constructor or field by field through the
 * setters after the empty constructor.
 */
package com.belnovan.fb.model;

public class ShareItem {
    private String id;
    private String timestamp;
    private String post_id;
    private String source_id;

    public String getId() {
        return id;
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

    public void setId(String id) {
        this.id = id;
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

    @Override
    public String toString() {
        return "ShareItem{" +
                "id='" + id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", post_id='" + post_id + '\'' +
                ", source_id='" + source_id + '\'' +
                '}';
    }

    /**
     * Arguments go in field order id, timestamp, post_id, source_id; all four are strings, so
     * swapping two still compiles and nothing here catches it.
     */
    public ShareItem(String id, String timestamp, String post_id, String source_id) {
        this.id = id;
        this.timestamp = timestamp;
        this.post_id = post_id;
        this.source_id = source_id;
    }

    public ShareItem() {
    }
}
