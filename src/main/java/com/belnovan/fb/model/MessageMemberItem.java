/*
 * Holds one member shown in messaging: a numeric id, name, username, relation, profile id and
 * image URL, plus ready-made age and place text. Getters and setters mostly put camelCase names
 * over snake_case fields, and the profile id is reached only through getPid and setPid.
 */
package com.belnovan.fb.model;

/**
 *
 * Message member item class
 *
 */

public class MessageMemberItem {

    public MessageMemberItem() {}

    /**
     * This int id is separate from profile_id, which is a string.
     */
    private int id;
    private String age_string;
    /**
     * Set only through setMemberProfilePath; the eight-argument constructor leaves it null.
     */
    private String memberProfilePath;
    private String name;
    private String username;
    private String place_string;
    private String profile_id;
    private String profile_image_url;
    private String relation;

    public String getAgeString() {
        return age_string;
    }

    public int getId() {
        return id;
    }

    public String getMemberProfilePath() {
        return memberProfilePath;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns profile_id; no getter is named after that field.
     */
    public String getPid() {
        return profile_id;
    }

    public String getPlaceString() {
        return place_string;
    }

    public String getProfileImageUrl() {
        return profile_image_url;
    }

    public String getRelation() {
        return relation;
    }

    public String getUsername() {
        return username;
    }

    public void setAgeString(String age_string) {
        this.age_string = age_string;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMemberProfilePath(String memberProfilePath) {
        this.memberProfilePath = memberProfilePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String profile_id) {
        this.profile_id = profile_id;
    }

    public void setPlaceString(String place_string) {
        this.place_string = place_string;
    }

    public void setProfileImageUrl(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Arguments arrive as id, name, relation, image URL, age, place, username, profile id, which
     * differs from the field order; since the seven strings share a type, swapping two of them
     * still compiles.
     */
    public MessageMemberItem(int id, String name, String relation, String profile_image_url, String age_string, String place_string, String username, String profile_id) {
        this.id = id;
        this.name = name;
        this.relation = relation;
        this.profile_image_url = profile_image_url;
        this.age_string = age_string;
        this.place_string = place_string;
        this.username = username;
        this.profile_id = profile_id;
    }

}
