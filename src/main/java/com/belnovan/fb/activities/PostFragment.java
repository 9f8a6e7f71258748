/*
 * Lists the posts of one profile with pull-to-refresh. onCreate reads the profile id and the tab
 * flag written by newInstanceForProfile. onCreateView falls back to the logged-in profile, sets up
 * the add button and adapter, then calls requestPosts, which POSTs to the family-posts endpoint
 * through the app's Volley queue. parsePosts refills, in place, the posts list the adapter shares
 * and skips entries posted by anyone else. It also turns each stored media key into a presigned
 * URL. handleBackPressed hands back to the enclosing screen when this fragment is a tab.
 */
package com.belnovan.fb.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.PostListAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.model.PostItem;
import com.github.clans.fab.FloatingActionButton;

import app.net.SpacesUploader;

import belnovan.database.LoginPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posts of one profile: the family wall's feed (same layout, request and adapter) narrowed to
 * what that profile posted. Shown as HomeFragment's posts tab (isFromHome) and as the posts screen
 * of the navigation. Delete is offered on the logged-in profile's own posts.
 */
public class PostFragment extends BackHandledFragment {

    private static final String TAG = "PostFragment";

    private String profileId;
    private boolean isFromHome;
    /**
     * The adapter holds this same list instance, so parsePosts clears and refills it instead of
     * assigning a new list.
     */
    private final List<PostItem> posts = new ArrayList<>();
    private PostListAdapter postAdapter;
    private EmptyRecyclerView postsView;
    private FloatingActionButton addPostButton;
    private View rootView;
    private LoginPreferences session;

    public static PostFragment newInstanceForProfile(String profileId, boolean isFromHome) {
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", profileId);
        args.putBoolean("is_from_home", isFromHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments profileId stays null and is resolved in onCreateView.
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
            isFromHome = getArguments().getBoolean("is_from_home");
        }
        AppController.getInstance().trackScreen("Post Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_familywall, container, false);
        session = AppController.getInstance().getSessionManager();
        // A null id, from missing arguments or a null "profile_id", means the logged-in user's own
        // posts.
        if (profileId == null) {
            profileId = session.getLoginProfileId();
        }
        // ownPosts decides both the add button's visibility and the flag given to the adapter
        // (passed negated).
        boolean ownPosts = profileId.equals(session.getLoginProfileId());

        postsView = rootView.findViewById(R.id.post_list_item);
        postsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addPostButton = rootView.findViewById(R.id.post_btn);
        // Only the owner adds posts here; the adapter shows the button again after a delete.
        addPostButton.setVisibility(ownPosts ? View.VISIBLE : View.GONE);
        // Replaces the whole container with NewPostFragment for this profile. The back stack entry
        // lets back return to this list.
        addPostButton.setOnClickListener(view -> {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragment_container, NewPostFragment.newInstance(profileId), "new_post_fragment")
                    .addToBackStack(null)
                    .commit();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_new_post_fragment);
        });

        // The adapter receives the list view and the add button alongside the shared posts list.
        postAdapter = new PostListAdapter(getActivity(), posts, !ownPosts, postsView, addPostButton);
        postsView.setAdapter(postAdapter);

        SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        // The spinner is stopped at once rather than when the response arrives; the reload
        // continues in the background.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            requestPosts();
        });

        // As a HomeFragment tab, the enclosing screen owns the action bar title.
        if (!isFromHome) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_posts_feed);
        }
        // Runs on every view creation, including when the fragment comes back from the back stack,
        // so the list is reloaded each time.
        requestPosts();
        return rootView;
    }

    /** The family-posts call of the wall, asked for this one profile. */
    private void requestPosts() {
        // Payload shape:
        // {"itemDetail":[{"posted_by_id":profileId}],"logged_in_profile_id":loginId}. On a
        // JSONException the request is still sent with whatever was put.
        JSONObject payload = new JSONObject();
        try {
            payload.put("itemDetail", new JSONArray().put(new JSONObject().put("posted_by_id", profileId)));
            payload.put("logged_in_profile_id", session.getLoginProfileId());
        } catch (JSONException e) {
            Log.d(TAG, "" + e.getMessage());
        }
        // The URL passes through the queue's rewriter, so an fb.server setting redirects this
        // request as well.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/api/v1/posts/familyPosts", payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An error object takes precedence over status. A response with neither an
                        // error nor status "success" is ignored, and the list is left unchanged.
                        JSONObject error = response.optJSONObject("error");
                        if (error != null) {
                            Toast.makeText(getActivity(), error.optString("message"), Toast.LENGTH_LONG).show();
                        } else if ("success".equalsIgnoreCase(response.optString("status"))) {
                            parsePosts(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "volley error " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    /** As the wall reads a post, keeping only those this profile posted (not those shared with the reader). */
    private void parsePosts(JSONObject response) {
        try {
            // The list is cleared before parsing. If a later entry lacks a field, the
            // JSONException leaves only the posts parsed before it, and the catch still notifies
            // the adapter.
            JSONArray data = response.getJSONArray("data");
            posts.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject current = data.getJSONObject(i);
                // Entries whose posted_by differs from profileId are dropped, so only this
                // profile's own posts remain.
                if (!profileId.equals(current.getString("posted_by"))) {
                    continue;
                }
                String thumbPath = current.getString("thumbnail_url");
                String mediaPath = current.getString("media_url");
                PostItem post = new PostItem();
                post.setPost_id(current.getString("post_id"));
                post.setName(current.getString("name"));
                post.setSummary(current.getString("text"));
                post.setPost_text(current.getString("text"));
                post.setProfile_img_url(encodeUrl(current.getString("profile_img_url")));
                // An empty thumbnail or media key becomes null instead of a presigned URL of an
                // empty key.
                post.setThumbImg_url(thumbPath.isEmpty() ? null : encodeUrl(thumbPath));
                post.setMedia_url(mediaPath.isEmpty() ? null : encodeUrl(mediaPath));
                post.setPosted_by_profile_id(current.getString("posted_by"));
                post.setPosted_at(current.getString("created_at"));
                post.setComment_count(current.getString("comment_count"));
                post.setLike_count(current.getString("like_count"));
                post.setShare_count(current.getString("share_count"));
                post.setPost_type(current.getString("post_type"));
                post.setMedia_id(current.getString("media_id"));
                post.setMedia_duration(current.getString("media_duration"));
                // Keeps the raw key rather than a presigned URL: the media key when present,
                // otherwise the thumbnail key.
                post.setPost_media_path(mediaPath.isEmpty() ? thumbPath : mediaPath);
                posts.add(post);
            }
            postAdapter.notifyDataSetChanged();
            // The empty view is attached only after a successful parse.
            postsView.setEmptyView(rootView.findViewById(R.id.empty_view));
        } catch (JSONException e) {
            postAdapter.notifyDataSetChanged();
            Log.d(TAG, "" + e.getMessage());
        }
    }

    private String encodeUrl(String path) {
        // Builds a new uploader and client for each URL; the signature is valid for one week from
        // this call.
        return new SpacesUploader().getPresignedUrl(path).toString();
    }

    /**
     * As a tab, back belongs to the screen that holds the tabs; on its own, the activity handles it.
     */
    @Override
    public boolean handleBackPressed() {
        // Whatever fragment currently fills the activity's container; when this is a tab, that is
        // the enclosing screen.
        Fragment host = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // host != this prevents endless recursion when this fragment itself fills the container.
        // Returning false lets ProfileActivity finish.
        if (isFromHome && host instanceof BackHandledFragment && host != this) {
            return ((BackHandledFragment) host).handleBackPressed();
        }
        return false;
    }
}
