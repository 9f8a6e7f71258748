/*
 * Sends an outgoing chat message to the backend through a background IntentService. sendMessage
 * packs both profile ids and the message text into an intent with ACTION_SEND_MSG and starts the
 * service; onHandleIntent unpacks them on the worker thread and calls postMessageToServer. That
 * method signs a query string of five parameters with HMAC-SHA256 using the stored API secret,
 * then queues a Volley POST that sends the same parameters in the body and the key, signature and
 * timestamp in headers. The outcome is only logged.
 */
package com.belnovan.fb.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnovan.fb.app.AppController;

import config.ApiConstants;

import belnovan.database.LoginPreferences;

import app.net.RequestUtil;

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

public class BelnovanFcmMessageService extends IntentService {
    /**
     * onHandleIntent ignores any intent whose action differs from this one.
     */
    private static final String ACTION_SEND_MSG = "com.belnovan.fb.services.action.SEND_MESSAGE";
    private LoginPreferences loginPreferences;
    public BelnovanFcmMessageService() {
        super("BelnovanFcmMessageService");
        // Taken in the constructor, so AppController must already be set up when the system
        // creates the service.
        loginPreferences = AppController.getInstance().getSessionManager();
    }

    /**
     * The extra keys written here must match those read in onHandleIntent.
     */
    public static void sendMessage(Context context, String memberProfileId, String mProfileId, String messageContent) {
        Intent intent = new Intent(context, BelnovanFcmMessageService.class);
        intent.setAction(ACTION_SEND_MSG);
        intent.putExtra("memberProfileId", memberProfileId);
        intent.putExtra("mProfileId", mProfileId);
        intent.putExtra("message_content", messageContent);
        context.startService(intent);
    }

    /**
     * The sender is the current profile and the receiver the member; onHandleIntent passes
     * mProfileId first for this reason.
     */
    private void postMessageToServer(String senderProfileId, String receiverProfileId,
                                      String messageJsonStr) throws  UnsupportedEncodingException {
        final String apiKey = loginPreferences.getLoginApiKey();
        final String apiSecret = loginPreferences.getLoginApiSecret();
        String strRequest = "";
        long currentTimeStamp = System.currentTimeMillis();
        // The signed timestamp is whole seconds, e.g. 5250 ms becomes 5, and the same value is
        // sent as a parameter and a header.
        final long timestamp = TimeUnit.MILLISECONDS.toSeconds(currentTimeStamp);
        String apiSignatureMsg = "";

        // Listed in alphabetical key order, these are the same five values getParams sends, so the
        // signature covers exactly the posted fields.
        List<Pair<String, String>> queryParameters = new ArrayList<Pair<String, String>>(5);
        queryParameters.add(new Pair<String, String>("member_profile_id", receiverProfileId));
        queryParameters.add(new Pair<String, String>("message_json_str", messageJsonStr));
        queryParameters.add(new Pair<String, String>("method", "POST"));
        queryParameters.add(new Pair<String, String>("profile_id", senderProfileId));
        queryParameters.add(new Pair<String, String>("timestamp", "" + timestamp));

        strRequest = RequestUtil.buildQueryString(queryParameters); // Construct Query String
        try {
            // If signing throws, apiSignatureMsg stays empty and the request is still queued with
            // an empty signature header.
            apiSignatureMsg = RequestUtil.hmacSha256(apiSecret, strRequest);
        } catch (InvalidKeyException e) {
            Log.d("BelnovanFcmMsgeServi", Objects.requireNonNull(e.getMessage()));
        } catch (SignatureException e) {
            Log.d("BelnovanFcmMsgeServi", Objects.requireNonNull(e.getMessage()));
        } catch (Exception ex) {
            Log.d("BelnovanFcmMsgeServi", Objects.requireNonNull(ex.getMessage()));
        }

        // The final copy lets the anonymous request class read the signature.
        final String apiSignature = apiSignatureMsg;
        StringRequest strMessageReq = new StringRequest(Request.Method.POST,
                ApiConstants.SEND_FCM_MESSAGE_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String strDataStatus = "Server response not successfull";
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getString throws JSONException when there is no "error" key or the response
                    // is not JSON, which skips to the status check below; an error object present
                    // means logging and returning.
                    JSONObject errorObj = new JSONObject(jsonResponse.getString("error"));
                    strDataStatus = errorObj.toString();
                    Log.d("BelnovanFcmMsgeServi", "FCM message send error" + strDataStatus);
                    return;
                } catch (JSONException je) {
                    // No error object in the response; check the status instead
                }
                if(response != null){
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // The status is compared case-insensitively, so "Success" also counts.
                        if(status.equalsIgnoreCase("success")) {
                            Log.d("BelnovanFcmMsgeServi", "FCM message sent successfully");
                        } else {
                            Log.d("BelnovanFcmMsgeServi", "FCCM message sending failed...");
                        }
                    } catch (Exception ex){
                        Log.d("BelnovanFcmMsgeServi", Objects.requireNonNull(ex.getMessage()));
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged here.
                Log.d("BelnovanFcmMsgeServi", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The form body carries the same five values that were signed above.
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_profile_id", receiverProfileId);
                params.put("message_json_str", messageJsonStr);

                params.put("method", "POST");
                params.put("profile_id", senderProfileId);
                params.put("timestamp", "" + timestamp);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The server receives the API key, the signature and the timestamp as headers
                // alongside the signed form fields.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", "" + timestamp);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", apiSignature);
                return headers;
            }

        };

        // The tag labels this request in the shared queue held by AppController.
        AppController.getInstance().addToRequestQueue(strMessageReq, "send_fcm_message_to_server");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without logging.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_SEND_MSG.equals(action)) {
                String memberProfileId = intent.getStringExtra("memberProfileId");
                String mProfileId = intent.getStringExtra("mProfileId");
                String messageContent = intent.getStringExtra("message_content");
                try {
                    // mProfileId goes first because postMessageToServer takes the sender before
                    // the receiver.
                    postMessageToServer(mProfileId, memberProfileId, messageContent);
                }
                catch (UnsupportedEncodingException e) {
                    Log.d("BelnovanFcmMsgeServi", "" + e.getMessage());
                }
            }
            else {
                Log.d("BelnovanFcmMsgeServi", " Undefined action supplied to BelnovanFcmMessageService");
            }
        }
    }
}
