/*
 * Collects profile fields as strings and turns them into an application/x-www-form-urlencoded
 * body. getUrlEncodedRequestPairList chains two steps: getList reads every field through its
 * getter into key/value pairs, and getFormData encodes and joins them. Because getList goes
 * through the getters, gender, alive and married values are sent in their short forms rather than
 * as stored. All fields except requestSignature start non-null, with method set to POST and the
 * rest empty, so an untouched object still encodes every key, most with an empty value.
 */
package com.belnovan.fb.model;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile fields sent as a URL-encoded form request.
 */
public class UpdateProfilePerson {
    protected String addressType = "";
    protected String birthDate = "";
    protected String birthFirstName = "";
    protected String birthLastName = "";
    protected String city = "";
    protected String country = "";
    protected String firstName = "";
    protected String gender = "";
    protected String lastName = "";
    protected String isAlive = "";
    protected String isMarried = "";
    protected String method = "POST";
    protected String middleName = "";
    protected String nameSuffix = "";
    protected String profileId = "";
    /**
     * Has no default and is not among the pairs getList builds, so it never reaches the encoded
     * body.
     */
    protected String requestSignature;
    protected String state = "";
    protected String timestamp = "";

    public String getAddressType() {
        return addressType;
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

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * @param params type of ("key", "value")
     *               Description -Creates a URL-encoded request from a String pair list
     * @return request in string format
     * @throws UnsupportedEncodingException
     */
    public String getFormData(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        // Pairs are joined in list order as key=value separated by &; an empty list yields an
        // empty string.
        StringBuilder builder = new StringBuilder();
        // The flag puts & before every pair but the first, so two pairs give a=1&b=2 with no
        // leading or trailing separator.
        boolean first = true;

        for (int i = 0; i < params.size(); i++) {
            if (first)
                first = false;
            else
                builder.append("&");

            // Keys and values each pass through URLEncoder with UTF-8, so a value of Ann Lee
            // becomes Ann+Lee and an & inside a value becomes %26; a null key or value makes
            // encode throw NullPointerException.
            builder.append(URLEncoder.encode(params.get(i).first, "UTF-8"));
            builder.append("=");
            builder.append(URLEncoder.encode(params.get(i).second, "UTF-8"));
        }
        return builder.toString();
    }

    public String getGender() {

        // Maps the stored display form to a one-letter code: Male gives M, Female gives F, and
        // anything else, including a stored M or null, gives an empty string.
        if ("Male".equals(gender))
            return "M";
        else if ("Female".equals(gender))
            return "F";
        else
            return "";

    }

    public String getIsAlive() {
        // Yes gives Y and No gives N; any other text, including lowercase yes, gives an empty
        // string.
        if ("Yes".equals(isAlive))
            return "Y";
        else if ("No".equals(isAlive))
            return "N";
        else
            return "";
    }

    public String getIsMarried() {
        // Same mapping as getIsAlive: Yes to Y, No to N, anything else to an empty string.
        if ("Yes".equals(isMarried))
            return "Y";
        else if ("No".equals(isMarried))
            return "N";
        else
            return "";
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * @return field list of this object in sorted key order.
     */
    public List<Pair<String, String>> getList() {
        // Builds 17 pairs in a fixed order; the capacity of 20 only presizes the list. Values come
        // from the getters, so gender, is_alive and is_married hold the mapped codes. A new field
        // needs a pair here in its alphabetical place to keep the documented order.
        List<Pair<String, String>> entries = new ArrayList<Pair<String, String>>(20);
        entries.add(new Pair<String, String>("address_type", getAddressType()));
        entries.add(new Pair<String, String>("birth_date", getBirthDate()));
        entries.add(new Pair<String, String>("birth_first_name", getBirthFirstName()));
        entries.add(new Pair<String, String>("birth_last_name", getBirthLastName()));
        entries.add(new Pair<String, String>("city", getCity()));
        entries.add(new Pair<String, String>("country", getCountry()));
        entries.add(new Pair<String, String>("first_name", getFirstName()));
        entries.add(new Pair<String, String>("gender", getGender()));

        entries.add(new Pair<String, String>("is_alive", getIsAlive()));
        entries.add(new Pair<String, String>("is_married", getIsMarried()));
        entries.add(new Pair<String, String>("last_name", getLastName()));
        // method is sent as an ordinary form field alongside the profile data, POST unless
        // setMethod changed it.
        entries.add(new Pair<String, String>("method", getMethod()));
        entries.add(new Pair<String, String>("middle_name", getMiddleName()));
        entries.add(new Pair<String, String>("name_suffix", getNameSuffix()));
        entries.add(new Pair<String, String>("profile_id", getProfileId()));

        entries.add(new Pair<String, String>("state", getState()));
        entries.add(new Pair<String, String>("timestamp", getTimestamp()));
        return entries;
    }

    public String getMethod() {
        return method;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getRequestSignature() {
        return requestSignature;
    }

    public String getState() {
        return state;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @return request in string format
     * @throws UnsupportedEncodingException
     */
    public String getUrlEncodedRequestPairList() throws UnsupportedEncodingException {
        // For a fresh object with only first name Ann set, the body begins
        // address_type=&birth_date=& and carries first_name=Ann and method=POST among its 17 keys.
        return getFormData(getList());
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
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

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Stores the text as given; only exactly Male or Female survives getGender, so a stored M or F
     * is sent as an empty value.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Expects Yes or No; getIsAlive turns any other text into an empty value.
     */
    public void setIsAlive(String isAlive) {
        this.isAlive = isAlive;
    }

    public void setIsMarried(String isMarried) {
        this.isMarried = isMarried;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setRequestSignature(String requestSignature) {
        this.requestSignature = requestSignature;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "UpdateProfilePerson{" +
                "firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", nameSuffix='" + nameSuffix + '\'' +
                ", gender='" + gender + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", birthFirstName='" + birthFirstName + '\'' +
                ", birthLastName='" + birthLastName + '\'' +
                ", addressType='" + addressType + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", isAlive='" + isAlive + '\'' +
                ", isMarried='" + isMarried + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", method='" + method + '\'' +
                ", profileId='" + profileId + '\'' +
                ", requestSignature='" + requestSignature + '\'' +
                '}';
    }
}
