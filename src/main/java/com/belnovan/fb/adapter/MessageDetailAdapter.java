/*
 * Binds a chat thread's messages into RecyclerView rows, picking an image or text layout from the
 * message type and an own-side or other-side layout from the sender. When an image row is bound
 * and its message is not yet uploaded, onBindViewHolder starts a SpacesUploader upload. When that
 * upload succeeds, uploadChatImage posts a signed Volley request and hands the returned thumbnail
 * path to the ThumbPathListener, so setThumbPathListener must be called before any upload can
 * finish. Text rows turn web URLs into links and copy their text on tap or long-press. Row clicks
 * in both holders reach the adapter's selectionListener through the adapter reference each holder
 * keeps.
 */
package com.belnovan.fb.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.activities.ImageDetailActivity;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.ChatMessage;
import com.belnovan.fb.model.PhotoItem;
import com.github.lzyzsd.circleprogress.DonutProgress;

import config.ApiConstants;
import belnovan.database.LoginPreferences;
import app.net.RequestUtil;
import app.net.SpacesUploader;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String chatKey = "";

    private Context context;

    private List<ChatMessage> messages;

    /**
     * Messages whose sender equals this pid always have their image path turned into a presigned
     * URL before loading or opening it.
     */
    String ownerPid = "";

    /**
     * The pid whose messages use the own-side layouts (view types 3 and 4); it is also sent as
     * profile_id when an image is registered.
     */
    String profilePid = "";

    String groupId = "";

    /**
     * Read directly by both view holders through their adapter reference when a row is clicked.
     */
    private SelectionListener selectionListener;

    /**
     * Called from the registration response; there is no fallback if it was never set.
     */
    private ThumbPathListener thumbPathListener;

    /**
     * Type of the most recently bound row, -1 before the first bind. RecyclerView binds rows in
     * scroll order rather than list order, so this is the previous bind, not necessarily the
     * previous message.
     */
    int lastItemViewType = -1;

    /**
     * Computed once at construction and compared with each message's timestamp to print "Today";
     * it is not refreshed while the adapter lives.
     */
    String todayDate = "";

    /**
     * Overwritten on every image bind from AppController's stored size, swapped when the device is
     * in landscape.
     */
    int screenHeight = 0, screenWidth = 0;

    LoginPreferences session;

    /**
     * Read from the session once at construction and sent as album_id with every image
     * registration from this adapter.
     */
    String albumId = null;

    public MessageDetailAdapter(Activity activity, ArrayList<ChatMessage> msgList, String profilePid, String ownerPid, String groupKey, String chatKey, String ownerPidParent) {
        context = activity;
        // The caller's list is kept by reference, so changes the caller makes to it are what this
        // adapter shows after a notify call.
        messages = msgList;
        this.profilePid = profilePid;
        this.ownerPid = ownerPid;
        this.groupId = groupKey;
        this.chatKey = chatKey;

        todayDate = formatToday();

        session = AppController.getInstance().getSessionManager();

        albumId = session.getProfileChatsAlbumId();
    }

    public static boolean isEnabled = false;

    /**
     * Returns the current day as "dd MMM yyyy" in UTC with the default locale's month names.
     * Message timestamps must use the same pattern, zone and locale to match this value, and near
     * midnight the UTC day can differ from the local calendar day.
     */
    public static String formatToday() {
        // Format the date in "dd MMM yyyy" format
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(Calendar.getInstance().getTime());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Own messages map to 3 for images and 4 for text; other senders map to 1 and 2. Any msgType
     * other than "img" or "text" falls back to the image layout (3 or 1), and a null sender pid or
     * msgType throws NullPointerException here.
     */
    @Override
    public int getItemViewType(int position) {

        ChatMessage timelineItem = messages.get(position);
        String senderPid = timelineItem.getSenderPid();
        if (senderPid.equals(profilePid)) {
            if (timelineItem.getMsgType().equals("img"))
                return 3;
            else if (timelineItem.getMsgType().equals("text"))
                return 4;
            else return 3;
        } else {
            if (timelineItem.getMsgType().equals("img"))
                return 1;
            else if (timelineItem.getMsgType().equals("text"))
                return 2;
            else return 1;
        }
    }

    public void setThumbPathListener(ThumbPathListener thumbPathListener) {
        this.thumbPathListener = thumbPathListener;
    }

    /**
     * Receives the thumbnail path from the server response (empty when none could be read), the
     * local file path and the remote path the file was stored under.
     */
    public interface ThumbPathListener {
        void onThumbPathReady(String thumbPath, String localPath, String remotePath);
    }

    /**
     * Adds onSuccess to the uploader's listener so uploadImageFile can chain the registration
     * request after the file transfer succeeds.
     */
    public interface UploadSuccessListener extends SpacesUploader.UploadListener {
        void onSuccess();
    }

    /**
     * Registers an image that SpacesUploader has already stored. Here fullPath is the remote path,
     * not a local file; localPath is the picked file, and the listener gets both. The request is
     * signed with the login API secret over the six parameters below. The same values are sent
     * again as form fields and in the headers.
     */
    public void uploadChatImage(String fullPath, DonutProgress progressView, String localPath) {

        // get parameters
        String apiKey = session.getLoginApiKey();
        String apiSecret = session.getLoginApiSecret();

        // get seconds since epoch
        long timeInMillis = System.currentTimeMillis();
        // One seconds value is used in the signed string, the form fields and the timestamp
        // header, so all three always agree.
        long timestamp = TimeUnit.MILLISECONDS.toSeconds(timeInMillis);

        // Captured once so the signed string and getParams send the same album id even if the
        // albumId field changes before Volley builds the body.
        final String sentAlbumId = albumId;

        // create query string
        List<Pair<String, String>> authParams = new ArrayList<Pair<String, String>>(6);
        // Keys are added in alphabetical order and buildQueryString turns these pairs into the
        // exact string that is signed, so any field changed in getParams must change here in the
        // same way.
        authParams.add(new Pair("album_id", sentAlbumId));
        authParams.add(new Pair("chat_image", "yes"));
        authParams.add(new Pair("full_path", fullPath));
        authParams.add(new Pair("method", "POST"));
        authParams.add(new Pair("profile_id", profilePid));
        authParams.add(new Pair("timestamp", timestamp + ""));
        String queryString = RequestUtil.buildQueryString(authParams);

        // calculate signature
        String signatureString = "";
        // If signing throws, signatureString stays empty and the request is still sent, with an
        // empty api-auth-signature header.
        try {
            signatureString = RequestUtil.hmacSha256(apiSecret, queryString);
        } catch (InvalidKeyException e) {
            Log.d("MessageDetailAdapter", e.getMessage() + "");
        } catch (SignatureException e) {
            Log.d("MessageDetailAdapter", e.getMessage() + "");
        } catch (Exception e) {
            Log.d("MessageDetailAdapter", e.getMessage() + "");
        }

        final String signature = signatureString;


        // getParams() returns the form fields and getHeaders() returns the header map for this request.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiConstants.UPLOAD_CHAT_IMAGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Stays empty when the body is empty or cannot be parsed, and the listener is
                // still called with that empty value.
                String thumbPath = "";
                String _response = response.toString();
                if (_response != "") {
                    try {
                        // The body is read as an object with a "data" object holding "thumb_path";
                        // a missing key throws JSONException, which is caught and logged.
                        JSONObject responseObj = new JSONObject(_response);
                        // status
                        String status = responseObj.getString("status");
                        // data object holding the thumbnail path
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        thumbPath = dataObj.getString("thumb_path");

                    } catch (JSONException e) {
                        Log.d("MessageDetailAdapter", e.getMessage() + "");
                    } catch (Exception e) {
                        Log.d("MessageDetailAdapter", e.getMessage() + "");
                    }
                }
                // The progress ring is hidden on a response, and by the error listener below.
                progressView.setVisibility(View.GONE);
                thumbPathListener.onThumbPathReady(thumbPath, localPath, fullPath);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("MessageDetailAdapter", "Error: " + error.getMessage());
                progressView.setVisibility(View.GONE);
                // Only a toast is shown; the ThumbPathListener is not called on this path.
                Toast.makeText(context, "Image not sent", Toast.LENGTH_SHORT).show();
                // The message is marked not uploaded again, so a later bind retries it.
                for (ChatMessage m : messages) if (fullPath.equals(m.getMsgFilePath())) m.setIsUploaded(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Holds the same six values that were signed above, so the server can rebuild the
                // signed string from the form body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("album_id", sentAlbumId);
                params.put("chat_image", "yes");
                params.put("full_path", fullPath);
                params.put("method", "POST");
                params.put("profile_id", profilePid);
                params.put("timestamp", timestamp + "");
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("timestamp", timestamp + "");
                headers.put("Accept", "application/json");
                // api-auth-id carries the login API key from the session, which pairs with the
                // secret used for the HMAC.
                headers.put("api-auth-id", apiKey);
                headers.put("api-auth-signature", signature);

                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ChatMessage timelineItem = messages.get(position);

        // The view type decides both the layout and, below, which bubble drawable is used.
        int currentType = getItemViewType(position);

        boolean isOwnerPost = false;
        if (profilePid.equals(timelineItem.getSenderPid())) {
            isOwnerPost = true;
        }

        if (holder instanceof MessageImageViewHolder) {

            MessageImageViewHolder categoryHolder = (MessageImageViewHolder) holder;

            // time text
            String date = timelineItem.getTimestamp();
            // For example, a timestamp equal to todayDate prints "Today, " followed by the
            // hour-minute string; any other day prints the stored date text unchanged.
            String dateToShow = "";
            if (date.equals(todayDate)) {
                dateToShow = "Today";
            } else {
                dateToShow = date;
            }
            String timeText = dateToShow + ", " + timelineItem.getTimeHourMinuteStr();
            categoryHolder.timeText.setText(timeText);

            try {

                // In landscape the stored width and height are swapped, so screenWidth takes
                // AppController.screenHeight and the image is sized against the rotated screen.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenWidth = AppController.screenHeight;
                    screenHeight = AppController.screenWidth;
                } else {
                    screenWidth = AppController.screenWidth;
                    screenHeight = AppController.screenHeight;
                }

                // The path is presigned when the sender is ownerPid or the message came from the
                // app. Otherwise it is presigned only if its first six characters contain "photos"
                // and the sender is profilePid, and in every other case it is loaded as stored. A
                // path shorter than six characters throws here, and the outer catch then skips the
                // rest of this bind.
                String path = timelineItem.getImgPath();

                if (ownerPid.equals(timelineItem.getSenderPid())) {
                    path = new SpacesUploader().getPresignedUrl(path).toString();
                } else if (timelineItem.isUploadedFromApp()) {
                    path = new SpacesUploader().getPresignedUrl(path).toString();
                } else {
                    String userUploadPathType = path.substring(0, 6);
                    // spaces pid folder check
                    if (userUploadPathType.contains("photos")) {
                        if (profilePid.equals(timelineItem.getSenderPid())) {
                            path = new SpacesUploader().getPresignedUrl(path).toString();
                        }
                    }
                }

                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) (categoryHolder.imageFrame.getLayoutParams());
                // WRAP_CONTENT, so the frame takes the size given to the image view just below.
                relativeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                relativeLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                categoryHolder.imageFrame.setLayoutParams(relativeLayoutParams);
                categoryHolder.imageFrame.invalidate();

                // image size relative to the screen
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) (categoryHolder.imageView.getLayoutParams());
                // For a 1080 x 1920 portrait screen this gives an image of 756 wide by 672 high
                // (0.7 of the width, 0.35 of the height).
                frameLayoutParams.height = (int) (screenHeight * 0.35);
                frameLayoutParams.width = (int) (screenWidth * 0.7);

                categoryHolder.imageView.setLayoutParams(frameLayoutParams);
                categoryHolder.imageView.invalidate();

                categoryHolder.imageFrame.setVisibility(View.VISIBLE);

                // own post bubble
                if (currentType == 3) {
                    if (lastItemViewType != -1) {
                        if (currentType == lastItemViewType) {
                            categoryHolder.imageView.setBackgroundResource(R.drawable.bg_chat_message2);
                        } else {
                            categoryHolder.imageView.setBackgroundResource(R.drawable.bg_chat_message2);
                        }
                    } else {
                        categoryHolder.imageView.setBackgroundResource(R.drawable.bg_chat_message2);
                    }
                } else {
                    if (lastItemViewType != -1) {
                        if (currentType == lastItemViewType) {
                            categoryHolder.imageView.setBackgroundResource(R.drawable.bg_chat_message);
                        } else {
                            categoryHolder.imageView.setBackgroundResource(R.drawable.bg_chat_message);
                        }
                    } else {
                        categoryHolder.imageView.setBackgroundResource(R.drawable.bg_chat_message);
                    }
                }


                try {

                    // The placeholder shows until Glide delivers the bitmap, so a recycled row
                    // shows no stale image while the load is running.
                    Glide.with(context)
                            .asBitmap()
                            .load(path) // -> image url
                            .dontAnimate()
                            .placeholder(R.drawable.iv_user_selected)
                            .into(categoryHolder.imageView);  // -> destination

                } catch (Exception e) {
                    Log.e("MessageDetailAdapter", e.getMessage());

                    categoryHolder.progressView.setVisibility(View.GONE);
                }

                /**
                 * Code to upload the file
                 * only if isUploaded is false
                 */
                if (!timelineItem.getIsUploaded()) {
                    categoryHolder.progressView.setVisibility(View.VISIBLE);
                    categoryHolder.progressView.setProgress(0);

                    // The image path is passed as the local file to send and the message file path
                    // as the remote target; uploadImageFile keeps that order.
                    uploadImageFile(timelineItem.getImgPath(), timelineItem.getMsgFilePath(), categoryHolder.progressView);

                    // Set as soon as the upload starts, not when it finishes, so rebinding this
                    // row while scrolling does not start a second upload. A failed registration
                    // clears it again, so a later bind retries.
                    timelineItem.setIsUploaded(true);
                } else {
                    categoryHolder.progressView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Anything thrown above ends this part of the bind early, but the time text is
                // already set and the click listener below is still attached.
                if (e.getMessage() != null) {
                    Log.d("MessageDetailAdapter", "Image setting using Glide failed " + e.getMessage());
                }
            }

            // The path is resolved again at click time with the same rules as the bind, so the
            // viewer gets a freshly presigned URL.
            categoryHolder.imageFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ArrayList<PhotoItem> images = new ArrayList<PhotoItem>();

                    String imagePath = timelineItem.getImgPath();

                    if (ownerPid.equals(timelineItem.getSenderPid())) {
                        imagePath = new SpacesUploader().getPresignedUrl(imagePath).toString();
                    } else if (timelineItem.isUploadedFromApp()) {
                        imagePath = new SpacesUploader().getPresignedUrl(imagePath).toString();
                    } else {
                        String userUploadPathType = imagePath.substring(0, 6);
                        // spaces pid folder check
                        if (userUploadPathType.contains("photos")) {
                            if (profilePid.equals(timelineItem.getSenderPid())) {
                                imagePath = new SpacesUploader().getPresignedUrl(imagePath).toString();
                            }
                        }
                    }

                    PhotoItem itemImage = new PhotoItem();
                    itemImage.setFullImageUrl(imagePath);
                    // The unsigned stored path goes along with the signed URL, so the viewer keeps
                    // the remote path as well as a loadable link.
                    itemImage.setPhoto_remote_path(timelineItem.getImgPath());
                    images.add(itemImage);

                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    intent.putExtra("current_item", 0);
                    intent.putExtra("isFromGallery", false);
                    intent.putExtra("isFromMessageModule", true);
                    Bundle extras = new Bundle();
                    // The list is passed as a Serializable inside a nested Bundle, so each
                    // PhotoItem must be serializable for the intent to be delivered.
                    extras.putSerializable("image_list", images);
                    intent.putExtra("BUNDLE", extras);
                    context.startActivity(intent);

                }
            });

        } else if (holder instanceof MessageTextViewHolder) {

            MessageTextViewHolder categoryHolder = (MessageTextViewHolder) holder;

            // time text
            String date = timelineItem.getTimestamp();
            String dateToShow = "";
            if (date.equals(todayDate)) {
                dateToShow = "Today";
            } else {
                dateToShow = date;
            }
            String timeText = dateToShow + ", " + timelineItem.getTimeHourMinuteStr();
            categoryHolder.timeText.setText(timeText);

            // Linkify scans the text after it is set and makes only web URLs clickable, in the
            // primary colour.
            categoryHolder.messageText.setText(timelineItem.getChatMessage());
            Linkify.addLinks(categoryHolder.messageText, Linkify.WEB_URLS);
            categoryHolder.messageText.setLinkTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

            categoryHolder.messageText.setVisibility(View.VISIBLE);
            categoryHolder.timeText.setVisibility(View.VISIBLE);
            categoryHolder.bubbleLayout.setVisibility(View.VISIBLE);

            // own post bubble
            if (currentType == 4) {
                if (lastItemViewType != -1) {
                    if (currentType == lastItemViewType) {
                        categoryHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_message2);
                    } else {
                        categoryHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_message2);
                    }
                } else {
                    categoryHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_message2);
                }
            } else {
                if (lastItemViewType != -1) {
                    if (currentType == lastItemViewType) {
                        categoryHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_message);
                    } else {
                        categoryHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_message);
                    }
                } else {
                    categoryHolder.bubbleLayout.setBackgroundResource(R.drawable.bg_chat_message);
                }
            }

            // Taps on the bubble copy the text and are consumed there, so the holder's
            // row-selection click only fires for taps outside the bubble.
            categoryHolder.bubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", categoryHolder.messageText.getText().toString());
                    // Returns without copying when no clipboard service is available.
                    if (clipboard == null || clip == null) {
                        return;
                    }
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "text copied", Toast.LENGTH_SHORT).show();
                }
            });

            // Long-press on the text also copies it; returning true consumes the long-press in
            // every case.
            categoryHolder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", categoryHolder.messageText.getText().toString());
                    if (clipboard == null || clip == null) {
                        return true;
                    }
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "text copied", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        // Updated at the end of every bind, so the next bound row sees this row's type.
        lastItemViewType = currentType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 1 and 2 use the other-side layouts and 3 and 4 the own-side ones. getItemViewType
        // returns only 1 to 4, so the default branch, which would return null, is not reached.
        switch (viewType) {
            case 1:
                View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_image_item, parent, false);
                viewHolder = new MessageImageViewHolder(imageView, MessageDetailAdapter.this);
                break;

            case 2:
                View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_text_item, parent, false);
                viewHolder = new MessageTextViewHolder(textView, MessageDetailAdapter.this);
                break;

            case 3:
                View ownImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_image_item_me, parent, false);
                viewHolder = new MessageImageViewHolder(ownImageView, MessageDetailAdapter.this);
                break;

            case 4:
                View ownTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_text_item_me, parent, false);
                viewHolder = new MessageTextViewHolder(ownTextView, MessageDetailAdapter.this);
                break;

            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Resets the image view's size, background and content when the holder leaves the screen, so a
     * reused holder starts empty before the next bind sizes it and loads a new image.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof MessageImageViewHolder) {
            MessageImageViewHolder imageHolder = (MessageImageViewHolder) holder;

            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) (imageHolder.imageFrame.getLayoutParams());
            relativeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageHolder.imageFrame.setLayoutParams(relativeLayoutParams);

            // reset the image view size and content
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) (imageHolder.imageView.getLayoutParams());
            frameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageHolder.imageView.setLayoutParams(frameLayoutParams);
            imageHolder.imageView.setBackgroundResource(0);

            imageHolder.imageView.setImageURI(null);
            imageHolder.imageView.setImageDrawable(null);
            imageHolder.imageView.setImageResource(0);
            imageHolder.imageView.setImageBitmap(null);
        }
    }

    /**
     * Function to initiate uploading file
     */
    public void uploadImageFile(String fullPath, String albumArtPath, DonutProgress progressView) {
        // The first parameter is the local file to send and the second is the remote key. On
        // success they are passed to uploadChatImage in swapped order: the remote key as its
        // fullPath and the local file as its localPath.
        SpacesUploader uploader = null;

        progressView.setVisibility(View.VISIBLE);

        // The uploader gets the progress ring to update while sending, and the listener runs the
        // registration request only after the upload succeeds.
        uploader = new SpacesUploader(progressView, new UploadSuccessListener() {
            @Override
            public void onSuccess() {
                uploadChatImage(albumArtPath, progressView, fullPath);
            }
        });

        uploader.uploadFile(new File(fullPath), albumArtPath, context);
    }

    /**
     * Holds the views of a text row and toggles its selection state when the row itself is tapped.
     */
    public static class MessageTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView messageText;

        final TextView timeText;

        /**
         * Background set on rowLayout while the row is selected; normalColor is restored when it
         * is deselected.
         */
        int selectedColor = 0xffe0f2f1;

        int normalColor = 0x0;

        final RelativeLayout rowLayout;

        final LinearLayout bubbleLayout;

        final MessageDetailAdapter adapter;

        public MessageTextViewHolder(View itemView, MessageDetailAdapter adapter) {
            super(itemView);

            rowLayout = itemView.findViewById(R.id.text_row_layout);
            messageText = itemView.findViewById(R.id.tv_chat_text);
            TextView extraText = itemView.findViewById(R.id.msg_extra_text);
            ImageView downloadImage = itemView.findViewById(R.id.iv_download);
            // message bubble container
            bubbleLayout = itemView.findViewById(R.id.chat_items_wrapper_layout);
            timeText = itemView.findViewById(R.id.msg_time_text);

            DonutProgress mProgress = itemView.findViewById(R.id.donut_progress);

            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        /**
         * A selected row is cleared and reported as deselected. Otherwise, if a listener is set,
         * the row is marked selected and reported. Positions come from getAdapterPosition, which
         * includes changes not yet laid out.
         */
        public void onClick(View v) {
            if (rowLayout.isSelected()) {
                rowLayout.setSelected(false);
                rowLayout.setBackgroundColor(normalColor);
                adapter.selectionListener.onItemDeselect(getAdapterPosition());
            } else {
                if (adapter.selectionListener == null) {
                    return;
                }

                if (v instanceof ImageView) {
                    adapter.selectionListener.onImageClick(getAdapterPosition());
                } else {
                    rowLayout.setSelected(true);
                    rowLayout.setBackgroundColor(selectedColor);
                    adapter.selectionListener.onItemSelect(getAdapterPosition());
                }
            }
        }
    }

    /**
     * Holds the views of an image row, including the frame sized in onBindViewHolder and the
     * progress ring shown during an upload.
     */
    public static class MessageImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView imageView;

        final TextView timeText;

        int selectedColor = 0xffe0f2f1;

        int normalColor = 0x0;

        final RelativeLayout rowLayout;

        final MessageDetailAdapter adapter;

        final FrameLayout imageFrame;

        final DonutProgress progressView;

        public MessageImageViewHolder(View itemView, MessageDetailAdapter adapter) {
            super(itemView);

            rowLayout = itemView.findViewById(R.id.image_row_layout);
            timeText = itemView.findViewById(R.id.msg_time_text);
            imageView = itemView.findViewById(R.id.iv_download);
            imageFrame = itemView.findViewById(R.id.imageframe);

            progressView = itemView.findViewById(R.id.donut_progress);

            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        /**
         * Same toggle as the text holder, but it reports getLayoutPosition, which is the position
         * currently drawn on screen rather than the adapter's latest position.
         */
        public void onClick(View v) {
            if (rowLayout.isSelected()) {
                rowLayout.setSelected(false);
                rowLayout.setBackgroundColor(normalColor);
                adapter.selectionListener.onItemDeselect(getLayoutPosition());
            } else {
                if (adapter.selectionListener == null) {
                    return;
                }

                if (v instanceof ImageView) {
                    adapter.selectionListener.onImageClick(getLayoutPosition());
                } else {
                    rowLayout.setSelected(true);
                    rowLayout.setBackgroundColor(selectedColor);
                    adapter.selectionListener.onItemSelect(getLayoutPosition());
                }
            }
        }
    }

    /**
     * Implemented by the screen showing the chat; it receives list positions from the holders'
     * click handling.
     */
    public interface SelectionListener {
        public void onItemSelect(int position);

        public void onItemDeselect(int position);

        public void onImageClick(int position);
    }
}
