/*
 * Displays a post's comments as a list whose rows are a header, ordinary comments and a footer
 * holding a text field and send button; getItemViewType picks the row kind per item and
 * onCreateViewHolder inflates the matching layout. Tapping the footer's send button hands the
 * trimmed text to postComment, which signs the fields with the session's API secret and queues a
 * Volley POST. On a success reply the returned comment is inserted just before the last list
 * entry. The same step adds one to the comment count of the post at postPosition in the shared
 * posts list, refreshes that row in postAdapter and closes the dialog. Taps on a row or its avatar
 * go to an optional CommentActionListener.
 */
package com.belnovan.fb.adapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestUtil;
import app.net.SpacesUploader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belnovan.fb.R;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.CommentItem;
import com.belnovan.fb.model.PostItem;

import belnovan.database.LoginPreferences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsPopupAdapter extends RecyclerView.Adapter<CommentsPopupAdapter.CommentViewHolder>{
    /**
     * Post that new comments are sent to; it is captured by the footer's click listener on every
     * bind.
     */
    private final String postId;
    private Context context;
    private Activity activity;
    private CommentActionListener listener;
    /**
     * Held by reference, so inserts made by postComment change the caller's list too. New comments
     * go in at size()-1, which keeps the last entry last.
     */
    private List<CommentItem> comments;
    /**
     * Shared with postAdapter; postComment updates the post at postPosition, so postPosition must
     * be a valid index into this list.
     */
    private List<PostItem> posts;
    private PostListAdapter postAdapter;
    private LoginPreferences session;
    private int postPosition;
    /**
     * Overwritten on every bind, so it only ever holds the URL of the most recently bound row.
     */
    private String profileImageUrl;

    public CommentsPopupAdapter(Context context, Activity activity, List<CommentItem> comments,
                                String postId, List<PostItem> posts, PostListAdapter postAdapter, int postPosition) {
        this.context = context;
        this.activity = activity;
        this.postAdapter = postAdapter;
        this.comments = comments;
        this.postPosition = postPosition;
        this.posts = posts;
        // The session supplies the profile id, API key and API secret that postComment reads each
        // time it runs.
        session = AppController.getInstance().getSessionManager();
        this.postId = postId;
    }

    /**
     * One holder type serves all three row layouts; each field holds whatever findViewById finds
     * in the inflated layout.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        final TextView sourceNameView;
        final TextView timestampView;
        final ImageView profileImage;
        final CommentsPopupAdapter adapter;
        final TextView textView;
        final EditText commentInput;
        final AppCompatButton sendButton;

        public CommentViewHolder(View itemView, CommentsPopupAdapter adapter) {
            super(itemView);
            LinearLayout linearLayout = itemView.findViewById(R.id.mainLinearView);
            sourceNameView = itemView.findViewById(R.id.sourceNameView);
            textView = itemView.findViewById(R.id.commentTextView);
            timestampView = itemView.findViewById(R.id.timestampView);
            profileImage = itemView.findViewById(R.id.image);
            commentInput = itemView.findViewById(R.id.commentInput);
            sendButton = itemView.findViewById(R.id.sendButton);
            this.adapter = adapter;
            // The row and its avatar share one handler, which tells them apart by view type.
            itemView.setOnClickListener(this);
            profileImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (adapter.listener == null)
                return;
            // The avatar is an ImageView, so it goes to onImageClick; any other tap on the row
            // goes to onItemClick with the holder's current adapter position.
            if (v instanceof ImageView)
                adapter.listener.onImageClick(getAdapterPosition());
            else
                adapter.listener.onItemClick(getAdapterPosition());
        }
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Codes are 1 for header, 3 for footer and 2 for everything else; onCreateViewHolder turns
        // these back into layouts.
        if(comments.get(position).isHeader())
            return 1;//Header
        else if(comments.get(position).isFooter())
            return 3;//Footer
        else
            return 2;//Normal
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        CommentItem comment = comments.get(position);

        // Only normal rows get name, text and timestamp; header and footer rows keep what their
        // layouts show.
        if(comment.isNormal()) {
            holder.sourceNameView.setText(comment.getSource_profile_name());
            holder.textView.setText(comment.getText());
            holder.timestampView.setText(comment.getTimestamp());
        }
        if(comment.isFooter()) {
            // The listener is replaced on each bind, so a recycled footer holder always sends to
            // the current postId with the current position.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String comment = "";
                    try {
                        comment = holder.commentInput.getText().toString().trim();
                        // Text that is empty after trimming, such as "   ", sets an error on the
                        // field and sends nothing.
                        if (!comment.isEmpty()) {
                            postComment(postId, activity, comment, position);
                        } else {
                            holder.commentInput.setError("Write something");
                        }
                    } catch (UnsupportedEncodingException e) {
                        Log.d("CommentsPopupAdapter", e.getMessage());
                    }
                    // The field keeps the text until a successful post closes the dialog.
                }
            });
        }

        // The avatar is loaded for every row kind, header and footer included. Any exception, for
        // example from presigning, is logged and leaves the image view as it was.
        try {
            SpacesUploader uploader = new SpacesUploader();
            // A presigned URL is built from the comment's stored image URL on every bind.
            profileImageUrl = uploader.getPresignedUrl(comment.getSource_profile_image_url()).toString();
            Glide.with(activity)
                    .asBitmap()
                    .load(profileImageUrl)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.profileImage) {
                        // Overriding setResource wraps the loaded bitmap in a circular drawable,
                        // so the center-cropped avatar is shown round.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context
                                    .getResources(), resource);
                            drawable.setCircular(true);
                            holder.profileImage.setImageDrawable(drawable);
                        }
                    });
        } catch (Exception e) {
            Log.e("CommentsPopupAdapter", e.getMessage());
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 inflates the header, 2 the comment row and 3 the footer; any other value
        // falls back to the comment row.
        View itemView = (viewType == 1) ?
                (LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_comment_popup_header, parent, false)) :
                    ((viewType == 2) ?
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_comment_user, parent, false) :
                                ((viewType == 3) ?
                                    LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.row_post_comment_popup_footer, parent, false)
                                        :
                                            LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.row_comment_user, parent, false)
                                )
                );
        // Passing the adapter lets the holder reach the listener set later through setListener.
        return new CommentViewHolder(itemView, this);
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * The int passed is the holder's adapter position when the tap happened.
     */
    public interface CommentActionListener {
        void onItemClick(int p);
        void onImageClick(int p);
    }

    /**
     * Sends a new comment on postId. The timestamp is read once, so the signed string, the fields
     * returned by getParams() and the timestamp header all carry the same second.
     */
    private void postComment(final String postId, final Activity act, final String comment,
                             int position) throws UnsupportedEncodingException {
        // toSeconds truncates, e.g. 1234567 ms becomes 1234 s. This single value feeds the signed
        // string, the body and the header.
        long currTime = System.currentTimeMillis();
        long currTimeInSec = TimeUnit.MILLISECONDS.toSeconds(currTime);
        final String commentedBy = session.getLoginProfileId();
        final String authId = session.getLoginApiKey();
        // The three session values are read at call time, so they match the login that is active
        // when send is tapped.
        final String apiSecret = session.getLoginApiSecret();

        // Keys are added in alphabetical order. Any field added or changed here must match the map
        // in getParams().
        List<Pair<String, String>> pairList = new ArrayList<>(5);

        pairList.add(new Pair<>("comment_text", comment));
        pairList.add(new Pair<>("commented_by", commentedBy));
        pairList.add(new Pair<>("method", "POST"));
        pairList.add(new Pair<>("post_id", postId));
        pairList.add(new Pair<>("timestamp", currTimeInSec + ""));

        // This string, built from the ordered pairs, is what hmacSha256 signs with the API secret.
        String queryString = RequestUtil.buildQueryString(pairList);

        String endPoint = "/post/comment";
        String signature = "";
        // If signing throws, the error is logged and the request still goes out with the signature
        // left as "".
        try {
            signature = RequestUtil.hmacSha256(apiSecret, queryString);
        } catch (InvalidKeyException e) {
            Log.d("CommentsPopupAdapter", e.getMessage());
        } catch (SignatureException e) {
            Log.d("CommentsPopupAdapter", e.getMessage());
        } catch (Exception e) {
            Log.d("CommentsPopupAdapter", e.getMessage());
        }

        // The anonymous request class can only capture effectively final locals, hence these
        // copies.
        final String finalSignature = signature;
        final long finalCurrTimeInSec = currTimeInSec;

        String url = "https://api.service.example/api/v1" + endPoint;
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply whose "error" value parses as a JSON object is shown as a toast
                        // of its message. If reading "error" throws JSONException, for example
                        // {"status":"success","data":{...}} with no error key, the catch block
                        // treats the reply as a possible success.
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject errJsonObj = new
                                        JSONObject(jsonObject.getString("error"));
                                String errMsg = errJsonObj.getString("message");
                                Toast.makeText(act, errMsg, Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("status").
                                            equalsIgnoreCase("success")) {
                                        String data = jsonObject.getString("data");
                                        CommentItem newComment = RequestUtil.fromJson(data,
                                                CommentItem.class);
                                        // Inserting at size()-1 puts the comment before the last
                                        // entry; notifyDataSetChanged then rebinds every row.
                                        comments.add(comments.size()-1, newComment);
                                        notifyDataSetChanged();

                                        // The count is stored as a string, e.g. "4" becomes "5". A
                                        // non-numeric count throws, and the outer catch only logs
                                        // it, after the comment has already been added to the
                                        // list.
                                        PostItem post = posts.get(postPosition);
                                        post.setComment_count(Integer.toString(Integer.parseInt(post.
                                                getComment_count())+1 ));
                                        posts.set(postPosition,post);
                                        postAdapter.notifyItemChanged(postPosition);
                                        postAdapter.hideCommentsDialog();
                                    } else {
                                        Log.d("CommentsPopupAdapter", "Response status is not " +
                                                "success.");
                                    }
                                } catch (Exception exception) {
                                    Log.d("CommentsPopupAdapter", exception.getMessage());
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the text stays in the field, and the user sees a
                // toast.
                Log.d("CommentsPopupAdapter", "Error: " + error.getMessage());
                Toast.makeText(act, "Comment not posted", Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // These are the same five fields as pairList; HashMap order does not matter here
                // because the signed string was built from the ordered list.
                Map<String, String> params = new HashMap<>();
                params.put("comment_text", comment);
                params.put("commented_by", commentedBy);
                params.put("post_id", postId);
                params.put("method", "POST");
                params.put("timestamp", finalCurrTimeInSec + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header timestamp is the same finalCurrTimeInSec that was signed.
                params.put("timestamp", finalCurrTimeInSec + "");
                params.put("Accept", "application/json");
                params.put("api-auth-id", authId);
                params.put("api-auth-signature", finalSignature);
                return params;
            }
        };
        // The request runs on the app-wide queue, and its callbacks run later. That is why
        // everything they use was captured in final locals or fields.
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

}
