package com.belnovan.fb.model;

/**
 * One relative as the family tree shows them, read from a member of the server's tree data.
 * Gender is "Male", "Female", or "self" for the person the tree is for; isActive is "active" for a
 * registered member.
 */
public class FBRelativeJson {
    private String profileId;
    private String fullName;
    private String relationName;
    private String birthDate;
    private String country;
    private String gender;
    private String username;
    private String isActive;
    private String profileThumbnailUrl;

    public FBRelativeJson() {
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getProfileThumbnailUrl() {
        return profileThumbnailUrl;
    }

    public void setProfileThumbnailUrl(String profileThumbnailUrl) {
        this.profileThumbnailUrl = profileThumbnailUrl;
    }

    @Override
    public String toString() {
        return "FBRelativeJson{profileId=" + profileId + ", fullName=" + fullName + ", relationName=" + relationName + '}';
    }
}
