/*
 * Shows a profile's video libraries as a three-column grid, creates a library from a typed name,
 * deletes libraries picked by long press, and opens a library's videos on tap. onCreateView builds
 * the views, the item lists and the adapter, reads the session, and then starts fetchLibraries;
 * its response reaches parseLibraryList, which fills libraryItems. The create and fetch requests
 * are signed: their body pairs are joined by RequestUtil into a query string and HMAC-SHA256
 * hashed with the session's API secret. The result is sent as a header along with the API id and a
 * timestamp in seconds. libraryItems and selectedItems are shared by the adapter listeners, the
 * Volley callbacks and the menu handler, and each of these notifies the adapter after changing
 * them.
 */
package com.belnovan.fb.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.VideoLibraryGridAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.VideoLibraryItem;
import com.github.clans.fab.FloatingActionButton;

import config.ApiConstants;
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
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLibraryFragment extends BackHandledFragment {
    private static final String TAG = "VideoLibraryFragment";
    /**
     * Comes from the "profile_id" argument in onCreate, or from the session's login profile in
     * onCreateView when no argument was given; it is sent in every signed request.
     */
    private String profileId;
    /**
     * Progress dialog for one create request; it is set by addLibraryFromInput and dismissed by
     * createLibrary's callbacks.
     */
    private MaterialDialog addDialog;

    private EmptyRecyclerView libraryList;
    private VideoLibraryGridAdapter libraryAdapter;
    /**
     * The list handed to the adapter in onCreateView; every add or remove here is followed by a
     * notify call on libraryAdapter.
     */
    private List<VideoLibraryItem> libraryItems;
    /**
     * Items chosen by long press, in the order they were pressed; delete requests are built from
     * this list.
     */
    private ArrayList<VideoLibraryItem> selectedItems;
    /**
     * Not cancelable, and shown and hidden only through showProgress and hideProgress, which check
     * isShowing first, so extra calls do nothing.
     */
    private ProgressDialog progressDialog;
    private FloatingActionButton addButton;
    private FloatingActionButton deleteButton;
    /**
     * Null until onCreateOptionsMenu runs; the long-press listener and the delete case read it.
     */
    private MenuItem deleteMenuItem;
    private MenuItem shareMenuItem;
    private LoginPreferences session;
    /**
     * Kept so that parseLibraryList can find the empty view after the fetch returns.
     */
    private View rootView;

    /**
     * Queues a signed POST that creates a library named libTitle. On success the new item is
     * appended to the end of the grid, and every outcome of the request dismisses addDialog except
     * a response that parses but does not report success.
     */
    private void createLibrary(final String libTitle) {
        long currentTimeMillis = System.currentTimeMillis();
        // Truncates to whole seconds, e.g. 12,345,678 ms becomes 12,345; the same value is used in
        // the signed string, the body and the "timestamp" header.
        long epoch = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis);

        final String apiId = session.getLoginApiKey();
        final String apiSecret = session.getLoginApiSecret();

        // The pairs are listed in alphabetical key order, and getParams below sends the same four
        // keys and values, so the signature is computed over exactly the fields that are posted.
        List<Pair<String, String>> requestBodyParams = new ArrayList<Pair<String, String>>(5);
        requestBodyParams.add(new Pair<>("library_name", libTitle));
        requestBodyParams.add(new Pair<>("method", "POST"));
        requestBodyParams.add(new Pair<>("profile_id", profileId));
        requestBodyParams.add(new Pair<>("timestamp", epoch + ""));

        String queryString = RequestUtil.buildQueryString(requestBodyParams);

        String rawSignature = "";

        // If signing throws, the exception is only logged and rawSignature keeps its initial
        // value; the request is still queued.
        try {
            rawSignature = RequestUtil.hmacSha256(apiSecret, queryString);
        }
        catch (InvalidKeyException invalidKeyException) {
            Log.d(TAG, Objects.requireNonNull(invalidKeyException.getMessage()));
        }
        catch (SignatureException signatureException) {
            Log.d(TAG, Objects.requireNonNull(signatureException.getMessage()));
        }
        catch (Exception exception) {
            Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
        }

        // Copied into a final local so the anonymous getHeaders below can capture it.
        final String apiSignature = rawSignature;

        StringRequest createLibReq = new StringRequest(Request.Method.POST,
                ApiConstants.URL_ADD_VIDEO_LIBRARY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Runs before any parsing so that the dialog closes whatever the body
                        // holds.
                        hideProgress();

                        // This first try treats the body as an error reply: "error" is read as a
                        // string and parsed again as an object holding "message". If the key is
                        // missing or is not an object, a JSONException falls through to the
                        // success path in the catch.
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject errorObj = new JSONObject(jsonObject.getString("error"));
                            String errorMsg = errorObj.getString("message");

                            Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_LONG).show();
                            addDialog.dismiss();
                        }
                        catch(JSONException e){
                            if (response != null) {
                                try{
                                    JSONObject responseObj = new JSONObject(response);
                                    String responseStatus =responseObj.getString("status");

                                    // Only a "status" of "success" (in any letter case) adds an
                                    // item; any other status is just logged and leaves addDialog
                                    // open.
                                    if (responseStatus.equalsIgnoreCase("success")){
                                        JSONObject libraryObj = responseObj.getJSONObject("data");
                                        int libId  = libraryObj.getInt("video_library_id");
                                        String thumbUrl = libraryObj.getString("video_thumb_url");
                                        SpacesUploader spacesUploader = new SpacesUploader();
                                        // The stored thumbnail path is turned into a presigned URL
                                        // by SpacesUploader, and all three image slots of the tile
                                        // use this same URL.
                                        String imgUrl = spacesUploader.getPresignedUrl(thumbUrl).toString();

                                        VideoLibraryItem libItem = new VideoLibraryItem();
                                        libItem.setLibraryId(libId);
                                        libItem.setTitle(libTitle);
                                        libItem.setPersonId(profileId);
                                        libItem.setImageUrl1(imgUrl);
                                        libItem.setImageUrl2(imgUrl);
                                        libItem.setImageUrl3(imgUrl);

                                        libraryItems.add(libItem);
                                        // The item was just appended, so its index is size minus
                                        // one; for example, a fourth item goes in at index 3.
                                        int insertIndex = libraryItems.size()-1;
                                        libraryAdapter.notifyItemInserted(insertIndex);
                                        addDialog.dismiss();
                                    }
                                    else{
                                        Log.d(TAG, "Response status is not success.");
                                    }
                                }
                                catch(Exception ex) {
                                    Log.d(TAG, ex.getMessage());
                                }

                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                addDialog.dismiss();
                Log.d(TAG, "Error: " + error.getMessage());
            }

        }) {

            // Form body; its pairs must stay in line with requestBodyParams above, or the
            // signature will not match what is posted.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("profile_id", profileId);
                params.put("library_name", libTitle);
                params.put("method", "POST");
                params.put("timestamp", epoch+"");
                return params;
            }

            // Auth headers carry the API id, the signature computed above and the same seconds
            // timestamp that was signed.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers  = new HashMap<>();
                headers.put("timestamp", epoch+"");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id",apiId);
                headers.put("api-auth-signature",apiSignature);
                return headers;
            }
        };
        // The "req_add_library" tag is what addDialog's cancel listener passes to
        // cancelPendingRequests.
        AppController.getInstance().addToRequestQueue(createLibReq, "req_add_library");
    }

    /**
     * Signs and posts a request for this profile's libraries, sending the session's chat and post
     * library ids as well. A success response goes to parseLibraryList, and an "error" object is
     * shown as a toast.
     */
    private void fetchLibraries(String apiId, String apiSecret) throws UnsupportedEncodingException {
        long currentTimeMillis = System.currentTimeMillis();
        long epoch = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis);

        // Same alphabetical pair order as in createLibrary; getParams below repeats these five
        // pairs.
        List<Pair<String, String>> requestBodyParams = new ArrayList<Pair<String, String>>(6);
        requestBodyParams.add(new Pair<>("chat_library_id", session.getProfileChatsLibraryId()));
        requestBodyParams.add(new Pair<>("method", "POST"));
        requestBodyParams.add(new Pair<>("post_library_id", session.getProfilePostsLibraryId()));
        requestBodyParams.add(new Pair<>("profile_id", profileId));
        requestBodyParams.add(new Pair<>("timestamp", epoch+""));


        String queryString = RequestUtil.buildQueryString(requestBodyParams);

        String rawSignature = "";
        try {
            rawSignature = RequestUtil.hmacSha256(apiSecret, queryString);
        }
        catch (InvalidKeyException invalidKeyException) {
            Log.d(TAG, invalidKeyException.getMessage());
        }
        catch (SignatureException signatureException) {
            Log.d(TAG, signatureException.getMessage());
        }
        catch (Exception exception) {
            Log.d(TAG, exception.getMessage());
        }

        // Final copy so the anonymous request can capture it; it keeps its initial value if
        // signing threw above.
        final String apiSignature = rawSignature;
        final String url = "https://api.service.example/api/v1/profile/libraries";

        StringRequest fetchLibRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismisses the progress dialog, which does nothing if it is not showing.
                hideProgress();

                // Same two-stage parse as in createLibrary: an "error" object gives a toast, and a
                // JSONException there means the body is read as a status reply instead.
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject errorObj = new JSONObject(jsonObject.getString("error"));
                    String errorMsg = errorObj.getString("message");

                    Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_LONG).show();
                }
                catch(JSONException e){
                    if (response != null) {
                        try{
                            JSONObject responseObj = new JSONObject(response);
                            String responseStatus =responseObj.getString("status");

                            // The list is parsed only when "status" equals "success" in any letter
                            // case.
                            if (responseStatus.equalsIgnoreCase("success")){
                                parseLibraryList(responseObj);
                            }
                            else{
                                Log.d(TAG, "Response status is not success.");
                            }
                        }
                        catch(Exception ex) {Log.d(TAG, ex.getMessage());}
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            // Same header set as the create request, built from the values captured above.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers  = new HashMap<>();
                headers.put("timestamp", epoch+"");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id",apiId);
                headers.put("api-auth-signature",apiSignature);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("chat_library_id", session.getProfileChatsLibraryId());
                paramsMap.put("method", "POST");
                paramsMap.put("post_library_id", session.getProfilePostsLibraryId());
                paramsMap.put("profile_id", profileId);
                paramsMap.put("timestamp", epoch+"");

                return paramsMap;
            }
        };
        // Queued without a tag, so cancelPendingRequests("req_add_library") does not affect it.
        AppController.getInstance().addToRequestQueue(fetchLibRequest);
    }

    /**
     * Needs progressDialog to exist, so it must only be called after onCreateView has created it.
     */
    private void hideProgress(){
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the id under "profile_id", the key that onCreate reads back.
     */
    public static VideoLibraryFragment newInstance(String profileId) {
        VideoLibraryFragment fragment = new VideoLibraryFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", profileId);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Appends every entry of "data" to libraryItems without clearing it first, so calling this
     * twice duplicates the grid. An entry that fails to parse aborts the rest of the loop; the
     * entries before it are shown.
     */
    private void parseLibraryList(JSONObject jsonObject)  {
        try{
            // Without a "data" array a JSONException skips the loop and the empty-view setup, and
            // only the adapter is notified.
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject lib = (JSONObject) jsonArray.get(i);
                // The list endpoint names this field "video_thumb_url1", while the create response
                // uses "video_thumb_url".
                String libraryThumbUrl = lib.getString("video_thumb_url1");
                // A new SpacesUploader is made for each entry and used only to presign that
                // entry's thumbnail.
                SpacesUploader spacesUploader = new SpacesUploader();
                String imgUrl = spacesUploader.getPresignedUrl(libraryThumbUrl).toString();

                VideoLibraryItem libItem = new VideoLibraryItem();
                libItem.setLibraryId(lib.getInt("video_library_id"));
                libItem.setTitle(lib.getString("title"));
                libItem.setPersonId(lib.getString("profile_id"));
                libItem.setImageUrl1(imgUrl);
                libItem.setImageUrl2(imgUrl);
                libItem.setImageUrl3(imgUrl);
                libraryItems.add(libItem);
            }
            // The add button, the adapter refresh and the empty view are set only once every entry
            // has parsed.
            addButton.setVisibility(View.VISIBLE);
            libraryAdapter.notifyDataSetChanged();
            View emptyView = rootView.findViewById(R.id.video_lib_empty_view);
            // The empty view is attached after the data is in place, so it is only shown once a
            // fetch has completed.
            libraryList.setEmptyView(emptyView);
        }
        catch(JSONException e){
            // The adapter is still notified, so any entries added before the failure appear.
            libraryAdapter.notifyDataSetChanged();
            Log.d(TAG, e.getMessage());
        }
        catch(Exception e) {
            libraryAdapter.notifyDataSetChanged();
            Log.d(TAG, e.getMessage());
            Toast.makeText(getActivity(),
                    " Error Parsing library list json response: -"+e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Guarded by isShowing, so repeated calls show the dialog only once.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Opens a one-line text prompt; when the positive "Add" action fires, MaterialDialog calls
     * onInput with the typed text, which goes to addLibraryFromInput unchanged.
     */
    private void showAddLibraryDialog(){
        new MaterialDialog.Builder(getActivity())
                .title(R.string.library_input_title )
                .positiveText( "Add" )
                .inputType( InputType.TYPE_CLASS_TEXT )
                .input(R.string.library_input_hint,
                        R.string.library_input_prefill,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                try {
                                    addLibraryFromInput(input);
                                }
                                catch (UnsupportedEncodingException e) {
                                    Log.d(TAG, "" + e.getMessage());
                                }
                            }
                        })
                .show();
    }

    /**
     * Queues the create request first and then opens addDialog. The request callbacks dismiss
     * addDialog, so it must be assigned before they run.
     */
    private void addLibraryFromInput(final CharSequence input) throws UnsupportedEncodingException {
        createLibrary(input.toString());

        // Cancelable: backing out of this dialog cancels every queued request tagged
        // "req_add_library", and no item is added.
        addDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.library_progress_dialog_title)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppController.getInstance().cancelPendingRequests("req_add_library");
                    }
                })
                .build();
        addDialog.show();
    }

    /**
     * Posts the given JSON body without a signature and shows the progress dialog until a reply
     * arrives. On a success reply it removes whatever is in selectedItems at that moment from
     * libraryItems.
     */
    public void deleteLibraries(JSONObject json) {
        progressDialog.setMessage("Deleting...");
        showProgress();
        JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST,
                ApiConstants.URL_DELETE_VIDEO_LIBRARIES, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply hides the delete button; a Volley error leaves it as it is.
                        deleteButton.setVisibility(View.GONE);

                        if (response != null){

                            try {
                                String responseStatus =response.getString("status");
                                if (responseStatus.equalsIgnoreCase("success")){
                                    // Removal uses List.remove(Object), so items are matched by
                                    // equals; an item that is no longer in the list is skipped.
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        VideoLibraryItem item = selectedItems.get(i);
                                        libraryItems.remove(item);
                                    }
                                    selectedItems.clear();
                                    // Clears the grid's child views before the full adapter
                                    // refresh.
                                    libraryList.removeAllViews();
                                    libraryAdapter.notifyDataSetChanged();

                                    hideProgress();
                                } else {
                                    Log.d(TAG, "not success response");
                                    hideProgress();
                                }
                            }
                            catch (JSONException e) {
                                if (e.getMessage()!=null){
                                    Log.d(TAG, " json exception" + e.getMessage());
                                }
                                addButton.setVisibility(View.VISIBLE);
                                hideProgress();
                            }

                        }
                        // Runs after every non-error reply, including the JSONException path,
                        // which has already done the same; the repeat does nothing because
                        // hideProgress checks isShowing.
                        addButton.setVisibility(View.VISIBLE);
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is logged only when it is non-null; the progress dialog is hidden
                // either way.
                if (error.getMessage()!=null){
                    Log.d(TAG, " volley error" + error.getMessage());
                }
                hideProgress();
            }
        }) ;

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments profileId stays null here, and onCreateView then fills it from the
        // session.
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
        }
        // Required so that onCreateOptionsMenu is called and the delete and share items exist.
        setHasOptionsMenu(true);
    }

    /**
     * The parameter hides the field of the same name, so only the given list is read. Two items
     * with ids 4 and 9 give
     * {"itemDetail":[{"video_library_id":4,"profile_id":…},{"video_library_id":9,…}]}, and an
     * empty list gives {"itemDetail":[]}.
     */
    public JSONObject buildLibraryJson(ArrayList<VideoLibraryItem> libraryItems ) {
        JSONObject jDetail = new JSONObject();
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < libraryItems.size(); i++) {
            JSONObject jLib=new JSONObject();

            try {
                jLib.put("video_library_id", libraryItems.get(i).getLibraryId());
                jLib.put("profile_id", libraryItems.get(i).getPersonId());

                // An entry whose put throws is logged and left out of the array, and the loop goes
                // on with the next item.
                jArray.put(jLib).toString();
            }
            catch (JSONException e) {
                if (e.getMessage()!=null) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        try{
            // The array always goes under "itemDetail", even when it is empty.
            jDetail.put("itemDetail", jArray);
        }
        catch (JSONException e){
            if (e.getMessage()!=null) {
                Log.d(TAG, e.getMessage());
            }
        }
        return jDetail;
    } // end method

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // set menu layout
        inflater.inflate(R.menu.videos_list_menu, menu);
        // Both items start hidden; a long press shows delete, and share stays hidden in every path
        // here.
        deleteMenuItem = menu.findItem(R.id.video_delete);
        shareMenuItem = menu.findItem(R.id.video_share);
        deleteMenuItem.setVisible(false);
        shareMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_libraries, container, false);
        AppController.getInstance().trackScreen("Video Library Fragment");
        libraryList = rootView.findViewById(R.id.video_lib_list);
        // Three columns, so tiles fill rows of three in list order.
        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 3);
        libraryList.setLayoutManager(lm);

        addButton = rootView.findViewById(R.id.video_lib_add_button);
        deleteButton = rootView.findViewById(R.id.video_lib_delete_button);


        // The add button only opens the name prompt; the request starts when the prompt's input is
        // submitted.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLibraryDialog();
            }
        });

        // Both lists are created before the adapter and listeners that capture them, and before
        // fetchLibraries, whose parse appends to libraryItems.
        libraryItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // calling the recyclerView Adapter to fill data items
        libraryAdapter = new VideoLibraryGridAdapter(this.getActivity(), libraryItems);
        // Positions from the adapter are used directly as indexes into libraryItems.
        libraryAdapter.setClickListener(new VideoLibraryGridAdapter.VideoLibraryClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The library id is passed to VideoFragment as a string, together with this
                // fragment's profile id.
                int libraryId = libraryItems.get(position).getLibraryId();
                VideoFragment videoFragment = VideoFragment.newInstance(profileId, Integer.toString(libraryId));

                String title = libraryItems.get(position).getTitle();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.findFragmentById(R.id.fragment_container);
                // The four animations are enter, exit, pop-enter and pop-exit. The transaction is
                // added to the back stack as "library_videos", so popping it brings this grid
                // back.
                FragmentTransaction tx = fm.beginTransaction();
                tx.setCustomAnimations(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit);
                tx.replace(R.id.fragment_container, videoFragment, "videos_fragment");
                tx.addToBackStack("library_videos");
                tx.commit();
                // Sets the title to the library name followed by ": Videos", e.g. "Trips" becomes
                // "Trips: Videos"; a failed cast or a missing action bar is only logged.
                try {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                    appCompatActivity.getSupportActionBar().setTitle(title + ": Videos");
                }
                catch (Exception e) {Log.d(TAG, e.getMessage());}
            }

            @Override
            public void onImageClicked(int position) {
                Log.d(TAG, "BUTTUN index clicked"+ position);
            }
        });

        // The selection is tracked here and not by the adapter: a long press adds the tile's item,
        // and a deselect removes it.
        libraryAdapter.setActionListener(new VideoLibraryGridAdapter.VideoLibraryActionListener() {
            @Override
            public void onItemLongPressed(int position) {
                // Selection mode hides the add button and shows only the delete menu item.
                addButton.setVisibility(View.GONE);
                deleteMenuItem.setVisible(true);
                shareMenuItem.setVisible(false);
                selectedItems.add(libraryItems.get(position));
            }

            @Override
            public void onItemDeselected(int position) {
                // Removal matches by equals. When the selection becomes empty, the menu items are
                // hidden and the add button comes back.
                selectedItems.remove(libraryItems.get(position));
                if (selectedItems.size()<1) {
                    deleteMenuItem.setVisible(false);
                    shareMenuItem.setVisible(false);
                    addButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onImageLongPressed(int position) {}
        });

        // Builds the delete body from the current selection and posts it; the local list is
        // changed only when a success reply arrives.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete library request setup
                JSONObject delObj = buildLibraryJson(selectedItems);
                deleteLibraries(delObj);
            }
        });

        // The adapter is attached after both of its listeners are set.
        libraryList.setAdapter(libraryAdapter);

        // Created here, before fetchLibraries queues its request, because its callbacks call
        // hideProgress.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // The session has to be read before fetchLibraries, which uses it for keys, library ids
        // and, if needed, profileId.
        session = AppController.getInstance().getSessionManager();
        if (profileId==null) profileId = session.getLoginProfileId();

        String apiId = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();
        // The encoding exception is the only checked failure declared; the stack trace is printed
        // and the view is returned without data.
        try{
            fetchLibraries(apiId, apiSecret);
        }
        catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.video_delete:
                // Network Call
                JSONObject json = buildLibraryJson(selectedItems);
                // The request is queued, and the loop below then removes the selected items from
                // the grid right away, without waiting for the reply.
                deleteLibraries(json);
                // Matches by equals; indexOf's result is not used, and only remove changes the
                // list.
                for (int i = 0; i < selectedItems.size(); i++) {
                    VideoLibraryItem item1 = selectedItems.get(i);
                    libraryItems.indexOf(item1);
                    libraryItems.remove(item1);
                }
                selectedItems.clear();
                libraryList.removeAllViews();
                libraryAdapter.notifyDataSetChanged();
                // Hides the selection menu items; unlike the deselect path, this case does not
                // make the add button visible again.
                deleteMenuItem.setVisible(false);
                shareMenuItem.setVisible(false);
                // Puts back the list title; a failed cast or a missing action bar is caught and
                // logged.
                try {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                    appCompatActivity.getSupportActionBar().setTitle("Video Libraries");
                }
                catch (Exception e) {Log.d(TAG, Objects.requireNonNull(e.getMessage()));}
                Toast.makeText(getActivity(), "Delete Button Pressed", Toast.LENGTH_SHORT).show();
                return true;

            // Share only shows a toast; no request is made.
            case R.id.video_share:
                Toast.makeText(getActivity(), "Share Button Pressed", Toast.LENGTH_SHORT).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Always reports the back press as handled, except when the container holds a
     * FamilyWallFragment that declines it. Otherwise the container is replaced by a new
     * FamilyWallFragment without adding to the back stack.
     */
    @Override
    public boolean handleBackPressed() {
        FragmentManager fm;
        FragmentTransaction tx;
        try {
            FamilyWallFragment familyWallFragment = new FamilyWallFragment();
            fm = getActivity().getSupportFragmentManager();
            Fragment fragmentFrame = fm.findFragmentById(R.id.fragment_container);

            // When the container already shows a FamilyWallFragment, the decision is left to that
            // fragment's own handleBackPressed.
            if (fragmentFrame != null && fragmentFrame instanceof FamilyWallFragment) {
                FamilyWallFragment fwFragment = (FamilyWallFragment)fragmentFrame;
                if(fwFragment.handleBackPressed()){
                    return true;
                }
                else {
                    return false;
                }
            }
            // Here act as usual
            tx = fm.beginTransaction();
            // Only enter and exit animations are given, which is enough because this replace is
            // not added to the back stack.
            tx.setCustomAnimations(R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
            tx.replace(R.id.fragment_container, familyWallFragment);
            tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tx.commit();
            return true;
        }
        catch (Exception ex){
            // Fallback for any exception in the first attempt: the same replace is tried again
            // without animations.
            try {
                FamilyWallFragment familyWallFragment = new FamilyWallFragment();
                fm = getActivity().getSupportFragmentManager();
                tx = fm.beginTransaction();
                tx.replace(R.id.fragment_container, familyWallFragment);
                tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                tx.commit();
                return true;
            }
            catch (Exception e){
                // When both attempts fail, the error is logged and the press is still reported as
                // handled.
                Log.v(TAG, "Exception "+e.getMessage());
                return true;
            }
        }
    }
}
