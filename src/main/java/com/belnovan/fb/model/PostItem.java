/*
 * Holds one feed post as strings, from ids and text to media and counts, and formats its posting
 * time for display. posted_at is stored as epoch seconds; getPosted_at parses it and renders a UTC
 * date such as "02 Jan 1970", or "" when parsing fails. equals and hashCode both go through
 * getPosted_at, so they compare the formatted day, not the raw timestamp. A viewType string,
 * "normal" by default, marks header, footer or normal rows.
 */
package com.belnovan.fb.model;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * post item java bean
 *
 */

public class PostItem {

    /**
     * SimpleDateFormat pattern: two-digit day, abbreviated month name in the default locale,
     * four-digit year.
     */
    public static final String DATE_OUTPUT_FORMAT  = "dd MMM yyyy";

    public PostItem() {
    }

    private String post_id;
    private String name;
    private String summary;
    private String profile_img_url;
    private String post_text;
    private String post_thumbnail_url;
    private String link_url;
    /**
     * Has no constructor parameter and is left out of equals, hashCode and toString; only its
     * setter changes it.
     */
    private String post_media_path;
    private String post_media_url;
    private String posted_by_profile_id;
    private String posted_at;
    /**
     * The three counts are strings and are not constructor arguments, so they stay null until
     * their setters run.
     */
    private String comment_count;
    private String share_count;
    private String like_count;
    private String post_type;
    private String media_id;
    private String media_duration;
    private String viewType = "normal";

    /**
     * Takes thirteen strings in a fixed order, without post_media_path or the counts; since all
     * share one type, a swapped pair compiles but fills the wrong fields.
     */
    public PostItem(String post_id, String name, String summary, String profile_img_url, String post_text, String post_thumbnail_url, String link_url, String post_media_url, String posted_by_profile_id, String posted_at, String post_type, String media_id, String media_duration) {
        this.post_id = post_id;
        this.name = name;
        this.summary = summary;
        this.profile_img_url = profile_img_url;
        this.post_text = post_text;
        this.post_thumbnail_url = post_thumbnail_url;
        this.link_url = link_url;
        this.post_media_url = post_media_url;
        this.posted_by_profile_id = posted_by_profile_id;
        this.posted_at = posted_at;
        this.post_type = post_type;
        this.media_id = media_id;
        this.media_duration = media_duration;
    }

    /**
     * Turns epoch seconds into text in the given pattern, with a new formatter on each call; month
     * names follow the default locale. Example: 86400 seconds times 1000 is 86,400,000 ms, one day
     * after the epoch, giving "02 Jan 1970" in an English locale. A null timeStamp throws
     * NullPointerException on unboxing, and values above about 9.2e15 seconds wrap when
     * multiplied.
     */
    public static String getDateTimeFromTimeStamp(Long timeStamp, String outputFormat)
    {
        /* date formatter in UTC */
        SimpleDateFormat sdf = new SimpleDateFormat(outputFormat, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(new Date(timeStamp * 1000));
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut first, then an instanceof test, which is also false for null.
        if (this == o) return true;
        if (!(o instanceof PostItem)) return false;

        PostItem postItem = (PostItem) o;

        // post_id, name, summary, profile image URL and poster id are compared by calling equals
        // on this item's value, so these must be non-null here or NullPointerException follows.
        // Text, thumbnail, link, media URL, media id and duration use null-tolerant ternaries in
        // which two nulls match. post_type, the counts and viewType are not compared.
        if (!getPost_id().equals(postItem.getPost_id())) return false;
        if (!getName().equals(postItem.getName())) return false;
        if (!getSummary().equals(postItem.getSummary())) return false;
        if (!getProfile_img_url().equals(postItem.getProfile_img_url())) return false;
        if (getPost_text() != null ? !getPost_text().equals(postItem.getPost_text()) : postItem.getPost_text() != null)
            return false;
        if (getThumbImg_url() != null ? !getThumbImg_url().equals(postItem.getThumbImg_url()) : postItem.getThumbImg_url() != null)
            return false;
        if (getLink_url() != null ? !getLink_url().equals(postItem.getLink_url()) : postItem.getLink_url() != null)
            return false;
        if (getMedia_url() != null ? !getMedia_url().equals(postItem.getMedia_url()) : postItem.getMedia_url() != null)
            return false;
        if (!getPosted_by_profile_id().equals(postItem.getPosted_by_profile_id())) return false;
        if (getMedia_id() != null ? !getMedia_id().equals(postItem.getMedia_id()) : postItem.getMedia_id() != null)
            return false;
        if (getMedia_duration() != null ? !getMedia_duration().equals(postItem.getMedia_duration()) : postItem.getMedia_duration() != null)
            return false;
        // Compares formatted dates: "86400" and "90000" both give "02 Jan 1970" and pass, and any
        // two unparsable values both give "".
        return getPosted_at().equals(postItem.getPosted_at());

    }

    public String getComment_count() {
        return comment_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getMedia_duration() {
        return media_duration;
    }

    public String getMedia_id() {
        return media_id;
    }

    public String getMedia_url() {
        return post_media_url;
    }

    public String getName() {
        return name;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getPost_media_path() {
        return post_media_path;
    }

    public String getPost_text() {
        return post_text;
    }

    public String getPost_type() {
        return post_type;
    }

    /**
     * Parses the stored seconds and formats them with DATE_OUTPUT_FORMAT in UTC. Null, empty or
     * non-numeric text raises NumberFormatException, which is logged at debug level and turned
     * into an empty string.
     */
    public String getPosted_at() {
        long timeStamp = 0;
        try {
            timeStamp = Long.parseLong(posted_at);
        } catch(NumberFormatException e) {
            Log.d("TAG", e.getMessage());
            return "";
        }
        return getDateTimeFromTimeStamp(timeStamp, DATE_OUTPUT_FORMAT);
    }

    public String getPosted_by_profile_id() {
        return posted_by_profile_id;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public String getShare_count() {
        return share_count;
    }

    public String getSummary() {
        return summary;
    }

    public String getThumbImg_url() {
        return post_thumbnail_url;
    }

    public String getViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over a subset of the fields equals checks, leaving out
        // media id and duration, so equal items still hash alike. Like equals, it needs non-null
        // post_id, name, summary, profile image URL and poster id, and it hashes the formatted
        // date.
        int result = getPost_id().hashCode();
        result = 31 * result + getName().hashCode();
        result = 31 * result + getSummary().hashCode();
        result = 31 * result + getProfile_img_url().hashCode();
        result = 31 * result + (getPost_text() != null ? getPost_text().hashCode() : 0);
        result = 31 * result + (getThumbImg_url() != null ? getThumbImg_url().hashCode() : 0);
        result = 31 * result + (getLink_url() != null ? getLink_url().hashCode() : 0);
        result = 31 * result + (getMedia_url() != null ? getMedia_url().hashCode() : 0);
        result = 31 * result + getPosted_by_profile_id().hashCode();
        result = 31 * result + getPosted_at().hashCode();
        return result;
    }

    public boolean isFooter() {
        // A null viewType throws NullPointerException; any value other than the three literals
        // makes all three checks false.
        return viewType.equals("footer") ? true : false;
    }

    public boolean isHeader() {
        return viewType.equals("header") ? true : false;
    }

    public boolean isNormal() {
        return viewType.equals("normal") ? true : false;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public void setMedia_url(String post_media_url) {
        this.post_media_url = post_media_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setPost_media_path(String post_media_path) {
        this.post_media_path = post_media_path;
    }

    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public void setPosted_at(String posted_at) {
        this.posted_at = posted_at;
    }

    public void setPosted_by_profile_id(String posted_by_profile_id) {
        this.posted_by_profile_id = posted_by_profile_id;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public void setShare_count(String share_count) {
        this.share_count = share_count;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Writes post_thumbnail_url, which getThumbImg_url reads; setMedia_url likewise writes
     * post_media_url.
     */
    public void setThumbImg_url(String post_thumbnail_url) {
        this.post_thumbnail_url = post_thumbnail_url;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        // Prints posted_at as stored, not formatted; post_media_path, post_type and viewType are
        // left out.
        return "PostItem{" +
                "post_id='" + post_id + '\'' +
                ", name='" + name + '\'' +
                ", summary='" + summary + '\'' +
                ", profile_img_url='" + profile_img_url + '\'' +
                ", post_text='" + post_text + '\'' +
                ", post_thumbnail_url='" + post_thumbnail_url + '\'' +
                ", link_url='" + link_url + '\'' +
                ", post_media_url='" + post_media_url + '\'' +
                ", posted_by_profile_id='" + posted_by_profile_id + '\'' +
                ", media_id='" + media_id + '\'' +
                ", media_duration='" + media_duration + '\'' +
                ", posted_at='" + posted_at + '\'' +
                ", comment_count='" + comment_count + '\'' +
                ", share_count='" + share_count + '\'' +
                ", like_count='" + like_count + '\'' +
                '}';
    }
}
