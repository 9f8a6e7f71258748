/*
 * Builds and queues a single signed POST for one profile's picture fields, all inside the
 * constructor, so creating the object is the call. The method, profile_id and timestamp are signed
 * with the secret through RequestUtil and also sent as form fields. The signature, auth id and
 * timestamp travel in headers. The JSON reply is turned into a string map for the listener, or
 * into a VolleyError.
 */
package fetcher;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnovan.fb.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.net.RequestUtil;
import config.ApiConstants;
import listener.ProfileImageListener;

/**
 * Asks the server for a profile's picture paths (profile_image_url, cover_image_url, …) in a
 * signed request, sent as soon as it is made. The answer's data fields reach the listener as a map.
 */
public class ProfileImageFetcher {

    private static final String TAG = "ProfileImageFetcher";

    public ProfileImageFetcher(Context context, final String profileId, final String apiAuthId,
                               String apiSecret, final ProfileImageListener listener) {
        // The timestamp is taken once, so the signature, the form field and the header all carry
        // the same second.
        final long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // These three pairs mirror the fields in getParams. Changing one side without the other
        // makes the signed string describe values other than those sent.
        List<Pair<String, String>> signed = new ArrayList<>(3);
        signed.add(new Pair<>("method", "POST"));
        signed.add(new Pair<>("profile_id", profileId));
        signed.add(new Pair<>("timestamp", "" + timestamp));
        String signature = "";
        try {
            signature = RequestUtil.hmacSha256(apiSecret, RequestUtil.buildQueryString(signed));
        } catch (Exception e) {
            Log.d(TAG, "" + e.getMessage());
        }
        // This copy into a final local is needed because the anonymous request subclass reads it
        // in getHeaders.
        final String requestSignature = signature;

        StringRequest request = new StringRequest(Request.Method.POST, ApiConstants.PROFILE_IMAGE_URL,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply carrying an error object goes to onErrorResponse with its
                        // message even though HTTP succeeded, and data is never read.
                        JSONObject error = json.optJSONObject("error");
                        if (error != null) {
                            listener.onErrorResponse(new VolleyError(error.optString("message")));
                            return;
                        }
                        // Android's getString coerces a nested object to its text, which is then
                        // reparsed. A missing or non-object data field throws JSONException, which
                        // reaches the listener as an error.
                        JSONObject data = new JSONObject(json.getString("data"));
                        HashMap<String, String> profile = new HashMap<>();
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // JSON nulls become Java null rather than the text "null" that
                            // getString would return, and numbers become their string form.
                            profile.put(key, data.isNull(key) ? null : data.getString(key));
                        }
                        listener.onResponse(profile);
                    } catch (JSONException e) {
                        listener.onErrorResponse(new VolleyError(e.getMessage(), e));
                    }
                }, listener::onErrorResponse) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", "POST");
                params.put("profile_id", profileId);
                params.put("timestamp", "" + timestamp);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", "" + timestamp);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiAuthId);
                headers.put("api-auth-signature", requestSignature);
                return headers;
            }
        };
        // Nothing is returned; the outcome reaches the caller only through the listener once the
        // queue delivers the reply.
        AppController.getInstance().addToRequestQueue(request, "req_profile_image");
    }
}
