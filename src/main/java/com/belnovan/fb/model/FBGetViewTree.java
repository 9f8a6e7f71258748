/*
 * Pairs a tree of relative arrays (FBViewTreeJsonClass) with the profile id it belongs to and a
 * parent profile id. getPid and setPid read and write the profile_id field.
 */
package com.belnovan.fb.model;

public class FBGetViewTree {
    private FBViewTreeJsonClass fftViewTreeJsonClass;
    private String parentPid;
    private String profile_id;

    public FBViewTreeJsonClass getFftViewTreeJsonClass() {
        return fftViewTreeJsonClass;
    }

    public String getParentPid() {
        return parentPid;
    }

    public String getPid() {
        return profile_id;
    }

    public void setFftViewTreeJsonClass(FBViewTreeJsonClass fftViewTreeJsonClass) {
        this.fftViewTreeJsonClass = fftViewTreeJsonClass;
    }

    public void setParentPid(String parentPid) {
        this.parentPid = parentPid;
    }

    public void setPid(String profile_id) {
        this.profile_id = profile_id;
    }
}
