/*
 * Shows a profile's photo albums in a three-column grid and lets the user open, create and delete
 * them. onCreate reads the profile id from the arguments; onCreateView wires the adapter callbacks
 * and starts loadAlbums, whose HMAC-signed POST reply is parsed into the albums list that backs
 * the grid. Long presses gather albums into selectedAlbums, which the delete menu item or delete
 * button turns into a JSON payload for deleteAlbums. The selection callbacks toggle menu items
 * that onCreateOptionsMenu stores, so they rely on the menu having been created. A new album goes
 * from a text dialog through submitNewAlbum to createAlbum, which appends it on success.
 */
package com.belnovan.fb.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.PhotoAlbumGridAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.PhotoAlbumItem;
import com.github.clans.fab.FloatingActionButton;

import config.ApiConstants;

import belnovan.database.LoginPreferences;

import app.net.RequestUtil;
import app.net.SpacesUploader;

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

@SuppressWarnings("unused,unchecked")
public class PhotoAlbumFragment extends BackHandledFragment {

    private View rootView;
    private PhotoAlbumGridAdapter albumAdapter;
    private EmptyRecyclerView albumRecyclerView;

    /**
     * The list handed to the adapter; every add or remove here is followed by notifyDataSetChanged
     * so the grid matches.
     */
    private List<PhotoAlbumItem> albums;
    /**
     * Non-cancelable wait dialog shared by all requests; showProgressDialog and hideProgressDialog
     * guard it against double show or dismiss.
     */
    private ProgressDialog progressDialog;
    private LoginPreferences session;
    /**
     * Comes from the "profile_id" argument, or from the logged-in profile when that is null; it
     * picks whose albums are listed and which profile PhotoFragment opens.
     */
    private String profileId;
    /**
     * Built in submitNewAlbum and dismissed by createAlbum's handlers.
     */
    private MaterialDialog requestDialog;
    private FloatingActionButton addAlbumButton;
    private FloatingActionButton deleteButton;
    private Context context;
    /**
     * Albums in long-press order; removal is by object through List.remove, and the list is read
     * by buildDeletePayload and the removal loops.
     */
    private ArrayList<PhotoAlbumItem> selectedAlbums;
    /**
     * Both menu items are null until onCreateOptionsMenu runs, and the selection callbacks and
     * delete handling call setVisible on them.
     */
    private MenuItem deleteMenuItem;
    private MenuItem shareMenuItem;

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * must travel in the Bundle set by newInstance.
     */
    public PhotoAlbumFragment() {
    }

    /**
     * The "profile_id" key must match the one read in onCreate. A null id is allowed; onCreateView then
     * uses the logged-in profile.
     */
    public static PhotoAlbumFragment newInstance(String profileIdString) {
        PhotoAlbumFragment fragment = new PhotoAlbumFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", profileIdString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
        }
        // Without this, onCreateOptionsMenu is not called and the menu items stay null.
        setHasOptionsMenu(true);

        AppController.getInstance().trackScreen("Photo Album Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.photo_album_recycler, container, false);
        context = getContext();
        albumRecyclerView = rootView.findViewById(R.id.recycler_view);
        // Three albums per row.
        albumRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        addAlbumButton = rootView.findViewById(R.id.add_album_button);
        deleteButton = rootView.findViewById(R.id.delete_album_button);
        addAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAlbumDialog();
            }
        });
        albums = new ArrayList<>();
        selectedAlbums = new ArrayList<>();
        albumAdapter = new PhotoAlbumGridAdapter(getActivity(), albums);

        albumAdapter.setClickListener(new PhotoAlbumGridAdapter.PhotoAlbumClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The album id becomes a decimal string for PhotoFragment, paired with this
                // fragment's profileId.
                int albumId = albums.get(position).getAlbumId();
                PhotoFragment photoFragment = PhotoFragment.newInstance(profileId, Integer.toString(albumId));
                String albumTitle = albums.get(position).getTitle();

                FragmentManager currentFragmentManager = getActivity().getSupportFragmentManager();
                Fragment currentFragment = currentFragmentManager.findFragmentById(R.id.fragment_container);
                FragmentTransaction transaction = currentFragmentManager.beginTransaction();
                // Four animations: enter and exit for this change, plus the reverse pair used when
                // the back stack pops.
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.fragment_container, photoFragment, "photos_fragment");
                // Being on the back stack lets back return to the album grid instead of running
                // handleBackPressed's swap.
                transaction.addToBackStack("album_photos");
                transaction.commit();
                // A failed cast or missing action bar only logs, so opening the album still goes
                // ahead.
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(albumTitle + ": Photos");
                } catch (Exception exception) {
                    Log.d("PhotoAlbumFragment", exception.getMessage());
                }

            }

            @Override
            public void onImageClicked(int position) {

            }
        });
        albumAdapter.setActionListener(new PhotoAlbumGridAdapter.PhotoAlbumActionListener() {
            @Override
            public void onItemDeselected(int position) {
                selectedAlbums.remove(albums.get(position));
                // When the last album is deselected, the delete and share items are hidden and the
                // add button returns.
                if (selectedAlbums.size() < 1) {
                    deleteMenuItem.setVisible(false);
                    shareMenuItem.setVisible(false);
                    addAlbumButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onItemLongPressed(int position) {
                // Long press enters selection mode: the add button is hidden, delete is shown and
                // share stays hidden.
                addAlbumButton.setVisibility(View.INVISIBLE);
                deleteMenuItem.setVisible(true);
                shareMenuItem.setVisible(false);
                selectedAlbums.add(albums.get(position));
            }

            @Override
            public void onImageLongPressed(int position) {

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the button is visible; deleteAlbums hides it on any server
                // reply.
                if (deleteButton.getVisibility() == View.VISIBLE) {
                    JSONObject payload = buildDeletePayload(selectedAlbums);
                    deleteAlbums(payload);
                }

            }
        });

        albumRecyclerView.setAdapter(albumAdapter);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        session = AppController.getInstance().getSessionManager();
        if (profileId == null) {
            profileId = session.getLoginProfileId();
        }
        String apiKey = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();
        // loadAlbums declares this exception, and it is only logged; the grid then stays empty.
        try {
            loadAlbums(profileId, apiKey, apiSecret);

        } catch (UnsupportedEncodingException ex) {
            Log.d("PhotoAlbumFragment", "" + ex.getMessage());
        }


        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_photo_details, menu);

        deleteMenuItem = menu.findItem(R.id.delete_icon);
        shareMenuItem = menu.findItem(R.id.share_icon);
        // Both items start hidden and appear only while albums are selected.
        deleteMenuItem.setVisible(false);
        shareMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_icon:
                // The payload is built before selectedAlbums is cleared below; clearing first
                // would send an empty itemDetail array.
                JSONObject payload = buildDeletePayload(selectedAlbums);
                deleteAlbums(payload);
                // The selection leaves the local list right away, without waiting for the server
                // reply.
                for (int i = 0; i < selectedAlbums.size(); i++) {
                    PhotoAlbumItem item1 = selectedAlbums.get(i);
                    int index = albums.indexOf(item1);
                    albums.remove(item1);
                }
                selectedAlbums.clear();
                // Dropping the child views before notifyDataSetChanged makes the grid rebind from
                // the trimmed list.
                albumRecyclerView.removeAllViews();
                albumAdapter.notifyDataSetChanged();
                deleteMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Photo Albums");
                } catch (Exception exception) {
                    Log.d("PhotoAlbumFragment", exception.getMessage());
                }
                Toast.makeText(getActivity(), "Delete Button Pressed", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.share_icon:
                Toast.makeText(getActivity(), "Share Button Pressed", Toast.LENGTH_SHORT).show();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A FamilyWallFragment already in fragment_container gets the back press, and its answer is
     * returned. Otherwise a new FamilyWallFragment goes into fragment_container. True is returned on
     * every other path, including when both attempts throw.
     */
    @Override
    public boolean handleBackPressed() {
        try {
            FamilyWallFragment familyWallFragment = new FamilyWallFragment();
            final FragmentManager currentFragmentManager = getActivity().getSupportFragmentManager();
            final Fragment currentFragment = currentFragmentManager.findFragmentById(R.id.fragment_container);
            if ((currentFragment != null) && (currentFragment instanceof FamilyWallFragment)) {
                if (((FamilyWallFragment) currentFragment).handleBackPressed()) {
                    return true;
                } else {
                    return false;
                }
            }
            FragmentTransaction transaction = currentFragmentManager.beginTransaction();
            // Only this first attempt uses the slide animations; the fallback below swaps without
            // them.
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.fragment_container, familyWallFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            return true;
        } catch (Exception exception) {
            try {
                FamilyWallFragment familyWallFragment = new FamilyWallFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, familyWallFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
                return true;
            } catch (Exception e) {
                Log.v("PhotoAlbumFragment", "Exception " + e.getMessage());
                return true;
            }

        }


    }


    /**
     * Safe to call twice in a row, since a dialog already showing is left alone.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * POST target for the album list request in loadAlbums.
     */
    String apiServerUrl = "https://api.service.example/api/v1/profile/albums";
    /**
     * The signed string uses the same keys and values as the form fields sent in getParams(), listed in
     * alphabetical key order. A field added to or changed in one must change in the other too.
     */
    private void loadAlbums(final String profileId, final String apiAuthId, final String apiSecret) throws UnsupportedEncodingException {
        String signature = "";
        // The API works in whole seconds; for example 5999 ms becomes 5, as toSeconds truncates.
        final long timestamp = System.currentTimeMillis();
        long timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        final String timestampSecondsString = timestampSeconds + "";
        // Capacity 5 matches the five signed pairs, added in alphabetical key order.
        List<Pair<String, String>> encoded = new ArrayList<>(5);

        encoded.add(new Pair<>("chat_album_id", session.getProfileChatsAlbumId()));
        encoded.add(new Pair<>("method", "POST"));
        encoded.add(new Pair<>("post_album_id", session.getProfilePostsAlbumId()));
        encoded.add(new Pair<>("profile_id", profileId));
        encoded.add(new Pair<>("timestamp", timestampSeconds + ""));
        String queryString = RequestUtil.buildQueryString(encoded);
        // The request parameters are signed with the API secret; an empty signature is sent on failure
        try {
            signature = RequestUtil.hmacSha256(apiSecret, queryString);

        } catch (SignatureException e) {
            Log.d("PhotoAlbumFragment", "" + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.d("PhotoAlbumFragment", "" + e.getMessage());
        } catch (Exception ex) {
            Log.d("PhotoAlbumFragment", "" + ex.getMessage());
        }

        // A copy the anonymous request class can capture, since signature is reassigned in the
        // try.
        final String finalSignature = signature;
        StringRequest profileRequest = new StringRequest(Request.Method.POST,
                apiServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();


                        try {
                            // An error reply is expected as an "error" field whose text parses as
                            // JSON with a "message"; that message is shown as a toast.
                            JSONObject errorObject = new JSONObject(response);
                            String err = errorObject.getString("error");
                            JSONObject e1 = new JSONObject(err);
                            String errString = e1.getString("message");
                            Toast.makeText(getActivity(), errString, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            if (response != null) {

                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    String status = responseObj.getString("status");
                                    // Case is ignored, so "SUCCESS" also counts; any other status
                                    // is only logged and the list stays as it is.
                                    if (status.equalsIgnoreCase("success")) {
                                        parseAlbums(responseObj);

                                    } else {
                                        Log.d("PhotoAlbumFragment", "Response status is not success.");
                                    }
                                } catch (Exception ex) {
                                    Log.d("PhotoAlbumFragment", ex.getMessage());
                                }
                            }
                        }



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                VolleyLog.d("PhotoAlbumFragment", "Error: " + error.getMessage());

            }
        }) {

            //send params
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("chat_album_id", session.getProfileChatsAlbumId());
                params.put("method", "POST");
                params.put("post_album_id", session.getProfilePostsAlbumId());
                params.put("profile_id", profileId);
                // The same seconds value that was signed; a fresh timestamp here would no longer
                // match the signature.
                params.put("timestamp", timestampSeconds + "");
                return params;
            }

            //send headers
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header carries the signed seconds value as well.
                headers.put("timestamp", timestampSecondsString);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiAuthId);
                headers.put("api-auth-signature", finalSignature);
                return headers;
            }

        }
                ;

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(profileRequest, "req_profile_album_list");

    }


    /**
     * The create request is queued before the wait dialog is built. createAlbum's handlers dismiss
     * requestDialog on success, an error reply or a network error.
     */
    private void submitNewAlbum(CharSequence val) throws UnsupportedEncodingException {
        createAlbum(val.toString());

        requestDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.please_wait)
                .content(R.string.album_progress_dialog_title)
                .progress(true, 0)
                .cancelable(true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppController.getInstance().cancelPendingRequests("req_add_album");
                    }
                })
                .build();

        requestDialog.show();

    }

    /**
     * Signs as the logged-in profile, not as the profileId field, so albums are always created for
     * the login profile.
     */
    private void createAlbum(String albumName) {
        final long timestamp = System.currentTimeMillis();
        long timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        final String profileIdN = session.getLoginProfileId();
        final String apiAuthId = session.getLoginApiKey();
        final String apiSecret = session.getLoginApiSecret();

        String signature = "";
        List<Pair<String, String>> encoded = new ArrayList<>(5);

        // Same signing rule as loadAlbums: alphabetical keys matching the fields in getParams().
        encoded.add(new Pair<>("album_name", albumName));
        encoded.add(new Pair<>("method", "POST"));
        encoded.add(new Pair<>("profile_id", profileIdN));
        encoded.add(new Pair<>("timestamp", timestampSeconds + ""));
        String queryString = RequestUtil.buildQueryString(encoded);
        try {
            signature = RequestUtil.hmacSha256(apiSecret, queryString);

        } catch (SignatureException e) {
            Log.d("PhotoAlbumFragment", "" + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.d("PhotoAlbumFragment", "" + e.getMessage());
        } catch (Exception ex) {
            Log.d("PhotoAlbumFragment", "" + ex.getMessage());
        }

        final String finalSignature = signature;
        // One string feeds the signed pairs, the form fields and the header, so all three carry
        // the same seconds value.
        final String finalTimestampSeconds = timestampSeconds + "";


        StringRequest addAlbumRequest = new StringRequest(Request.Method.POST,
                ApiConstants.ALBUM_CREATE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressDialog();

                        try {
                            JSONObject errorObject = new JSONObject(response);
                            String err = errorObject.getString("error");
                            JSONObject e1 = new JSONObject(err);
                            String errString = e1.getString("message");
                            Toast.makeText(getActivity(), errString, Toast.LENGTH_LONG).show();
                            // An error reply closes the wait dialog after the toast; a reply with
                            // a status other than success leaves it open.
                            requestDialog.dismiss();
                        } catch (JSONException e) {

                            if (response != null) {
                            try {
                                JSONObject responseObj = new JSONObject(response);

                                String status = responseObj.getString("status");
                                if (status.equalsIgnoreCase("success")) {
                                    JSONObject dataObject = responseObj.getJSONObject("data");
                                    int photoAlbumId = dataObject.getInt("photo_album_id");
                                    // The title comes from the text the user entered, not from the
                                    // reply.
                                    String albumTitle = albumName;
                                    String imageUrl1 = dataObject.getString("photo_url1");
                                    SpacesUploader spacesUploader = new SpacesUploader();
                                    // The presigned URL for photo_url1 serves as all three cover
                                    // images of the new album.
                                    String albumImage = spacesUploader.getPresignedUrl(imageUrl1).toString();
                                    PhotoAlbumItem album = new PhotoAlbumItem();
                                    album.setAlbumId(photoAlbumId);
                                    album.setTitle(albumTitle);
                                    album.setPersonId(profileId);
                                    album.setImageUrl1(albumImage);
                                    album.setImageUrl2(albumImage);
                                    album.setImageUrl3(albumImage);

                                    // Appended at the end of the grid, with no reload from the
                                    // server.
                                    albums.add(album);
                                    albumAdapter.notifyDataSetChanged();
                                    requestDialog.dismiss();

                                } else {
                                    Log.d("PhotoAlbumFragment", "Response status is not success.");
                                }

                            } catch (Exception e1) {
                                Log.d("PhotoAlbumFragment", "" + e1.getMessage());
                            }

                        }

                    }
                }
        }

                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                requestDialog.dismiss();
                VolleyLog.d("PhotoAlbumFragment", "Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // HashMap order does not matter here; only the ordered list above is signed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("album_name", albumName);
                params.put("profile_id", profileIdN);
                params.put("method", "POST");
                params.put("timestamp", finalTimestampSeconds);
                return params;
            }

            //send headers
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", finalTimestampSeconds);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiAuthId);
                headers.put("api-auth-signature", finalSignature);
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueue(addAlbumRequest, "req_add_album");

    }

    /**
     * Appends to albums without clearing it. Expects a "data" array of rows with photo_album_id,
     * title, profile_id and photo_url1. A bad row stops the loop but keeps and shows rows added
     * before it. The add button and empty view are set up only when every row parses.
     */
    private void parseAlbums(JSONObject profileDetailsObj) {
        try {
            JSONArray data = profileDetailsObj.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                // A row that is not an object throws ClassCastException, which the generic catch
                // below reports with a toast.
                JSONObject albumRow = (JSONObject) data.get(i);
                String imageUrl1 = albumRow.getString("photo_url1");

                SpacesUploader spacesUploader = new SpacesUploader();
                // Each row gets its own presigned URL, which fills all three cover images.
                String albumImage = spacesUploader.getPresignedUrl(imageUrl1).toString();
                PhotoAlbumItem album = new PhotoAlbumItem();
                album.setAlbumId(albumRow.getInt("photo_album_id"));
                album.setTitle(albumRow.getString("title"));
                album.setPersonId(albumRow.getString("profile_id"));
                album.setImageUrl1(albumImage);
                album.setImageUrl2(albumImage);
                album.setImageUrl3(albumImage);
                albums.add(album);
            }
            addAlbumButton.setVisibility(View.VISIBLE);
            albumAdapter.notifyDataSetChanged();
            albumRecyclerView.setEmptyView(rootView.findViewById(R.id.empty_list_view));

        } catch (JSONException e) {
            // Rows added before the failure are still shown, but JSON errors are only logged.
            albumAdapter.notifyDataSetChanged();
            Log.d("PhotoAlbumFragment", e.getMessage());
        } catch (Exception e) {
            albumAdapter.notifyDataSetChanged();
            Log.d("PhotoAlbumFragment", e.getMessage());
            Toast.makeText(getActivity(), " Error Parsing album list json response: -" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showAddAlbumDialog() {
        // Uses the context captured in onCreateView, so it needs the view to have been created.
        new MaterialDialog.Builder(context)
                .title(R.string.album_input_title)
                .positiveText("Add")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.album_input_hint, R.string.album_input_prefill
                        , new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try {
                            submitNewAlbum(input);
                        } catch (UnsupportedEncodingException ex) {
                            Log.d("PhotoAlbumFragment", "" + ex.getMessage());
                        }
                    }

                })

                .show();
    }

    /**
     * Sends payload as the JSON body, signed with the login key. On a "success" status the
     * selected albums leave the local list. After any reply, whatever its status, the add button is shown again and the progress
     * dialog hidden; a network error only hides the dialog.
     */
    public void deleteAlbums(JSONObject payload) {
        progressDialog.setMessage("Deleting...");
        showProgressDialog();

        // Signed as the other album calls are: the logged-in profile, with its key and secret.
        final String apiAuthId = session.getLoginApiKey();
        // Seconds since the epoch, used for both the signature and the header.
        final String timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + "";
        // The signature covers three pairs in alphabetical key order: method, profile_id,
        // timestamp.
        List<Pair<String, String>> encoded = new ArrayList<>(3);
        encoded.add(new Pair<>("method", "POST"));
        encoded.add(new Pair<>("profile_id", session.getLoginProfileId()));
        encoded.add(new Pair<>("timestamp", timestampSeconds));
        String signature = "";
        try {
            signature = RequestUtil.hmacSha256(session.getLoginApiSecret(), RequestUtil.buildQueryString(encoded));
        } catch (Exception e) {
            Log.d("PhotoAlbumFragment", "" + e.getMessage());
        }
        final String finalSignature = signature;

        // The payload from buildDeletePayload is sent as the request's JSON body.
        JsonObjectRequest jsonDeleteRequest = new JsonObjectRequest(Request.Method.POST, ApiConstants.ALBUM_DELETE_URL, payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply hides the delete button, which stops its click handler from
                        // sending again.
                        deleteButton.setVisibility(View.GONE);

                        if (response != null) {
                            try {


                                String status = response.getString("status");
                                if (status.equalsIgnoreCase("success")) {

                                    // When the delete came from the menu, onOptionsItemSelected
                                    // has already cleared selectedAlbums, so this loop finds
                                    // nothing; after the delete button, it removes the selection
                                    // here.
                                    for (int i = 0; i < selectedAlbums.size(); i++) {
                                        PhotoAlbumItem itemToRemove = selectedAlbums.get(i);
                                        int index = albums.indexOf(itemToRemove);
                                        albums.remove(itemToRemove);
                                    }
                                    selectedAlbums.clear();
                                    albumRecyclerView.removeAllViews();
                                    albumAdapter.notifyDataSetChanged();
                                    hideProgressDialog();

                                } else {
                                    hideProgressDialog();
                                }


                            } catch (JSONException e) {
                                // JSON errors carry a message here, but the null check keeps Log.d
                                // from getting a null string.
                                if (e.getMessage() != null) {
                                    Log.d("PhotoAlbumFragment", "json exception" + e.getMessage());
                                }
                                addAlbumButton.setVisibility(View.VISIBLE);
                                hideProgressDialog();
                            }
                        }
                        addAlbumButton.setVisibility(View.VISIBLE);
                        hideProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the add button and delete button as they were.
                if (error.getMessage() != null) {
                    Log.d("PhotoAlbumFragment", "volley error" + error.getMessage());
                }
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timestampSeconds);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiAuthId);
                headers.put("api-auth-signature", finalSignature);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonDeleteRequest);

    }

    /**
     * Builds {"itemDetail":[...]} with one object per album; albums 4 and 9 of profile "p1" give
     * [{"photo_album_id":4,"profile_id":"p1"},{"photo_album_id":9,"profile_id":"p1"}], and an
     * empty list gives an empty array.
     */
    public JSONObject buildDeletePayload(ArrayList<PhotoAlbumItem> listOfAlbums) {

        JSONObject deleteDataObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < listOfAlbums.size(); i++) {
            JSONObject jsonInnerObject = new JSONObject();
            try {

                // Each entry pairs the album id with the album's own profile id, not with the
                // fragment's profileId.
                jsonInnerObject.put("photo_album_id", listOfAlbums.get(i).getAlbumId());
                jsonInnerObject.put("profile_id", listOfAlbums.get(i).getPersonId());
                jsonArray.put(jsonInnerObject).toString();

            } catch (JSONException e) {
                if (e.getMessage() != null) {
                    Log.d("PhotoAlbumFragment", e.getMessage());
                }
            }
        }
        try {
            // The array is stored under "itemDetail" even when empty, so the body always has that
            // key.
            deleteDataObject.put("itemDetail", jsonArray);
        } catch (JSONException e) {
            if (e.getMessage() != null) {
                Log.d("PhotoAlbumFragment", e.getMessage());
            }
        }

        return deleteDataObject;
    }
}
