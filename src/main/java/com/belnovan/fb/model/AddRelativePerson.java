/*
 * Extends UpdateProfilePerson with a relation name, a relative profile id and a relative email,
 * and turns all fields into an application/x-www-form-urlencoded body. getList builds the ordered
 * key/value pairs. getFormData URL-encodes and joins them. getUrlEncodedRequest chains the two.
 */
package com.belnovan.fb.model;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddRelativePerson extends UpdateProfilePerson {
    /**
     * These default to "" rather than null because URLEncoder.encode throws NullPointerException
     * on a null value, so an unset field would break getFormData.
     */
    protected String relType = "";
    protected String relativeProfileId = "";
    protected String relativeEmail = "";

    @Override
    public List<Pair<String, String>> getList(){
        // Adds 19 pairs in alphabetical key order, leaving spare capacity. The "relation_name" key
        // is fed from getRelType. Every inherited getter must also return non-null for encoding to
        // succeed.
        List<Pair<String, String>> parameterValues = new ArrayList<Pair<String, String>>(26);
        parameterValues.add(new Pair<String, String>("address_type",getAddressType()));
        parameterValues.add(new Pair<String, String>("birth_date",getBirthDate()));
        parameterValues.add(new Pair<String, String>("birth_first_name",getBirthFirstName()));
        parameterValues.add(new Pair<String, String>("birth_last_name",getBirthLastName()));
        parameterValues.add(new Pair<String, String>("city",getCity()));
        parameterValues.add(new Pair<String, String>("country",getCountry()));
        parameterValues.add(new Pair<String, String>("first_name",getFirstName()));
        parameterValues.add(new Pair<String, String>("gender",getGender()));
        parameterValues.add(new Pair<String, String>("is_alive",getIsAlive()));
        parameterValues.add(new Pair<String, String>("is_married",getIsMarried()));
        parameterValues.add(new Pair<String, String>("last_name",getLastName()));
        parameterValues.add(new Pair<String, String>("method",getMethod()));
        parameterValues.add(new Pair<String, String>("middle_name",getMiddleName()));
        parameterValues.add(new Pair<String, String>("profile_id",getProfileId()));
        parameterValues.add(new Pair<String, String>("relation_name",getRelType()));
        parameterValues.add(new Pair<String, String>("relative_email",getRelativeEmail()));
        parameterValues.add(new Pair<String, String>("relative_profile_id",getRelativeProfileId()));
        parameterValues.add(new Pair<String, String>("state",getState()));
        parameterValues.add(new Pair<String, String>("timestamp",getTimestamp()));
        return parameterValues;
    }

    @Override
    public String getFormData(List<Pair<String, String>> paramsList) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // The flag puts "&" only between pairs: [("a","x y"),("b","1&2")] gives "a=x+y&b=1%262",
        // and an empty list gives "".
        boolean first = true;

        for(int i = 0; i < paramsList.size(); i++ ){
            if (first)
                first = false;
            else
                result.append("&");

            // Both key and value are encoded as UTF-8, so spaces become "+" and reserved
            // characters become percent escapes.
            result.append(URLEncoder.encode(paramsList.get(i).first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(paramsList.get(i).second, "UTF-8"));
        }

        return result.toString();
    }

    public String getRelType() {
        return relType;
    }

    public String getRelativeEmail() {
        return relativeEmail;
    }

    public String getRelativeProfileId() {
        return relativeProfileId;
    }

    public String getUrlEncodedRequest() throws UnsupportedEncodingException {
        return getFormData(getList());
    }

    public void setRelType(String relType) {
        this.relType = relType;
    }

    public void setRelativeEmail(String relativeEmail) {
        this.relativeEmail = relativeEmail;
    }

    public void setRelativeProfileId(String relativeProfileId) {
        this.relativeProfileId = relativeProfileId;
    }
}
