/*
 * Shows a scrolling wall of posts written by the members of a profile's active family tree, with
 * pull-to-refresh and a button that opens the new-post screen. onCreateView builds the list and
 * adapter, then calls loadActiveTree. That method sends a signed GET for the tree, fills memberIds
 * from its "data" array and passes buildMemberIdsPayload to requestFamilyPosts. A success response
 * from that POST goes to parsePostsResponse, which rebuilds the shared posts list in place, so the
 * adapter created over the same list picks up the change on notifyDataSetChanged. The progress
 * dialog opens when a load starts, and the response paths that end a load hide it.
 */
package com.belnovan.fb.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.PostListAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.CustomVideoView;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.customviews.VideoControllerView;
import com.belnovan.fb.model.PostItem;
import com.github.clans.fab.FloatingActionButton;

import app.net.RequestUtil;
import app.net.SpacesUploader;

import belnovan.database.LoginPreferences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Family wall fragment for scrolling through the wall displaying posts
 */
public class FamilyWallFragment extends BackHandledFragment {

    private EmptyRecyclerView postsView;
    /**
     * The same list instance is held by postAdapter. parsePostsResponse clears and refills it
     * rather than replacing it, so the adapter keeps seeing the current posts.
     */
    private List<PostItem> posts;
    private PostListAdapter postAdapter;
    private LoginPreferences session;
    private FloatingActionButton addPostButton;
    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * The profile whose wall is shown. It is used for the tree lookup, the fallback posts payload,
     * new posts and back handling.
     */
    private String profileId;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Profile ids of the active tree's members. It is cleared and refilled by each successful tree
     * response and read by buildMemberIdsPayload.
     */
    private ArrayList<String> memberIds;

    /**
     * Builds the fragment with the profile whose wall is shown, stored under "profile_id". onCreate
     * reads that key back, and a null id falls back to the logged-in profile in onCreateView.
     */
    public static FamilyWallFragment newInstance(String profileId) {
        FamilyWallFragment myFragment = new FamilyWallFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", profileId);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Replaces the contents of posts with the "data" array of a family-posts response. Any missing
     * field throws and ends the loop; the posts read before it are shown. The add button is shown
     * afterwards whether or not parsing succeeded.
     */
    private void parsePostsResponse(JSONObject postsResponse) {
        // Declared outside the loop so both can still be read after the type branches, where they
        // choose the post's media path.
        String thumbPath = null;
        String fullPath = null;
        try {
            JSONArray feedDataArray = postsResponse.getJSONArray("data");
            // The list is cleared only after "data" has been read, so a response without that
            // array leaves the current posts in place.
            posts.clear(); // reset the list of posts
            for (int i = 0; i < feedDataArray.length(); i++) {
                JSONObject currentPost = (JSONObject) feedDataArray.get(i);

                String postId = currentPost.getString("post_id");
                // presigned url of the profile image
                String profileImageUrl = encodeUrl(currentPost.getString("profile_img_url"));
                String postType = currentPost.getString("post_type");
                String thumbUrl;
                String mediaUrl = null;
                // Both branches read thumbnail_url and media_url the same way. Each post reassigns
                // thumbPath and fullPath before use, so values never carry over from the
                // previous post.
                if (postType.equals("video")) {
                    thumbPath = currentPost.getString("thumbnail_url");
                    // An empty thumbnail_url gives a null thumbUrl instead of a presigned URL for
                    // an empty path.
                    if (thumbPath != null && !thumbPath.isEmpty())
                        thumbUrl = encodeUrl(thumbPath);
                    else
                        thumbUrl = null;
                    fullPath = currentPost.getString("media_url");
                    if (fullPath != null && !fullPath.isEmpty())
                        mediaUrl = encodeUrl(fullPath);
                } else {
                    thumbPath = currentPost.getString("thumbnail_url");
                    fullPath = currentPost.getString("media_url");
                    if (thumbPath != null && !thumbPath.isEmpty()) {
                        thumbUrl = encodeUrl(thumbPath);
                    } else {
                        thumbUrl = null;
                    }
                    if (fullPath != null && !fullPath.isEmpty()) {
                        mediaUrl = encodeUrl(fullPath);
                    }
                }
                PostItem post = new PostItem();
                post.setPost_id(postId);
                post.setName(currentPost.getString("name"));
                post.setSummary(currentPost.getString("text"));
                post.setPost_text(currentPost.getString("text"));
                post.setProfile_img_url(profileImageUrl);
                post.setThumbImg_url(thumbUrl);
                post.setMedia_url(mediaUrl);
                post.setPosted_by_profile_id(currentPost.getString("posted_by"));
                post.setPosted_at(currentPost.getString("created_at"));

                post.setPost_id(currentPost.getString("post_id"));
                post.setComment_count(currentPost.getString("comment_count"));
                post.setLike_count(currentPost.getString("like_count"));
                post.setShare_count(currentPost.getString("share_count"));

                post.setPost_type(postType);
                post.setMedia_id(currentPost.getString("media_id"));
                post.setMedia_duration(currentPost.getString("media_duration"));
                // remote path of the media, or of the thumbnail when there is no media
                if (fullPath != null && !fullPath.isEmpty())
                    post.setPost_media_path(fullPath);
                else
                    post.setPost_media_path(thumbPath);
                // Posts are appended in the order of the response array.
                posts.add(post);
            }

            // Redraws the whole list, because the list was cleared and rebuilt rather than changed
            // item by item.
            postAdapter.notifyDataSetChanged(); // notify the adapter of changes

            // The empty view is attached only on a successful parse.
            postsView.setEmptyView(rootView.findViewById(R.id.empty_view));

            // disable progress dialog
            hideProgress();

        } catch (JSONException e) {
            // On a JSON failure partway through, the posts parsed before it stay in the list and
            // are redrawn, and no toast is shown.
            postAdapter.notifyDataSetChanged();
            hideProgress();
            Log.d("Familywall Fragment", "" + e.getMessage());
        } catch (Exception e) {
            postAdapter.notifyDataSetChanged();
            hideProgress();
            Log.d("Familywall Fragment", "" + e.getMessage());
            // Any other exception also shows a long toast carrying its message.
            Toast.makeText(getActivity(), " Error Parsing posts list json response: -" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        addPostButton.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a stored remote path into a URL through SpacesUploader.getPresignedUrl, with a new
     * uploader on each call. A post with a profile image, a thumbnail and media therefore makes
     * three calls.
     */
    private String encodeUrl(String targetUrl) {
        return new SpacesUploader().getPresignedUrl(targetUrl).toString();
    }

    /**
     * Called from onCreateView and again at the start of loadActiveTree, so the first load calls
     * show twice. The isShowing check limits setIndeterminate to the first of those calls.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    // Gets the active family tree of the profile, then requests the family posts
    private void loadActiveTree(String apiKey, String apiSecret, String profileId) throws UnsupportedEncodingException {
        // Converted to seconds. The same value goes into the signed string, the timestamp header
        // and the params.
        long currentMilliseconds = System.currentTimeMillis();
        long timestamp  = TimeUnit.MILLISECONDS.toSeconds(currentMilliseconds);
        showProgress();

        // preparing sign data before posting to server
        String signData;
        String generatedSignature = "";

        // The capacity is only an initial size; three pairs are added. They reach buildQueryString
        // in the order added: method, profile_id, timestamp.
        List<Pair<String, String>> paramsList = new ArrayList<>(5);

        paramsList.add(new Pair<>("method", "GET"));
        paramsList.add(new Pair<>("profile_id", profileId));
        paramsList.add(new Pair<>("timestamp", "" + timestamp));

        signData = RequestUtil.buildQueryString(paramsList);
        // If signing throws, the failure is only logged, and the request is still queued with an
        // empty signature header.
        try {
            generatedSignature = RequestUtil.hmacSha256(apiSecret, signData);
        } catch (InvalidKeyException ike) {
            Log.d("Familywall Fragment", "" + ike.getMessage());
        } catch (SignatureException se) {
            Log.d("Familywall Fragment", "" + se.getMessage());
        } catch (Exception e) {
            Log.d("Familywall Fragment", "" + e.getMessage());
        }

        String url = "https://backend.example/api/v1/activetree/get/" + profileId;
        // Copied into a final local so the anonymous request class can read it in getHeaders.
        final String signature = generatedSignature;

        // Request a string response from the provided URL
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The outcome is read in two passes. If an "error" object with a
                            // "message" can be read, it is shown and the call stops there. Any
                            // JSONException, including a missing "error" key, falls through to the
                            // success path below.
                            JSONObject jObj = new JSONObject(response);

                            String error = new JSONObject(jObj.getString("error")).getString("message");
                            Toast.makeText(AppController.getInstance(), error, Toast.LENGTH_LONG).show();
                            hideProgress();

                        } catch (JSONException e) {
                            if (null != response) {
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    //check if request was a success
                                    if (jObj.getString("status").equals("success")) {
                                        // Clearing before refilling keeps a refresh from adding
                                        // the previous load's ids a second time.
                                        if (memberIds.size() > 0) {
                                            memberIds.clear();
                                        }

                                        JSONArray jsonArray = jObj.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject member = (JSONObject) jsonArray.get(i);
                                            // profile is read as a string and parsed again, so it
                                            // may arrive either as a nested object or as JSON
                                            // text.
                                            JSONObject memberProfile = new JSONObject(member.getString("profile"));
                                            String memberProfileId = memberProfile.getString("profile_id");
                                            //include members id in active tree list
                                            Log.d("Familywall Fragment", "fffffffffffff " + memberProfileId);
                                            memberIds.add(memberProfileId);
                                        }

                                        // Built only after the loop, so the payload holds every
                                        // member of this response.
                                        JSONObject payload = buildMemberIdsPayload();
                                        requestFamilyPosts(payload);
                                    } else {
                                        // As on a failure below, the posts are requested with the
                                        // ids collected so far, or profileId.
                                        requestFamilyPosts(buildMemberIdsPayload());
                                    }

                                } catch (Exception e1) {
                                    // A failure partway through the members still requests posts,
                                    // using the ids added before the failure.
                                    Log.d("Familywall Fragment", "sss Error: " + e1.getMessage());
                                    JSONObject payload = buildMemberIdsPayload();
                                    requestFamilyPosts(payload);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is hidden. No posts request follows, so the list keeps whatever
                // it already showed.
                hideProgress();
                Log.d("Familywall Fragment", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing header fields to request
             */
            @Override
            public Map<String, String> getHeaders() {
                // The headers carry the key id, the HMAC of the query string built above, and the
                // same seconds timestamp that was signed.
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
                params.put("profile_id", profileId);
                params.put("method", "POST");
                params.put("timestamp", timestamp + "");
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
        // Shown as soon as the request is queued, before any response arrives.
        addPostButton.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is built without newInstance, which leaves
        // profileId null until onCreateView fills it.
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
        }

        AppController.getInstance().trackScreen("Familywall Fragment");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_familywall, container, false);

        // set up the posts list widget
        postsView = rootView.findViewById(R.id.post_list_item);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        //Initialize the RecyclerView
        postsView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Snaps the list so that, after a fling, the item nearest the centre settles in the
        // middle.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(postsView);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_home);

        // progress dialog
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the dialog stays up until hideProgress dismisses it.
        progressDialog.setCancelable(false);

        addPostButton = rootView.findViewById(R.id.post_btn);

        addPostButton.setVisibility(View.GONE); // made visible again once the posts are requested

        // Created before loadActiveTree, whose response handler clears and fills it.
        memberIds = new ArrayList<>();


        // Session manager
        session = AppController.getInstance().getSessionManager();

        if (null == profileId) {
            profileId = session.getLoginProfileId();
        }

        // display the progress loader dialog
        showProgress();

        posts = new ArrayList<>();
        try {
            loadActiveTree(session.getLoginApiKey(), session.getLoginApiSecret(), profileId);
        } catch (UnsupportedEncodingException e) {
            Log.d("Familywall Fragment", Objects.requireNonNull(e.getMessage()));
        }

        // The adapter is created after the load has started. This works because Volley delivers
        // responses on the main thread, which cannot run them until onCreateView has returned.
        postAdapter = new PostListAdapter(getActivity(), posts, Boolean.TRUE, postsView, addPostButton);
        postsView.setAdapter(postAdapter);

        postsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                VideoControllerView tempCont = postAdapter.videoController;
                CustomVideoView tempView = postAdapter.videoView;
            }
        });

        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //New post action call
                NewPostFragment fragment = NewPostFragment.newInstance(profileId);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                fragmentManager.findFragmentById(R.id.fragment_container);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The four animations are, in order, enter, exit, pop enter and pop exit, so a
                // back press plays the fade pair.
                transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.fade_in, R.anim.fade_out);

                transaction.replace(R.id.fragment_container, fragment, "new_post_fragment");
                // Adding the transaction to the back stack lets a back press bring this wall back.
                transaction.addToBackStack(null);
                transaction.commit();

                String title = getActivity().getString(R.string.title_new_post_fragment);
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                } catch (Exception e) {
                    Log.d("Familywall Fragment", Objects.requireNonNull(e.getMessage()));
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the dialog opened by loadActiveTree shows
                // progress instead.
                swipeRefresh.setRefreshing(false);
                try {
                    loadActiveTree(session.getLoginApiKey(), session.getLoginApiSecret(), profileId);
                } catch (UnsupportedEncodingException e) {
                    Log.d("Familywall Fragment", Objects.requireNonNull(e.getMessage()));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean handleBackPressed() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // On the logged-in profile's own wall, the press is left unhandled here. On another
        // profile's wall, it is consumed only when getBackStackEntryCount() is above zero.
        if (profileId.equals(session.getLoginProfileId())) {
            return false;
        } else if (manager.getBackStackEntryCount() > 0) {
            // popBackStack runs asynchronously. Returning true tells the caller the press was
            // consumed.
            manager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Produces {"itemDetail":[{"posted_by_id":id},...],"logged_in_profile_id":...}. For memberIds
     * ["a","b"] the array holds two objects. For an empty list it holds one object with profileId.
     */
    public JSONObject buildMemberIdsPayload() {
        JSONObject payload = new JSONObject();
        JSONArray itemDetail = new JSONArray();
        if (memberIds.size() > 0) {

            Iterator<String> iterator = memberIds.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("posted_by_id", iterator.next());
                    itemDetail.put(jsonObj).toString();
                } catch (JSONException jExe) {
                    if (jExe.getMessage() != null) {
                        Log.d("Familywall Fragment", jExe.getMessage());
                    }
                }
            }
        }

        try {
            // include posts from the shown profile when no members were found
            if (itemDetail.length() <= 0) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("posted_by_id", profileId);
                    itemDetail.put(jsonObj).toString();
                } catch (JSONException jExe) {
                    if (jExe.getMessage() != null) {
                        Log.d("Familywall Fragment", jExe.getMessage());
                    }
                }

            }
            payload.put("itemDetail", itemDetail);
            // Taken from the session, so it holds the logged-in profile even when another
            // profile's wall is shown.
            payload.put("logged_in_profile_id", session.getLoginProfileId());
        } catch (JSONException jsonEx) {
            if (jsonEx.getMessage() != null) {
                Log.d("Familywall Fragment", jsonEx.getMessage());
            }
        }


        return payload;
    }

    /**
     * Sends the payload as the JSON body of a POST, with no signing headers. A success response is
     * parsed into posts. An error message, a non-success status, a failure or a network error each
     * hide the dialog and show the add button.
     */
    public void requestFamilyPosts(JSONObject postDetail) {
        String url = "https://backend.example/api/v1/posts/familyPosts";
        // Request a json response from the provided URL
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, postDetail,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Uses the same two-pass read as the tree response. A readable error
                            // message is shown and ends the call; otherwise the status decides.
                            JSONObject jObj = new JSONObject(response.toString());

                            String error = new JSONObject(jObj.getString("error")).getString("message");
                            Toast.makeText(AppController.getInstance(), error, Toast.LENGTH_LONG).show();
                            hideProgress();
                            addPostButton.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            if (null != response) {
                                try {
                                    JSONObject jObj = new JSONObject(response.toString());
                                    String status = jObj.getString("status");
                                    // For example, "Success" passes here, but it would not pass
                                    // the check in loadActiveTree.
                                    if (status.equalsIgnoreCase("success")) {
                                        parsePostsResponse(jObj);
                                    } else {
                                        hideProgress();
                                        addPostButton.setVisibility(View.VISIBLE);
                                        Log.d("Familywall Fragment", "Response status is not success.");
                                    }
                                } catch (Exception pcex) {
                                    hideProgress();
                                    addPostButton.setVisibility(View.VISIBLE);
                                    Log.d("Familywall Fragment", "" + pcex.getMessage());
                                }

                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                addPostButton.setVisibility(View.VISIBLE);
                if (null != error.getMessage()) {
                    Log.d("Familywall Fragment", "volley error" + error.getMessage());
                }
            }

        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
        // As in loadActiveTree, the button is shown when the request is queued, not only when the
        // server answers.
        addPostButton.setVisibility(View.VISIBLE);
    }
}
