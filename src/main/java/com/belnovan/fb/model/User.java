/*
 * Holds a user's account data (ids, email, API key and secret, picture data) and profile details,
 * and converts to and from JSON through RequestUtil. newUser parses a JSON string into a User, and
 * toString serialises the object back. Several accessors normalise values: first name, last name
 * and name suffix read as empty strings instead of null, gender codes are widened to words on the
 * way in, and rprofile_id ignores boolean text. resetData clears most fields by calling the
 * setters with null.
 */
package com.belnovan.fb.model;

import android.graphics.Bitmap;

import app.net.RequestUtil;

/**
 * Account and profile data for one user. Names ending in Rprofile_id reach the rprofile_id
 * field.
 */
public class User {

    private int userId;
    private String parentPid;
    private String status;
    private String email;
    private String apiKey;
    private String apiSecret;
    private String screenName;
    private String pictureUrl;
    private String pictureEncoded;
    private String pictureFormat;
    /**
     * Decoded image held in memory; resetData clears it together with imageURL.
     */
    private Bitmap bitmap;
    private String imageURL;

    private String firstName;
    private String middleName;
    private String lastName;
    private String nameSuffix;
    private String gender;
    private String birthDate;
    private String deathDate;
    private String martialStatus;
    private String birthCity;
    private String birthState;
    private String birthCountry;
    private String birthFirstName;
    private String birthLastName;
    private String rprofile_id;

    /**
     * Delegates parsing to RequestUtil.fromJson with User.class as the target type; how JSON keys
     * map to fields, and what bad input does, rests on that method.
     */
    public static User newUser(String json) {
        return RequestUtil.fromJson(json, User.class);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getBirthCity() {
        return birthCity;
    }

    public String getBirthCountry() {
        return birthCountry;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getBirthFirstName() {
        return birthFirstName;
    }

    public String getBirthLastName() {
        return birthLastName;
    }

    public String getBirthState() {
        return birthState;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getDeathDate() {
        return deathDate;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        // Null reads as an empty string, as in getLastName and getNameSuffix; getMiddleName has no
        // such guard and can return null.
        if (this.firstName == null) return "";
        else
            return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getLastName() {
        if (this.lastName == null) return "";
        else
            return lastName;
    }

    public String getMartialStatus() {
        return martialStatus;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getNameSuffix() {
        if (this.nameSuffix == null) return "";
        else
            return nameSuffix;
    }



    public String getParentPid() {
        return parentPid;
    }

    public String getPictureEncoded() {
        return pictureEncoded;
    }

    public String getPictureFormat() {
        return pictureFormat;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getRprofile_id() {
        return rprofile_id;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Sets fields back to null through their setters; userId, deathDate, pictureUrl,
     * pictureEncoded and pictureFormat are not touched and keep their values.
     */
    public void resetData() {
        setParentPid(null);
        setImageURL(null);
        setApiKey(null);
        setApiSecret(null);
        setBirthCity(null);
        setBirthCountry(null);
        setBirthDate(null);
        setBirthFirstName(null);
        setBirthLastName(null);
        setBirthState(null);
        setEmail(null);
        setFirstName(null);
        setLastName(null);
        setGender(null);
        setMartialStatus(null);
        setMiddleName(null);
        setNameSuffix(null);
        // Passing null goes through setRprofile_id's null branch, which clears the id; a string of
        // true or false would instead leave it as it was.
        setRprofile_id(null);
        setStatus(null);
        setScreenName(null);
        setBitmap(null);
    }


    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setBirthCity(String birthCity) {
        this.birthCity = birthCity;
    }

    public void setBirthCountry(String birthCountry) {
        this.birthCountry = birthCountry;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setBirthFirstName(String birthFirstName) {
        this.birthFirstName = birthFirstName;
    }

    public void setBirthLastName(String birthLastName) {
        this.birthLastName = birthLastName;
    }

    public void setBirthState(String birthState) {
        this.birthState = birthState;
    }

    public void setBitmap(Bitmap bitmap) {

        if (bitmap == null)
            this.bitmap = null;
        else
            this.bitmap = bitmap;
    }

    public void setDeathDate(String deathDate) {
        this.deathDate = deathDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        // Widens one-letter codes, F to Female and M to Male, and stores any other value, null
        // included, unchanged; this is the reverse of UpdateProfilePerson.getGender, which turns
        // Male and Female back into M and F.
        if ("F".equals(gender))
            this.gender = "Female";
        else if ("M".equals(gender))
            this.gender = "Male";
        else
            this.gender = gender;


    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMartialStatus(String martialStatus) {
        this.martialStatus = martialStatus;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setParentPid(String parentPid) {
        this.parentPid = parentPid;
    }

    public void setPictureEncoded(String pictureEncoded) {
        this.pictureEncoded = pictureEncoded;
    }

    public void setPictureFormat(String pictureFormat) {
        this.pictureFormat = pictureFormat;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setRprofile_id(String rprofile_id) {
        // Null clears the id, which resetData relies on; any text other than true or false
        // replaces it, so with a current id of 42, true leaves 42 and 57 stores 57.
        if (rprofile_id == null)
            this.rprofile_id = null;

        else if (rprofile_id.equals("false") || rprofile_id.equals("true")) {
            // boolean values keep the current id
        } else
            this.rprofile_id = rprofile_id;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Output is the JSON text from RequestUtil.toJson followed by a newline.
        return RequestUtil.toJson(this) + "\n";
    }
}
