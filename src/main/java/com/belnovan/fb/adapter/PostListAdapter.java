/*
 * Feeds a RecyclerView of social posts in three row layouts (text, image and video) and runs each
 * row's actions against a remote API. Binding picks a layout from the post type, fills in names,
 * counts, text and images with Glide, and wires like, comment, share, delete, hide and media taps.
 * Each network action lists its fields as key-value pairs in alphabetical order and signs their
 * query string with HMAC-SHA256, keyed by the session's API secret. It sends the same values as
 * the form body, with the API key and signature in headers, and the reply updates the shared posts
 * list and notifies the adapter. One inline video player is shared by all rows: tapping play
 * points the adapter's videoView, videoAnchor and videoController at that row, and the adapter
 * itself serves as the controller's media control. The family members offered in the share dialog
 * are fetched once, from each constructor.
 */
package com.belnovan.fb.adapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.RequestUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnovan.fb.R;
import com.belnovan.fb.activities.ExpoPlayerActivity;
import com.belnovan.fb.activities.ImageDetailActivity;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.CustomVideoView;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.customviews.VideoControllerView;
import com.belnovan.fb.model.CommentItem;
import com.belnovan.fb.model.FamilyMemberItem;
import com.belnovan.fb.model.PhotoItem;
import com.belnovan.fb.model.PostItem;
import com.belnovan.fb.model.VideoItem;
import com.github.clans.fab.FloatingActionButton;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.mikepenz.iconics.view.IconicsImageView;

import belnovan.database.LoginPreferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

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

/**
 * Implements OnPreparedListener so it can be handed to a row's video view when play is tapped, and
 * MediaPlayerControl so the controller's buttons reach the current videoView through this object.
 */
public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {
    static String TAG = "PostListAdapterNew";
    /**
     * The logged-in profile id, read once from the session in the constructor; parseFamilyMembers
     * compares against it to leave the user out of the share list.
     */
    private final String profileId;
    Activity activity;
    /**
     * Its layout manager is cast to LinearLayoutManager on every bind, so the list must use one.
     */
    private final EmptyRecyclerView recyclerView;
    /**
     * Hidden while a delete request is in flight and made visible again on its reply or on a
     * network error.
     */
    private final FloatingActionButton fab;
    /**
     * The caller's list itself, held by reference; delete and hide remove entries from it, and
     * like and share rewrite the counts stored in its items.
     */
    private List<PostItem> posts;
    private CommentsPopupAdapter commentsAdapter;
    /**
     * When true, the first item of the post options menu is hidden, in both the shared menu and
     * the video row's inline menu.
     */
    Boolean hideDeleteOption = false;
    /**
     * Filled by parseFamilyMembers from the request the constructor starts; showShareDialog reads
     * whatever has arrived by the time the dialog opens.
     */
    private List<FamilyMemberItem> familyMembers;
    private FamilyMemberSelectionAdapter memberAdapter;
    /**
     * The player of the most recently prepared video, stored in onPrepared; applyVolume does
     * nothing while it is still null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Replaced with an empty list by each comment button tap, then filled by parseComments and
     * handed to CommentsPopupAdapter.
     */
    private List<CommentItem> comments;
    /**
     * Set by showCommentsDialog; hideCommentsDialog requires it to be set.
     */
    private MaterialDialog dialog;
    /**
     * Replaced with a new non-cancelable dialog by each comment tap and each menu choice;
     * deletePost and hidePost set its message and show it.
     */
    ProgressDialog progressDialog;
    /**
     * Always this adapter, assigned in both constructors, and given to the row's video view when
     * play is tapped so that onPrepared runs.
     */
    public MediaPlayer.OnPreparedListener preparedListener;
    private LoginPreferences userSession;
    /**
     * The last thumbnail width and height computed in onBindViewHolder from the screen size. The
     * play handler reads them when it is tapped, not when its row was bound.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * These point at the row whose play button was tapped last, and onPrepared and the
     * MediaPlayerControl methods act on them. videoView is null until the first tap.
     */
    public CustomVideoView videoView;
    private FrameLayout videoAnchor;
    public VideoControllerView videoController;

    /**
     * The same object as this, assigned in both constructors, so anonymous classes can pass the
     * adapter to the controller and the comments adapter.
     */
    public PostListAdapter adapterInstance;

   /**
    * Runs once the tapped row's video is ready. It anchors the controller to that row's container,
    * starts from position 0, registers this adapter as the controller's media control and shows
    * the controller. The player is kept for mute and unmute, and it starts silent and looping, so
    * unmute must be called for sound.
    */
   @Override
    public void onPrepared(MediaPlayer mp) {
        videoController.setAnchorView(videoAnchor);
        videoController.setPostListAdapter(adapterInstance);
        videoView.seekTo(0);
        videoView.start();

        videoController.setMediaPlayer(this);
        videoController.show();

        mediaPlayer = mp;
        mp.setVolume(0f, 0f);
        mp.setLooping(true);
    }

    /**
     * This method and the ones down to isPlaying forward to videoView, which the play handler
     * sets. The controller only receives this object in onPrepared, after that assignment.
     */
    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * No buffering figure is read from the view, so the controller is always told 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Pause is always offered. Full screen is always reported as off, and toggling it does
     * nothing.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }


    /**
     * Maps post_type to a view type: "text" gives 1, "image" 2 and "video" 3, and any other string
     * falls back to 1, the text layout; for example "gif" gives 1. getPost_type must not return
     * null, since equals is called on its result.
     */
    @Override
    public int getItemViewType(int position) {
        if(posts.get(position).getPost_type().equals("text")){
            return 1;
        }else if(posts.get(position).getPost_type().equals("image")){
            return 2;
        }else if(posts.get(position).getPost_type().equals("video")){
            return 3;
        }

        return 1;
    }

    /**
     * Inflates the layout for the code from getItemViewType and passes this adapter to the holder.
     * Only codes 1 to 3 build a holder, and getItemViewType never returns any other code.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_post_row, parent, false);
                holder = new TextPostViewHolder(view, this);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_post_row, parent, false);
                holder = new ImagePostViewHolder(view, this);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_post_row, parent, false);
                holder = new VideoPostViewHolder(view, this);
                break;

        }

        return holder;
    }





    /**
     * Marks a video row as not recyclable when RecyclerView recycles it; text and image rows are
     * left as they are.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof VideoPostViewHolder) {
            holder.setIsRecyclable(false);
        }
    }

    /**
     * Fills one row and attaches its listeners. Each listener captures postItem and position as
     * they are at bind time, so a row must be rebound after the list changes for its taps to reach
     * the right post; delete and hide call notifyDataSetChanged to get this.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PostItem postItem = posts.get(position);
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException on every bind.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (holder instanceof TextPostViewHolder) {
            final TextPostViewHolder textHolder = (TextPostViewHolder) holder;
            // The overflow icon opens the shared post menu for this position.
            textHolder.overflowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPostMenu(v, position);
                }
            });
            textHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        likePost(postItem.getPost_id(), activity, position);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                }
            });
            // A fresh comments list and dialog are created before the request so parseComments
            // starts from an empty list. The dialog is not shown here, and fetchComments only
            // dismisses it when it is showing.
            textHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String apiKey = userSession.getLoginApiKey();
                    String apiSecret = userSession.getLoginApiSecret();
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    comments = new ArrayList<>();
                    try {
                        fetchComments(profileId, apiKey, apiSecret, postItem.getPost_id(), position);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                }
            });
            textHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(postItem.getPost_id(), position, postItem);
                }
            });


            textHolder.userNameText.setText(postItem.getName());
            // Counts are stored as strings and shown with a fixed suffix; for example a like count
            // of "3" is displayed as "3 Likes".
            textHolder.likeCountText.setText(postItem.getLike_count() + " Likes");
            textHolder.shareCountText.setText(postItem.getShare_count() + " Shares");
            textHolder.commentCountText.setText(postItem.getComment_count() + " Comments");
            textHolder.postedAtText.setText(postItem.getPosted_at());

            // The text shows only when it is non-empty and not the literal string "null".
            // TextUtils.isEmpty already covers null and "", so the inner check adds the "null"
            // case; for example a post_text of "null" hides the view.
            if (!TextUtils.isEmpty(postItem.getPost_text())) {
                if (postItem.getPost_text() != null && !postItem.getPost_text().isEmpty() && !postItem.getPost_text().equals("null")) {
                    textHolder.postText.setText(postItem.getPost_text());
                    textHolder.postText.setVisibility(View.VISIBLE);

                } else {
                    textHolder.postText.setVisibility(View.GONE);
                }

            } else {
                textHolder.postText.setVisibility(View.GONE);
            }
            // Any exception thrown while starting the avatar load is logged, and the rest of the
            // row still binds.
            try {
                Glide.with(activity)
                        .asBitmap()
                        .load(postItem.getProfile_img_url())
                        .into(textHolder.userPhoto);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }


        } else if (holder instanceof ImagePostViewHolder) {
            final ImagePostViewHolder imageHolder = (ImagePostViewHolder) holder;
            imageHolder.overflowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPostMenu(v, position);
                }
            });
            imageHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        likePost(postItem.getPost_id(), activity, position);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                }
            });
            imageHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String apiKey = userSession.getLoginApiKey();
                    String apiSecret = userSession.getLoginApiSecret();
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    comments = new ArrayList<>();
                    try {
                        fetchComments(profileId, apiKey, apiSecret, postItem.getPost_id(), position);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }

                }
            });
            imageHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(postItem.getPost_id(), position, postItem);
                }
            });
            // Tapping the thumbnail of an image post opens ImageDetailActivity on a one-item list
            // at index 0, with isFromGallery false and the list passed inside a Bundle under
            // "BUNDLE". Nothing happens when thumbImg_url is null or the type is not "image".
            imageHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postItem.getThumbImg_url() != null) {
                        if (postItem.getPost_type().equals("image")) {
                            ArrayList<PhotoItem> itemList = new ArrayList<>();
                            PhotoItem item = new PhotoItem();
                            item.setFullImageUrl(postItem.getMedia_url());
                            item.setPhoto_remote_path(postItem.getPost_media_path());
                            itemList.add(item);
                            Intent intent = new Intent(activity, ImageDetailActivity.class);
                            intent.putExtra("current_item", 0);
                            intent.putExtra("isFromGallery", false);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("image_list", itemList);
                            intent.putExtra("BUNDLE", bundle);
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            imageHolder.userNameText.setText(postItem.getName());
            imageHolder.likeCountText.setText(postItem.getLike_count() + " Likes");
            imageHolder.shareCountText.setText(postItem.getShare_count() + " Shares");
            imageHolder.commentCountText.setText(postItem.getComment_count() + " Comments");
            imageHolder.postedAtText.setText(postItem.getPosted_at());

            if (!TextUtils.isEmpty(postItem.getPost_text())) {
                if (postItem.getPost_text() != null && !postItem.getPost_text().isEmpty() && !postItem.getPost_text().equals("null")) {
                    imageHolder.postText.setText(postItem.getPost_text());
                    imageHolder.postText.setVisibility(View.VISIBLE);

                } else {
                    imageHolder.postText.setVisibility(View.GONE);
                }

            } else {
                imageHolder.postText.setVisibility(View.GONE);
            }
            try {
                Glide.with(activity)
                        .asBitmap()
                        .load(postItem.getProfile_img_url())
                        .into(imageHolder.userPhoto);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            // With a thumbnail URL, the image is sized to the full width and 40% of the screen
            // height. Without one, the pending Glide load is cleared so an earlier row's image
            // cannot land in this reused view, and the view is removed from the layout.
            if (postItem.getThumbImg_url() != null) {
                try {
                    imageHolder.thumbImage.setVisibility(View.VISIBLE);

                    imageHolder.thumbProgress.setVisibility(View.VISIBLE);

                    // In landscape the two stored screen sizes swap roles, so videoWidth takes
                    // screenHeight. In portrait, a screenWidth of 1080 and a screenHeight of 1920
                    // give a thumbnail 1080 wide and (int) (1920 * 0.40) = 768 high.
                    if (activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        videoWidth = AppController.screenHeight;
                        videoHeight = AppController.screenWidth;
                    } else {
                        videoWidth = AppController.screenWidth;
                        videoHeight = AppController.screenHeight;
                    }

                    // The cast requires thumbImage's parent to be a FrameLayout; the margins add
                    // 20 pixels above the image.
                    FrameLayout.LayoutParams thumbParams = (FrameLayout.LayoutParams) imageHolder.thumbImage.getLayoutParams();
                    thumbParams.height = (int) (videoHeight * 0.40);
                    thumbParams.width = videoWidth;
                    thumbParams.setMargins(0, 20, 0, 0);
                    imageHolder.thumbImage.setLayoutParams(thumbParams);


                    imageHolder.thumbImage.invalidate();

                    // The override matches the layout size just set, so in the example the bitmap
                    // is decoded at 1080 by 768 and centre-cropped into the view.
                    Glide.with(activity)
                            .asBitmap()
                            .load(postItem.getThumbImg_url())
                            .override(videoWidth, (int) (videoHeight * 0.40))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    imageHolder.thumbProgress.setVisibility(View.INVISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    imageHolder.thumbProgress.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            })
                            .centerCrop()

                            .into(imageHolder.thumbImage);
                } catch (Exception e) {
                    // Exceptions from sizing or starting the load are logged only when they carry
                    // a message; the row is otherwise left as it is.
                    if (e.getMessage() != null) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else {
                Glide.with(activity).clear(imageHolder.thumbImage);
                imageHolder.thumbImage.setVisibility(View.GONE);
            }
        } else if (holder instanceof VideoPostViewHolder) {
            //video
            final VideoPostViewHolder videoHolder = (VideoPostViewHolder) holder;
            // Builds the same options menu as showPostMenu, inline. Item 0 is hidden when
            // hideDeleteOption is set, and any item not titled exactly "Delete Post" hides the
            // post.
            videoHolder.overflowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, v);
                    popup.getMenuInflater().inflate(R.menu.menu_post_options, popup.getMenu());

                    if (hideDeleteOption) {
                        MenuItem delete = popup.getMenu().getItem(0);
                        delete.setVisible(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // A fresh non-cancelable dialog is made for each click. deletePost and
                            // hidePost show it and dismiss it when their reply or error arrives.
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setCancelable(false);
                            if (item.getTitle().equals("Delete Post")) {

                                try {
                                    deletePost(position);
                                } catch (UnsupportedEncodingException e) {
                                    Log.d(TAG, e.getMessage() + "");
                                }

                            } else {
                                try {
                                    hidePost(position);
                                } catch (UnsupportedEncodingException e) {
                                    Log.d(TAG, e.getMessage() + "");
                                }
                                // The toast appears as soon as the hide request is queued, before
                                // any reply arrives.
                                Toast.makeText(activity, "Hide button clicked", Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            videoHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        likePost(postItem.getPost_id(), activity, position);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                }
            });
            videoHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String apiKey = userSession.getLoginApiKey();
                    String apiSecret = userSession.getLoginApiSecret();
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    comments = new ArrayList<>();
                    try {
                        fetchComments(profileId, apiKey, apiSecret, postItem.getPost_id(), position);

                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                }
            });
            videoHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(postItem.getPost_id(), position, postItem);
                }
            });

            videoHolder.userNameText.setText(postItem.getName());
            videoHolder.likeCountText.setText(postItem.getLike_count() + " Likes");
            videoHolder.shareCountText.setText(postItem.getShare_count() + " Shares");
            videoHolder.commentCountText.setText(postItem.getComment_count() + " Comments");
            videoHolder.postedAtText.setText(postItem.getPosted_at());

            if (!TextUtils.isEmpty(postItem.getPost_text())) {
                if (postItem.getPost_text() != null && !postItem.getPost_text().isEmpty() && !postItem.getPost_text().equals("null")) {
                    videoHolder.postText.setText(postItem.getPost_text());
                    videoHolder.postText.setVisibility(View.VISIBLE);

                } else {
                    videoHolder.postText.setVisibility(View.GONE);
                }

            } else {
                videoHolder.postText.setVisibility(View.GONE);
            }
            try {
                Glide.with(activity)
                        .asBitmap()
                        .load(postItem.getProfile_img_url())
                        .into(videoHolder.userPhoto);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // Without a thumbnail URL the play button is removed too, so such a video row offers
            // no inline playback.
            if (postItem.getThumbImg_url() != null) {
                try {
                    videoHolder.thumbImage.setVisibility(View.VISIBLE);

                    videoHolder.thumbProgress.setVisibility(View.VISIBLE);

                    if (activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        videoWidth = AppController.screenHeight;
                        videoHeight = AppController.screenWidth;
                    } else {
                        videoWidth = AppController.screenWidth;
                        videoHeight = AppController.screenHeight;
                    }

                    FrameLayout.LayoutParams thumbParams = (FrameLayout.LayoutParams) videoHolder.thumbImage.getLayoutParams();
                    thumbParams.height = (int) (videoHeight * 0.40);
                    thumbParams.width = videoWidth;
                    thumbParams.setMargins(1, 20, 1, 0);
                    videoHolder.thumbImage.setLayoutParams(thumbParams);


                    videoHolder.thumbImage.invalidate();

                    Glide.with(activity)
                            .asBitmap()
                            .load(postItem.getThumbImg_url())
                            .override(videoWidth, (int) (videoHeight * 0.40))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    videoHolder.thumbProgress.setVisibility(View.INVISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    videoHolder.thumbProgress.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            })
                            .centerCrop()

                            .into(videoHolder.thumbImage);


                    //play
                    videoHolder.playButton.setVisibility(View.VISIBLE);

                    // Tapping the inline video view opens ExpoPlayerActivity with a VideoItem that
                    // holds the media and thumbnail URLs, passed under "videoItem".
                    videoHolder.postVideoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoItem videoItem = new VideoItem();
                            videoItem.setFullVideoUrl(postItem.getMedia_url());
                            videoItem.setThumbUrl(postItem.getThumbImg_url());
                            
                            Intent intent = new Intent(activity, ExpoPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoItem", videoItem);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });
                    // Play swaps the thumbnail for the inline video view and points the shared
                    // videoView, videoAnchor and a new videoController at this row. Whatever
                    // controller and view an earlier row had are no longer referenced by the
                    // adapter.
                    videoHolder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vIgnore) {
                            videoController = new VideoControllerView(activity);
                            // The height is 40% of the last computed screen height, the same size
                            // as the thumbnail it replaces.
                            videoHolder.postVideoView.setDimensions((int) (videoHeight * 0.40), videoWidth);
                            videoHolder.playButton.setVisibility(View.GONE);
                            videoHolder.postVideoView.setVisibility(View.VISIBLE);
                            videoHolder.postVideoView.setVideoURI(Uri.parse(postItem.getMedia_url()));
                            videoHolder.thumbImage.setVisibility(View.GONE);
                            videoAnchor = videoHolder.videoContainer;
                            videoView = videoHolder.postVideoView;
                            // preparedListener is this adapter, so onPrepared, not this handler,
                            // starts playback once the URI has loaded.
                            videoView.setOnPreparedListener(preparedListener);

                            // Each touch shows the controller again; returning false lets the view
                            // keep handling the touch, including its click listener that opens the
                            // full player.
                            videoHolder.postVideoView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (videoController != null) {
                                        videoController.show();
                                    }
                                    return false;
                                }
                            });

                            // When playback ends, the row goes back to its thumbnail and play
                            // button so it can be played again.
                            videoHolder.postVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer vmp) {
                                    videoHolder.postVideoView.pause();
                                    videoHolder.postVideoView.setVisibility(View.GONE);
                                    videoHolder.thumbImage.setVisibility(View.VISIBLE);
                                    videoHolder.playButton.setVisibility(View.VISIBLE);
                                }
                            });
                            // On a player error the row also goes back to its thumbnail and play
                            // button; returning false does not mark the error as handled.
                            videoHolder.postVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer vmp, int what, int extra) {
                                    videoHolder.postVideoView.setVisibility(View.GONE);
                                    videoHolder.thumbImage.setVisibility(View.VISIBLE);
                                    videoHolder.playButton.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            });

                        }
                    });
                    // Opens the same full player as the video view tap, for taps on the thumbnail
                    // before play.
                    videoHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoItem videoItem = new VideoItem();
                            videoItem.setFullVideoUrl(postItem.getMedia_url());
                            videoItem.setThumbUrl(postItem.getThumbImg_url());

                            Intent intent = new Intent(activity, ExpoPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoItem", videoItem);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            } else {
                // Clearing cancels any pending thumbnail load for this reused view before it is
                // hidden.
                Glide.with(activity).clear(videoHolder.thumbImage);
                videoHolder.thumbImage.setVisibility(View.GONE);
                videoHolder.playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the profile id, key and secret from the session, creates a first progress dialog and
     * an empty member list, and starts loadFamilyTree, so a network request goes out as soon as
     * the adapter is built. hideDeleteOption stays false.
     */
    public PostListAdapter(Activity activity, List<PostItem> posts,
                           EmptyRecyclerView recyclerView,
                           FloatingActionButton fab
    ) {
        this.activity = activity;
        this.posts = posts;
        userSession = AppController.getInstance().getSessionManager();
        profileId = userSession.getLoginProfileId();
        String apiKey = userSession.getLoginApiKey();
        String apiSecret = userSession.getLoginApiSecret();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        familyMembers = new ArrayList<>();
        this.recyclerView = recyclerView;
        preparedListener = this;
        adapterInstance = this;

        this.fab = fab;
        loadFamilyTree(apiKey, apiSecret, profileId);
    }

    /**
     * Does the same setup as the other constructor, but takes hideDeleteOption from the caller to
     * hide the delete menu item.
     */
    public PostListAdapter(Activity activity, List<PostItem> posts, Boolean hideDeleteOption,
                           EmptyRecyclerView recyclerView,
                           FloatingActionButton fab) {
        this.activity = activity;
        this.posts = posts;
        userSession = AppController.getInstance().getSessionManager();
        profileId = userSession.getLoginProfileId();
        String apiKey = userSession.getLoginApiKey();
        String apiSecret = userSession.getLoginApiSecret();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        familyMembers = new ArrayList<>();
        this.hideDeleteOption = hideDeleteOption;

        preparedListener = this;
        adapterInstance = this;
        this.recyclerView = recyclerView;
        this.fab = fab;
        loadFamilyTree(apiKey, apiSecret, profileId);
    }

    /**
     * Asks the server to delete the post at position and removes it locally on a success status.
     * position must be a valid index into posts both now and when the request body is built and
     * the reply arrives, since both read posts again.
     */
    final void deletePost(final int position) throws UnsupportedEncodingException {
        progressDialog.setMessage("Deleting post...");
        progressDialog.show();
        this.fab.setVisibility(View.INVISIBLE);
        String sha256hash = "";

        // Time is sent in whole seconds; for example, 1700000000123 ms becomes 1700000000. The
        // same value goes into the signed string, the body and the timestamp header.
        long timestamp = System.currentTimeMillis();
        long timeStampInSecond = TimeUnit.MILLISECONDS.toSeconds(timestamp);

        String key = userSession.getLoginApiKey();
        String secret = userSession.getLoginApiSecret();

        // Pairs are added in alphabetical key order and carry the same values as the body built in
        // getParams(). The HMAC covers the query string made from this list, so any field added, renamed
        // or reordered must change here and in getParams() together, or the signed string and the body
        // will differ.
        List<Pair<String, String>> lst = new ArrayList<>(4);
        lst.add(new Pair("method", "POST"));
        lst.add(new Pair("post_id", posts.get(position).getPost_id()));
        lst.add(new Pair("timestamp", "" + timeStampInSecond));

        // The signature is HMAC-SHA256 of this query string, keyed with the session secret. If
        // signing throws, the exception is logged and the request still goes out carrying the
        // initial empty-string signature.
        String data = RequestUtil.buildQueryString(lst);
        try {
            sha256hash = RequestUtil.hmacSha256(secret, data);

        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage());
        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        final String HMAC = sha256hash;
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.service.example/api/v1/post/delete", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {
                        JSONObject jobj = new JSONObject(response);

                        // Only a "status" of "success", in any letter case, deletes. Any other
                        // status shows a toast, and a reply without "status" or that is not JSON
                        // is only logged.
                        if (jobj.getString("status").equalsIgnoreCase("success")) {
                            posts.remove(position);
                            // notifyDataSetChanged rebinds every visible row, which refreshes the
                            // positions their listeners captured after the removal.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, "Post Deletion Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException j) {
                        if (j.getMessage() != null) {
                            Log.e(TAG, j.getMessage());
                        }
                    }
                }
                // Runs for every reply, including a null one or one that fails to parse, so the
                // dialog is closed and the FAB restored either way.
                progressDialog.dismiss();
                fab.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error nothing changes locally; the dialog is closed and the FAB is
                // shown again.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
                fab.setVisibility(View.VISIBLE);
            }
        }) {

            // Returns the signed pairs again; Volley encodes this map as the form body of the
            // POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", "POST");
                params.put("post_id", posts.get(position).getPost_id());
                params.put("timestamp", timeStampInSecond + "");
                return params;
            }

            // The server receives the API key and the signature in headers, along with the same
            // timestamp.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStampInSecond + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", key);
                headers.put("api-auth-signature", HMAC);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Fetches the family tree for pid and hands a successful reply to parseFamilyMembers. The
     * signed pairs are method GET, profile_id and timestamp, and pid is also appended to the URL
     * path.
     */
    private void loadFamilyTree(final String apiKey, final String apiSecret, final String pid) {
        String sha256hash = "";
        long timestamp = System.currentTimeMillis();
        long timeStampInSecond = TimeUnit.MILLISECONDS.toSeconds(timestamp);

        List<Pair<String, String>> lst = new ArrayList<>(5);
        lst.add(new Pair("method", "GET"));
        lst.add(new Pair("profile_id", pid));
        lst.add(new Pair("timestamp", "" + timeStampInSecond));

        String data = RequestUtil.buildQueryString(lst);

        try {
            sha256hash = RequestUtil.hmacSha256(apiSecret, data);

        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage() + "");

        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage() + "");

        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + "");

        }
        final String HMAC = sha256hash;

        StringRequest jsonReq = new StringRequest(Request.Method.GET, "https://api.service.example/api/v1/activetree/get/" + pid,
                new Response.Listener<String>() {

                    @Override

                    public void onResponse(String response) {
                        // A reply whose "error" field parses as a JSON object counts as a failure
                        // and is dropped after its message is read. Only when that parse throws,
                        // because "error" is missing or is not an object, does the code check for
                        // status "success" and parse the members.
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject error = new JSONObject(jObj.getString("error"));

                            String msg = error.getString("message");
                        } catch (JSONException e) {
                            try {
                                if (response != null && new JSONObject(response).getString("status").equals("success")) {
                                    parseFamilyMembers(response);
                                }
                            } catch (Exception e1) {
                                Log.d(TAG, "sss Error: " + e1.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // dismissProgress checks isShowing, so this call has no effect when the dialog was
                // never shown.
                dismissProgress();
                Log.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("profile_id", pid);
                params.put("method", "POST");
                params.put("timestamp", timeStampInSecond + "");
                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStampInSecond + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", HMAC);
                return headers;
            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Dismisses only a showing dialog, so callers can use it whether or not the current dialog was
     * ever opened.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests the comments of postId and, on success, opens the comments dialog for position. The
     * caller must first replace the comments list, because parseComments appends to it.
     */
    private void fetchComments(String profileId, String apiKey, String apiSecret, final String postId, final int position) throws UnsupportedEncodingException {
        String sha256hash = "";
        long timestamp = System.currentTimeMillis();
        long timeStampInSecond = TimeUnit.MILLISECONDS.toSeconds(timestamp);

        List<Pair<String, String>> lst = new ArrayList<>(4);
        lst.add(new Pair("method", "POST"));
        lst.add(new Pair("post_id", postId));
        lst.add(new Pair("timestamp", "" + timeStampInSecond));

        String data = RequestUtil.buildQueryString(lst);

        try {
            sha256hash = RequestUtil.hmacSha256(apiSecret, data);

        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage());

        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage());

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());

        }
        final String HMAC = sha256hash;

        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.service.example/api/v1/post/comments", new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {

                // The progress dialog is closed before the reply is examined, whatever the reply
                // turns out to be.
                dismissProgress();

                Log.d(TAG, "Response: " + response.toString());


                // As in loadFamilyTree, an "error" object means failure and its message is shown
                // in a toast. Its absence throws JSONException, and that path is the one that
                // parses the comments; other exceptions are only logged.
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject error = new JSONObject(jObj.getString("error"));

                    String msg = error.getString("message");

                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    parseComments(response, postId, position);

                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("post_id", postId);
                params.put("method", "POST");
                params.put("timestamp", timeStampInSecond + "");
                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStampInSecond + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", HMAC);
                return headers;
            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Asks the server to hide the post at position for the logged-in profile and removes it
     * locally on success. Unlike deletePost, it leaves the FAB alone. position must be valid both
     * when the request is built and when the reply comes back.
     */
    final void hidePost(final int position) throws UnsupportedEncodingException {
        progressDialog.setMessage("Hiding post...");
        progressDialog.show();
        String sha256hash = "";

        long timestamp = System.currentTimeMillis();
        long timeStampInSecond = TimeUnit.MILLISECONDS.toSeconds(timestamp);

        String key = userSession.getLoginApiKey();
        String secret = userSession.getLoginApiSecret();

        // The keys are in alphabetical order, starting with hidden_by_profile_id, and carry the
        // same values as the body built in getParams.
        List<Pair<String, String>> lst = new ArrayList<>(4);
        lst.add(new Pair("hidden_by_profile_id", userSession.getLoginProfileId()));
        lst.add(new Pair("hidden_post_id", posts.get(position).getPost_id()));
        lst.add(new Pair("method", "POST"));
        lst.add(new Pair("timestamp", "" + timeStampInSecond));

        String data = RequestUtil.buildQueryString(lst);
        try {
            sha256hash = RequestUtil.hmacSha256(secret, data);

        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage());
        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        final String HMAC = sha256hash;
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.service.example/api/v1/post/hide", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {
                        JSONObject jobj = new JSONObject(response);
                        if (jobj.getString("status").equalsIgnoreCase("success")) {
                            posts.remove(position);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, "Post Hide Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException j) {
                        if (j.getMessage() != null) {
                            Log.e(TAG, j.getMessage());
                        }
                    }
                }
                // The dialog is closed for every reply, including a null reply or one that fails
                // to parse.
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("hidden_by_profile_id", userSession.getLoginProfileId());
                params.put("hidden_post_id", posts.get(position).getPost_id());
                params.put("method", "POST");
                params.put("timestamp", timeStampInSecond + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStampInSecond + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", key);
                headers.put("api-auth-signature", HMAC);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Turns each element of "data" into a CommentItem, adds a footer item last, and then shows the
     * dialog. A missing "data" array throws before the footer is added, so the dialog does not
     * open.
     */
    private void parseComments(String response, String postId, int position) {
        try {
            JSONObject jObj = new JSONObject(response);

            JSONArray dataArray = jObj.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) dataArray.get(i);
                // Each element is converted from its JSON text by RequestUtil.fromJson, and the
                // result is cast to CommentItem.
                CommentItem comment = (CommentItem) RequestUtil.fromJson(jsonObject.toString(), CommentItem.class);
                comments.add(comment);
            }

            // The footer carries the user's own profile image and is always the final entry. An
            // empty "data" array gives a list holding only the footer.
            CommentItem footerItem = new CommentItem();
            footerItem.setViewType("footer");
            footerItem.setSource_profile_image_url(userSession.getLoginImageProfileUrl());
            comments.add(footerItem);

            // Now open dialog using comments listview adapter
            showCommentsDialog(postId, position);


        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            Toast.makeText(activity, " Error Parsing family member list json response: -" + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Hides, rather than dismisses, the dialog saved by showCommentsDialog. That method must have
     * run first, or dialog is null.
     */
    public void hideCommentsDialog() {
        dialog.hide();
    }

    /**
     * Adds one FamilyMemberItem for each entry of "data" whose nested "profile" has a profile_id
     * other than the logged-in one. "profile" is read as a string and parsed again, so it may
     * arrive either as an object or as a JSON string.
     */
    private void parseFamilyMembers(String response) {
        try {
            JSONObject jObj = new JSONObject(response);

            JSONArray dataArray = jObj.getJSONArray("data");

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) dataArray.get(i);
                JSONObject profile = new JSONObject(jsonObject.getString("profile"));

                String pid = profile.getString("profile_id");

                // Skipping the user's own profile keeps them out of the share dialog.
                if (!pid.equals(profileId)) {
                    FamilyMemberItem person = new FamilyMemberItem();
                    // The id is the entry's index in "data", so skipped entries leave gaps; for
                    // example, with the user at index 1, the others get ids 0, 2 and 3.
                    person.setId(Integer.parseInt(i + ""));
                    person.setName(profile.getString("first_name") + " " + profile.getString("last_name"));
                    person.setRelation("");
                    person.setAgeString(profile.optString("birth_date"));
                    person.setProfileImageUrl(profile.getString("profile_thumbnail_url"));

                    // city and birth_date are optional. first_name, last_name and
                    // profile_thumbnail_url are required, and a missing one throws, ends the loop
                    // and keeps only the members added so far.
                    if (profile.has("city")) {
                        person.setPlaceString(profile.getString("city"));
                    }
                    person.setPid(profile.getString("profile_id"));

                    // Members are appended to, not replacing, earlier ones; familyMembers starts
                    // empty in each constructor.
                    familyMembers.add(person);
                }


            }

        } catch (JSONException e) {
            String errorMessage = e.getMessage();
            Objects.requireNonNull(errorMessage);
            Log.d(TAG, errorMessage);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            Objects.requireNonNull(errorMessage);
            Log.d(TAG, errorMessage);
            Toast.makeText(activity, " Error Parsing family member list json response: -" + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends a like for postId by the logged-in profile. The local count changes only on a success
     * reply that says the post was not already liked.
     */
    private void likePost(String postId, final Activity activity, final int position) throws UnsupportedEncodingException {
        String sha256hash = "";

        long timestamp = System.currentTimeMillis();
        long timeStampInSecond = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        final String likedBy = userSession.getLoginProfileId();
        String key = userSession.getLoginApiKey();
        String secret = userSession.getLoginApiSecret();

        // The pairs are liked_by, method, post_id and timestamp, in alphabetical order, with the
        // same values the body sends.
        List<Pair<String, String>> lst = new ArrayList<>(4);
        lst.add(new Pair("liked_by", likedBy));
        lst.add(new Pair("method", "POST"));
        lst.add(new Pair("post_id", postId));
        lst.add(new Pair("timestamp", "" + timeStampInSecond));

        String data = RequestUtil.buildQueryString(lst);
        try {
            sha256hash = RequestUtil.hmacSha256(secret, data);
        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage());
        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        final String HMAC = sha256hash;


        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.service.example/api/v1/post/like", new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {

                Log.d(TAG, "Response: " + response.toString());

                // An "error" object means failure and its message is shown in a toast; when it is
                // absent, the JSONException leads to the status check below.
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject error = new JSONObject(jObj.getString("error"));

                    String msg = error.getString("message");

                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    try {
                        JSONObject jobj = new JSONObject(response);

                        if (jobj.getString("status").equalsIgnoreCase("success")) {
                            // A success reply must carry "is_already_liked", or getString throws
                            // and the exception is only logged. "yes" counts as already liked, and
                            // any other value adds a like.
                            String isAlreadyLiked = jobj.getString("is_already_liked");
                            if (isAlreadyLiked.equals("yes")) {
                                Toast.makeText(activity, "Already liked!", Toast.LENGTH_LONG).show();
                            } else {
                                PostItem post = posts.get(position);
                                // The count is kept as a string, so it is parsed, incremented and
                                // stored back; for example "12" becomes "13". A non-numeric count
                                // throws NumberFormatException, which is caught below.
                                // notifyItemChanged rebinds only this row.
                                post.setLike_count(Integer.toString(Integer.parseInt(post.getLike_count()) + 1));
                                posts.set(position, post);
                                notifyItemChanged(position);
                            }
                        } else {
                            Toast.makeText(activity, "Like save failed!", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "Response status is not success.");
                        }


                    } catch (Exception e1) {
                        String errorMessage = e1.getMessage();
                        Objects.requireNonNull(errorMessage);
                        Log.d(TAG, errorMessage);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the count stays as it was and nothing is shown to the user.
                Log.d(TAG, "Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("liked_by", likedBy);
                params.put("post_id", postId);
                params.put("method", "POST");
                params.put("timestamp", timeStampInSecond + "");
                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStampInSecond + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", key);
                headers.put("api-auth-signature", HMAC);
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Records that the logged-in profile shared postId with shareIds, the ids chosen in the share
     * dialog.
     */
    private void sharePost(String postId, final Activity activity, String shareIds, final int position) throws UnsupportedEncodingException {
        String sha256hash = "";

        long timestamp = System.currentTimeMillis();
        long timeStampInSecond = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        String sharedBy = userSession.getLoginProfileId();
        String key = userSession.getLoginApiKey();
        String secret = userSession.getLoginApiSecret();

        // Five pairs in alphabetical order; shared_with_ids is the string built from the share
        // dialog's selection.
        List<Pair<String, String>> lst = new ArrayList<>(5);
        lst.add(new Pair("method", "POST"));
        lst.add(new Pair("post_id", postId));
        lst.add(new Pair("shared_by", sharedBy));
        lst.add(new Pair("shared_with_ids", shareIds));
        lst.add(new Pair("timestamp", "" + timeStampInSecond));

        String data = RequestUtil.buildQueryString(lst);
        try {
            sha256hash = RequestUtil.hmacSha256(secret, data);
        } catch (InvalidKeyException e) {
            Log.d(TAG, e.getMessage());
        } catch (SignatureException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        final String HMAC = sha256hash;


        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                "https://api.service.example/api/v1/post/share", new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {

                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject error = new JSONObject(jObj.getString("error"));

                    String msg = error.getString("message");

                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // On success the share count rises by one in the same way as the like
                        // count, for example from "4" to "5", and a toast confirms it.
                        if (jobj.getString("status").equalsIgnoreCase("success")) {
                            PostItem post = posts.get(position);
                            post.setShare_count(Integer.toString(Integer.parseInt(post.getShare_count()) + 1));
                            posts.set(position, post);
                            notifyItemChanged(position);

                            Toast.makeText(activity, "Share saved successfully!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "Share save failed!", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "Response status is not success.");
                        }

                    } catch (Exception e1) {
                        String errorMessage = e1.getMessage();
                        Objects.requireNonNull(errorMessage);
                        Log.d(TAG, errorMessage);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("method", "POST");
                params.put("post_id", postId);
                params.put("shared_with_ids", shareIds);
                params.put("shared_by", sharedBy);
                params.put("timestamp", timeStampInSecond + "");
                return params;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("timestamp", timeStampInSecond + "");
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", key);
                headers.put("api-auth-signature", HMAC);
                return headers;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Volume 0 silences the player stored by onPrepared, and unmute gives full volume. Both do
     * nothing until a video has been prepared.
     */
    public void mute() {
        applyVolume(0);
    }

    public void unmute() {
        applyVolume(100);
    }

    // Maps 0..100 to a logarithmic player volume
    private void applyVolume(int volume) {
        // Worked values: volume 0 gives val 100 and a level of 1 - ln100/ln100 = 0. Volume 50
        // gives 1 - ln50/ln100, about 0.15. Volume 100 gives val 0, the log is skipped, and the
        // level is 1.
        int val = 100 - volume;
        float level = (float) (1 - (val > 0 ? Math.log(val) : 0) / Math.log(100));
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(level, level);
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + "");
        }
    }

    /**
     * Shows the post options menu for position and hides item 0 when hideDeleteOption is set. Any
     * item not titled exactly "Delete Post" triggers hidePost.
     */
    public void showPostMenu(View v, final int position) {

        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater().inflate(R.menu.menu_post_options, popup.getMenu());
        if (hideDeleteOption) {
            MenuItem delete = popup.getMenu().getItem(0);
            delete.setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each choice gets a new dialog, which deletePost or hidePost then shows with its
                // own message.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                if (item.getTitle().equals("Delete Post")) {

                    try {
                        deletePost(position);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }

                } else {
                    try {
                        hidePost(position);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                    Toast.makeText(activity, "Hide button clicked", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds a CommentsPopupAdapter on the shared comments list, the posts list and this adapter
     * for the post at position. It shows the adapter in a MaterialDialog saved in dialog for
     * hideCommentsDialog; both click callbacks are empty.
     */
    private void showCommentsDialog(String postId, int position) {
        commentsAdapter = new CommentsPopupAdapter(activity, activity, comments, postId, posts, adapterInstance, position);
        commentsAdapter.setListener(new CommentsPopupAdapter.CommentActionListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onImageClick(int position) {

            }
        });
        dialog = new MaterialDialog.Builder(activity)
                .title(R.string.title_comments_list)
                .adapter(commentsAdapter, null)
                .show();
    }

    /**
     * Offers every loaded family member except the post's author; for example, with members A, B
     * and C and a post by B, the dialog lists A and C. If the family tree request has not
     * finished, the list is empty.
     */
    private void showShareDialog(String postId, int position, PostItem postItem) {
        List<FamilyMemberItem> familyMembersSubList = new ArrayList<>();

        for (int i = 0; i < familyMembers.size(); i++) {

            FamilyMemberItem member = familyMembers.get(i);

            if (!member.getPid().equals(postItem.getPosted_by_profile_id())) {
                familyMembersSubList.add(member);
            }

        }
        // A new selection adapter is built each time, so choices from an earlier dialog are not
        // kept; each tap toggles a member's selection in it.
        memberAdapter = new FamilyMemberSelectionAdapter(activity, activity, familyMembersSubList);

        memberAdapter.setListener(new FamilyMemberSelectionAdapter.SelectionListener() {
            @Override
            public void onItemClick(int position) {
                memberAdapter.toggleSelection(position);
            }

            @Override
            public void onImageClick(int position) {

            }
        });

        new MaterialDialog.Builder(activity)
                .title(R.string.title_relative_select)
                .adapter(memberAdapter, null)
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    // The ids sent come from memberAdapter's own selection, not from the indices
                    // MaterialDialog passes in; sharePost then sends them along with postId and
                    // position.
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] intArray, CharSequence[] sequences) {
                        String shareIds = memberAdapter.getSelectedIds();
                        try {
                            sharePost(postId, activity, shareIds, position);
                        } catch (UnsupportedEncodingException e) {
                            Log.d(TAG, e.getMessage() + "");
                        }
                        return true;
                    }
                })
                .positiveText(R.string.choose_relative_select)
                .show();

    }

    /**
     * Counts the posts list directly, so changes to the shared list show up after a notify call.
     */
    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Holds a text row's views, looked up by id. Its row click handler does nothing, so only the
     * button listeners set in onBindViewHolder respond.
     */
    public static class TextPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final IconicsImageView overflowIcon;
        final RelativeLayout likeButton;
        final RelativeLayout commentButton;
        final RelativeLayout shareButton;
        final TextView likeCountText;
        final TextView commentCountText;
        final TextView shareCountText;
        final TextView postText;
        final TextView userNameText;
        final TextView postedAtText;
        final ImageView userPhoto;

        public TextPostViewHolder(View view, PostListAdapter adapter) {
            super(view);
            userNameText = view.findViewById(R.id.postUserName);
            postedAtText = view.findViewById(R.id.tv_posted_at);
            postText = view.findViewById(R.id.tv_post_text);
            userPhoto = view.findViewById(R.id.postUserPhoto);
            LinearLayout footContainer = view.findViewById(R.id.ll_post_foot_container);
            likeButton = view.findViewById(R.id.rl_btn_like);
            commentButton = view.findViewById(R.id.rl_btn_comment);
            shareButton = view.findViewById(R.id.rl_btn_share);
            likeCountText = view.findViewById(R.id.tv_like_count);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            shareCountText = view.findViewById(R.id.tv_share_count);
            overflowIcon = view.findViewById(R.id.iv_overflow);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Holds the same views as a text row, plus the thumbnail and its progress ring.
     */
    public static class ImagePostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final IconicsImageView overflowIcon;
        final RelativeLayout likeButton;
        final RelativeLayout commentButton;
        final RelativeLayout shareButton;
        final TextView likeCountText;
        final TextView commentCountText;
        final TextView shareCountText;
        final TextView postText;
        final TextView userNameText;
        final TextView postedAtText;
        final ImageView userPhoto;
        final ImageView thumbImage;
        final DonutProgress thumbProgress;

        public ImagePostViewHolder(View view, PostListAdapter adapter) {
            super(view);
            userNameText = view.findViewById(R.id.postUserName);
            postedAtText = view.findViewById(R.id.tv_posted_at);
            postText = view.findViewById(R.id.tv_post_text);
            userPhoto = view.findViewById(R.id.postUserPhoto);
            LinearLayout footContainer = view.findViewById(R.id.ll_post_foot_container);
            likeButton = view.findViewById(R.id.rl_btn_like);
            commentButton = view.findViewById(R.id.rl_btn_comment);
            shareButton = view.findViewById(R.id.rl_btn_share);
            likeCountText = view.findViewById(R.id.tv_like_count);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            shareCountText = view.findViewById(R.id.tv_share_count);
            overflowIcon = view.findViewById(R.id.iv_overflow);
            thumbImage = view.findViewById(R.id.thumbImg);
            thumbProgress = view.findViewById(R.id.donut_progress);
            FrameLayout videoFrame = view.findViewById(R.id.fl_video_container);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Holds the image row's views, plus the play button, the inline video view and its container;
     * the container becomes the controller's anchor when play is tapped.
     */
    public static class VideoPostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final IconicsImageView overflowIcon;
        final RelativeLayout likeButton;
        final RelativeLayout commentButton;
        final RelativeLayout shareButton;
        final TextView likeCountText;
        final TextView commentCountText;
        final TextView shareCountText;
        final TextView postText;
        final TextView userNameText;
        final TextView postedAtText;
        final ImageView userPhoto;
        final ImageView thumbImage;
        final DonutProgress thumbProgress;
        final FrameLayout videoContainer;
        final ImageView playButton;
        final CustomVideoView postVideoView;

        public VideoPostViewHolder(View view, final PostListAdapter adapter) {
            super(view);
            this.userNameText = view.findViewById(R.id.postUserName);
            this.postedAtText = view.findViewById(R.id.tv_posted_at);
            this.postText = view.findViewById(R.id.tv_post_text);
            this.userPhoto = view.findViewById(R.id.postUserPhoto);
            LinearLayout footContainer = view.findViewById(R.id.ll_post_foot_container);
            this.likeButton = view.findViewById(R.id.rl_btn_like);
            this.commentButton = view.findViewById(R.id.rl_btn_comment);
            this.shareButton = view.findViewById(R.id.rl_btn_share);
            this.likeCountText = view.findViewById(R.id.tv_like_count);
            this.commentCountText = view.findViewById(R.id.tv_comment_count);
            this.shareCountText = view.findViewById(R.id.tv_share_count);
            this.overflowIcon = view.findViewById(R.id.iv_overflow);
            this.thumbImage = view.findViewById(R.id.thumbImg);
            this.thumbProgress = view.findViewById(R.id.donut_progress);
            FrameLayout videoFrame = view.findViewById(R.id.fl_video_container);
            this.playButton = view.findViewById(R.id.iv_play_button);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            this.postVideoView = view.findViewById(R.id.videoView);
            // videoContainer is looked up with the same id as the local videoFrame, so it refers
            // to the same frame that holds the video view.
            this.videoContainer = view.findViewById(R.id.fl_video_container);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
