/*
 * Describes one video in a library, either remote (thumbnail and full URL) or local (a path and an
 * upload flag), plus a view type that marks list rows as header, footer or normal. equals and
 * hashCode cover the same nine fields and leave out viewType. As a result, the same video shown as
 * a header and as a normal row compares equal.
 */
package com.belnovan.fb.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    private int libraryId;
    private int videoId;
    private String title = "";
    /**
     * personId has no default, unlike title and thumbUrl, so an item from the empty constructor
     * holds null here until setPersonId runs.
     */
    private String personId;
    private String thumbUrl = "";
    private String fullVideoUrl = "";
    private boolean isLocalVideo = false;
    private String localPath = "";
    /**
     * Starts true, so an item counts as uploaded unless setIsUploaded(false) is called; neither
     * constructor changes it.
     */
    private boolean isUploaded = true;
    private String viewType = "normal";

    public @Override
    boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoItem)) return false;

        VideoItem videoItem = (VideoItem) o;

        // Primitive fields are checked first. title, personId and thumbUrl are then compared by
        // calling equals on this object's value, so they must be non-null, while fullVideoUrl and
        // localPath are compared null-safely.
        if (getLibraryId() != videoItem.getLibraryId()) return false;
        if (getVideoId() != videoItem.getVideoId()) return false;
        if (isLocalVideo() != videoItem.isLocalVideo()) return false;
        if (isUploaded() != videoItem.isUploaded()) return false;
        if (!getTitle().equals(videoItem.getTitle())) return false;
        if (!getPersonId().equals(videoItem.getPersonId())) return false;
        if (!getThumbUrl().equals(videoItem.getThumbUrl())) return false;
        if (getFullVideoUrl() != null ? !getFullVideoUrl().equals(videoItem.getFullVideoUrl()) : videoItem.getFullVideoUrl() != null)
            return false;
        return !(getLocalPath() != null ? !getLocalPath().equals(videoItem.getLocalPath()) : videoItem.getLocalPath() != null);

    }

    /**
     * localPath, isUploaded and viewType keep their defaults of an empty string, true and normal.
     */
    public VideoItem(int libraryId, int videoId, String title, String personId, String thumbUrl, String fullVideoUrl, boolean isLocalVideo) {
        this.libraryId = libraryId;
        this.videoId = videoId;
        this.title = title;
        this.personId = personId;
        this.thumbUrl = thumbUrl;
        this.fullVideoUrl = fullVideoUrl;
        this.isLocalVideo = isLocalVideo;
    }

    public VideoItem() {
    }

    public String getFullVideoUrl() {
        return fullVideoUrl;
    }

    public int getLibraryId() {
        return libraryId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getPersonId() {
        return personId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        // Combines the fields equals uses with the usual multiplier of 31, so equal items give
        // equal hashes; title, personId and thumbUrl must be non-null here too, while null URLs
        // and paths add 0.
        int result = getLibraryId();
        result = 31 * result + getVideoId();
        result = 31 * result + getTitle().hashCode();
        result = 31 * result + getPersonId().hashCode();
        result = 31 * result + getThumbUrl().hashCode();
        result = 31 * result + (getFullVideoUrl() != null ? getFullVideoUrl().hashCode() : 0);
        // Booleans add 1 for true and 0 for false; e.g. a local, uploaded item adds 1 at this step
        // and 1 at the last.
        result = 31 * result + (isLocalVideo() ? 1 : 0);
        result = 31 * result + (getLocalPath() != null ? getLocalPath().hashCode() : 0);
        result = 31 * result + (isUploaded() ? 1 : 0);
        return result;
    }

    public boolean isFooter() {
        // The field is the receiver of equals, so a null viewType makes isFooter, isHeader and
        // isNormal throw NullPointerException.
        if (viewType.equals("footer")) return true;
        else
            return false;
    }

    public boolean isHeader() {
        if (viewType.equals("header")) return true;
        else
            return false;
    }

    public boolean isLocalVideo() {
        return isLocalVideo;
    }

    public boolean isNormal() {
        if (viewType.equals("normal")) return true;
        else
            return false;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setFullVideoUrl(String fullVideoUrl) {
        this.fullVideoUrl = fullVideoUrl;
    }

    public void setIsLocalVideo(boolean isLocalVideo) {
        this.isLocalVideo = isLocalVideo;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setLibraryId(int libraryId) {
        this.libraryId = libraryId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        return "VideoItem{" +
                "libraryId=" + libraryId +
                ", videoId=" + videoId +
                ", title='" + title + '\'' +
                ", personId='" + personId + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", fullVideoUrl='" + fullVideoUrl + '\'' +
                ", isLocalVideo=" + isLocalVideo +
                ", localPath='" + localPath + '\'' +
                ", isUploaded=" + isUploaded +
                '}';
    }
}
