/*
 * Plain data holder for one comment on a post: id, timestamp and type as raw strings, the text, an
 * optional comment image URL, the commenter's id, name and image URL, and a view type that marks
 * list rows. No field is parsed or checked.
 */
package com.belnovan.fb.model;

public class CommentItem {

    private String id;
    /**
     * Kept as the raw string it was set with; nothing here converts or formats it.
     */
    private String timestamp;
    private String type;
    private String text;
    private String source_profile_image_url;
    private String post_id;
    private String comment_img_url;
    private String source_id;
    private String source_profile_name;
    /**
     * The constructor does not set this, so every new item starts as "normal".
     */
    private String viewType = "normal"; // normal or header or footer

    public CommentItem() {
    }

    /**
     * The parameter order differs from the field order: the name comes eighth and source_id ninth,
     * so swapping them at a call site stores each in the other's field.
     */
    public CommentItem(String id, String timestamp, String type, String text, String source_profile_image_url, String post_id, String comment_img_url, String source_profile_name, String source_id ) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.text = text;
        this.source_profile_image_url = source_profile_image_url;
        this.post_id = post_id;
        this.comment_img_url = comment_img_url;
        this.source_id = source_id;
        this.source_profile_name = source_profile_name;
    }

    public String getComment_img_url() {
        return comment_img_url;
    }

    public String getId() {
        return id;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getSource_profile_image_url() {
        return source_profile_image_url;
    }

    public String getSource_profile_name() {
        return source_profile_name;
    }

    public String getText() {
        return text;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getViewType() { return viewType; }

    /**
     * Only exact lowercase matches count; a null set through setViewType makes these throw
     * NullPointerException.
     */
    public boolean isFooter() { if(viewType.equals("footer")) return true; else return false; }

    public boolean isHeader() { if(viewType.equals("header")) return true; else return false; }

    public boolean isNormal() { if(viewType.equals("normal")) return true; else return false; }

    public void setComment_img_url(String comment_img_url) {
        this.comment_img_url = comment_img_url;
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

    public void setSource_profile_image_url(String source_profile_image_url) {
        this.source_profile_image_url = source_profile_image_url;
    }

    public void setSource_profile_name(String source_profile_name) {
        this.source_profile_name = source_profile_name;
    }

    public void setText(String text) {
        this.text = text;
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
        // Prints the fields through source_id; source_profile_name and viewType are not included.
        return "CommentItem{" +
                "id='" + id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", text='" + text + '\'' +
                ", source_profile_image_url='" + source_profile_image_url + '\'' +
                ", post_id='" + post_id + '\'' +
                ", comment_img_url='" + comment_img_url + '\'' +
                ", source_id='" + source_id + '\'' +
                '}';
    }
}
