/*
 * On a refreshed Firebase messaging token, this service saves the token in the session store and
 * posts it to the server with the logged-in profile's id and API credentials. onNewToken stores
 * the token first. uploadStoredToken then reads the token, profile id, API key and secret back
 * from that same store, so it can also be called on its own to resend the stored token.
 * sendTokenToServer signs the four request values with the secret and queues a Volley POST that
 * carries them as form fields, with the key and signature as headers. A reply whose status is
 * "success" marks the token as sent in the store.
 */
package com.belnovan.fb.gcm;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.util.Log;
import android.util.Pair;

import com.android.volley.toolbox.StringRequest;

import com.belnovan.fb.app.AppController;
import com.google.firebase.messaging.FirebaseMessagingService;

import config.ApiConstants;

import app.net.RequestUtil;

import belnovan.database.LoginPreferences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInstanceIDListenerService  extends FirebaseMessagingService {

    private static final String TAG = "MyInstIDListenerService";
    /**
     * Reassigned from AppController in both onNewToken and uploadStoredToken; the response
     * callback reads this field later to set the sent flag.
     */
    private LoginPreferences tokenStore;
    /**
     * Set by uploadStoredToken; inside sendTokenToServer the parameter of the same name shadows
     * it.
     */
    private String profileId;

    /**
     * Stores the refreshed token and sends it to the server.
     */
    @Override
    public void onNewToken(String token) {

        Log.d(TAG, "Refreshed token: " + token);
        // Saving before the upload matters because uploadStoredToken reads the token back from the
        // store rather than taking it as an argument.
        tokenStore = AppController.getInstance().getSessionManager();
        tokenStore.setGcmTokenKey(token);
        try {
            uploadStoredToken();
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public void uploadStoredToken() throws UnsupportedEncodingException {
        tokenStore = AppController.getInstance().getSessionManager();
        String gcmToken = tokenStore.getGcmTokenKey();
        profileId = tokenStore.getLoginProfileId();
        String profileApiKey = tokenStore.getLoginApiKey();
        String profileApiSecret = tokenStore.getLoginApiSecret();

        sendTokenToServer(profileId,profileApiKey,profileApiSecret,gcmToken);
    }

    private void sendTokenToServer(final String profileId, String apiAuthId, String apiAuthSecret , final String gcmToken) {
        // Whole seconds since the epoch, for example 1700000000123 ms becomes 1700000000; this one
        // value goes into the signature body, the form field and the header.
        long time = System.currentTimeMillis();
        final long timestamp = TimeUnit.MILLISECONDS.toSeconds(time);
        // Stays empty if signing throws, and the request is still queued with an empty signature
        // header.
        String signature = "";

        //Making Signature
        List<Pair<String,String>> parameterValues = new ArrayList<Pair<String, String>>(4);
        // Pairs are added in alphabetical key order; getParams sends the same four key/value pairs
        // that are signed here.
        parameterValues.add(new Pair<>("gcm_registration_id",gcmToken ));
        parameterValues.add(new Pair<>("method","POST"));
        parameterValues.add(new Pair<>("profile_id",profileId));
        parameterValues.add(new Pair<>("timestamp",timestamp+""));
        String signatureBody = RequestUtil.buildQueryString(parameterValues);
        try {
            // Signs the query string with the API secret through RequestUtil.hmacSha256.
            signature = RequestUtil.hmacSha256(apiAuthSecret, signatureBody);
        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage());
        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        // The anonymous getHeaders override needs an effectively final copy of the signature.
        final String finalSignature = signature;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConstants.SAVE_GCM_TOKEN_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    // If the reply has an "error" value that parses as a JSON object, it is logged
                    // and nothing else happens. A missing or non-object "error" throws
                    // JSONException and falls through to the status check. A reply that is not
                    // JSON fails in both blocks and is only logged.
                    JSONObject obj = new JSONObject(response);
                    Log.d(TAG, "GCM save error"+ new JSONObject(obj.getString("error")).toString());

                } catch (JSONException e) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The status match ignores case, so "SUCCESS" also marks the token as
                        // sent; any other status leaves the flag unchanged.
                        if(obj.getString("status").equalsIgnoreCase("success")){
                            tokenStore.setSentTokenToServer(true);
                            Log.d(TAG, "GCM save:: Response status is success.");
                        }
                        else{
                            Log.d(TAG, "GCM save:: Response status is not success.");
                        }
                    } catch (Exception e1) {
                        Log.d(TAG, e1.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are only logged, and the sent flag is not touched.
                Log.d(TAG, "Error: " + error.getMessage());
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // These are the form fields of the POST body, the same values as the signed pairs.
                Map<String, String> params = new HashMap<String, String>();
                params.put("gcm_registration_id", gcmToken);
                params.put("profile_id",profileId);
                params.put("method","POST");
                params.put("timestamp",timestamp+"");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The timestamp is repeated as a header next to the API key id and the computed
                // signature.
                headers.put("timestamp", timestamp+"");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiAuthId);
                headers.put("api-auth-signature", finalSignature);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "save_gcm_token_on_server");

    }

}
