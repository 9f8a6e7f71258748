/*
 * Data holder for one relative shown in a family member list: numeric id, name, relation label,
 * profile image URL, age and place text, username, profile id, an active-status string and a view
 * type that marks normal, header or footer rows.
 */
package com.belnovan.fb.model;

public class FamilyMemberItem {

    private int id;
    private String name;
    private String relation;
    private String profile_image_url;
    /**
     * Both default to "", but the full constructor overwrites them with whatever is passed,
     * including null.
     */
    private String age_string = "";
    private String place_string = "";
    private String username;
    private String profile_id;
    /**
     * Not set by either constructor, so setIs_active must be called before getIs_active, which
     * calls equals on it.
     */
    private String is_active;
    private String viewType = "normal"; // normal or header or footer

    public FamilyMemberItem() {
    }

    public FamilyMemberItem(int id, String name, String relation, String profile_image_url, String age_string, String place_string, String username, String profile_id) {
        this.id = id;
        this.name = name;
        this.relation = relation;
        this.profile_image_url = profile_image_url;
        this.age_string = age_string;
        this.place_string = place_string;
        this.username = username;
        this.profile_id = profile_id;
    }

    public String getAgeString() {
        return age_string;
    }

    public int getId() {
        return id;
    }

    /**
     * True only for the exact string "active"; "Active" or any other value gives false.
     */
    public boolean getIs_active() {
        if(is_active.equals("active")) return true; else return false;
    }

    public String getName() {
        return name;
    }

    /**
     * The profile id is exposed as getPid and setPid, while the field and toString use profile_id.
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

    public String getViewType() { return viewType; }

    /**
     * Only exact lowercase matches count; a null set through setViewType makes these throw
     * NullPointerException.
     */
    public boolean isFooter() { if(viewType.equals("footer")) return true; else return false; }

    public boolean isHeader() { if(viewType.equals("header")) return true; else return false; }

    public boolean isNormal() { if(viewType.equals("normal")) return true; else return false; }

    public void setAgeString(String age_string) {this.age_string = age_string;}

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String profile_id) {
        this.profile_id = profile_id;
    }

    public void setPlaceString(String place_string) {this.place_string = place_string;}

    public void setProfileImageUrl(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        // Lists the constructor's fields; is_active and viewType are not printed.
        return "FamilyMemberItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", relation='" + relation + '\'' +
                ", profile_image_url='" + profile_image_url + '\'' +
                ", age_string='" + age_string + '\'' +
                ", place_string='" + place_string + '\'' +
                ", username='" + username + '\'' +
                ", profile_id='" + profile_id + '\'' +
                '}';
    }
}
