/*
 * Shows a three-column grid of one profile's photos, defaulting to the logged-in profile.
 * onCreateView builds the grid and its adapter over the photos list, then requestPhotos sends a
 * signed POST. A response without a readable error message goes to parsePhotosResponse. That
 * method turns each photo entry into a GalleryImageItem with presigned thumbnail and full-size
 * URLs and appends it to the list the adapter holds. Tapping an item shows its title in a toast.
 */
package com.belnovan.fb.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.belnovan.fb.R;
import com.belnovan.fb.adapter.GalleryGridAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.GalleryImageItem;

import app.net.RequestUtil;
import app.net.SpacesUploader;

import belnovan.database.LoginPreferences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment {
    /**
     * Set by the one-argument constructor, or from the session in onCreateView when it is still
     * null.
     */
    private String profileId;
    private View rootView;
    private ProgressDialog progressDialog;
    private LoginPreferences session;
    private List<GalleryImageItem> photos;

    private GalleryGridAdapter photoAdapter;
    private EmptyRecyclerView photoGrid;

    public GalleryFragment() {

    }

    public GalleryFragment(String profileId) {
        this.profileId = profileId;
    }


    private void requestPhotos(String apiKey, String apiSecret) throws UnsupportedEncodingException {
        long currentMilliseconds = System.currentTimeMillis();
        // Converted to seconds and reused in the signature, the timestamp header and the params.
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(currentMilliseconds);

        // preparing sign data before posting to server
        String signData;
        String generatedSignature = "";

        List<Pair<String, String>> paramsList = new ArrayList<>(5);

        // The signed pairs go to buildQueryString in this order: chat_album_id, method,
        // profile_id, timestamp. getParams sends the same four keys and values.
        paramsList.add(new Pair<>("chat_album_id", session.getProfileChatsAlbumId()));
        paramsList.add(new Pair<>("method", "POST"));
        paramsList.add(new Pair<>("profile_id", profileId));
        paramsList.add(new Pair<>("timestamp", "" + timestamp));

        signData = RequestUtil.buildQueryString(paramsList);
        // A signing failure is only logged, and the request is still sent with an empty signature.
        try {
            generatedSignature = RequestUtil.hmacSha256(apiSecret, signData);
        } catch (InvalidKeyException ike) {
            Log.d("GalleryFragment", "" + ike.getMessage());
        } catch (SignatureException se) {
            Log.d("GalleryFragment", "" + se.getMessage());
        } catch (Exception e) {
            Log.d("GalleryFragment", "" + e.getMessage());
        }

        String url = "https://backend.example/api/v1/profile/photos";

        final String signature = generatedSignature;
        // Request a string json response from the provided URL
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);

                            // A readable error message is shown in a toast. Any exception while
                            // reading it, including a missing error key, sends the raw text on to
                            // parsePhotosResponse.
                            String error = new JSONObject(jObj.getString("error")).getString("message");
                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            if (null != response) {
                                parsePhotosResponse(response);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the grid keeps its current items.
                Log.d("GalleryFragment", "Error: " + error.getMessage());
            }

        }) {

            /**
             * Passing header fields to request
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", "" + timestamp);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", signature);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("chat_album_id", session.getProfileChatsAlbumId());
                params.put("method", "POST");
                params.put("profile_id", profileId);
                params.put("timestamp", timestamp + "");
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * "data" is an array of rows, each of which is an array of photo objects. All rows are
     * flattened in order, so rows [[p1,p2],[p3]] give photos p1, p2, p3.
     */
    private void parsePhotosResponse(String response) {
        String fullImageUrl = null;
        String thumbUrl = null;
        try {
            JSONObject responseJson = new JSONObject(response);

            String status = responseJson.getString("status");
            // Compared case-sensitively. Any other status leaves the list untouched.
            if (status.equals("success")) {
                JSONArray rows = responseJson.getJSONArray("data");
                for (int i = 0; i < (rows.length()); i++) {
                    JSONArray rowEntry = rows.getJSONArray(i);
                    for (int j = 0; j < rowEntry.length(); j++) {
                        JSONObject photoJson = (JSONObject) rowEntry.get(j);
                        // Each photo gets its own uploader, which makes two presigned URLs: one
                        // for the thumbnail and one for the full image. The unsigned full_path is
                        // also kept as the remote path.
                        SpacesUploader spacesUploader = new SpacesUploader();
                        thumbUrl = spacesUploader.getPresignedUrl(photoJson.getString("thumb_path")).toString();
                        fullImageUrl = spacesUploader.getPresignedUrl(photoJson.getString("full_path")).toString();
                        // parse model
                        GalleryImageItem photoItem = new GalleryImageItem();
                        photoItem.setPhotoId(photoJson.getInt("photo_id"));
                        photoItem.setPhotoTitle(photoJson.getString("title"));
                        photoItem.setThumbUrl(thumbUrl);
                        photoItem.setFullImageUrl(fullImageUrl);
                        photoItem.setPhoto_remote_path(photoJson.getString("full_path"));

                        // Photos are appended without clearing. requestPhotos runs once for each
                        // onCreateView, which starts a fresh list.
                        photos.add(photoItem);
                    }
                }

                // If any photo fails to parse, this call is skipped and the exception handlers run
                // instead.
                photoAdapter.notifyDataSetChanged(); // notify the adapter of changes


                photoGrid.setEmptyView(rootView.findViewById(R.id.empty_view));

            } else {
                Log.d("GalleryFragment", "Request did not return a success status");
            }
        } catch (JSONException e) {
            Log.d("GalleryFragment", e.getMessage());
        } catch (Exception e) {
            Log.d("GalleryFragment", e.getMessage());
            // Only exceptions other than JSONException show this toast; JSON errors are just
            // logged.
            Toast.makeText(getActivity(), " Error Parsing photos list json response: -" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.getInstance().trackScreen("Gallary Fragment");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gallery, container, false);

        // The adapter takes this list, and parsePhotosResponse adds to the same instance.
        photos = new ArrayList<>();

        photoAdapter = new GalleryGridAdapter(getActivity(), photos);
        photoGrid = rootView.findViewById(R.id.gallery_grid);
        // Three columns per row.
        photoGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        photoAdapter.setListener(new GalleryGridAdapter.GalleryClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the shared photos list, the same list the adapter displays.
                Toast.makeText(getActivity(), "You Clicked at " + photos.get(position).getPhotoTitle(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImageClick(int position) {
            }
        });
        photoGrid.setAdapter(photoAdapter);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // Session manager
        session = AppController.getInstance().getSessionManager();

        // Fills profileId before requestPhotos reads it for the signature and the params.
        if (null == profileId) {
            profileId = session.getLoginProfileId();
        }

        String apiKey = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();
        try {
            requestPhotos(apiKey, apiSecret);
        } catch (UnsupportedEncodingException e) {
            Log.d("GalleryFragment", "" + e.getMessage());
        }

        return rootView;
    }
}
