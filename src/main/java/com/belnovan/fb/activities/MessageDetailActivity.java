/*
 * Runs a one-to-one chat screen between the logged-in profile and one member. onCreate reads both
 * profile ids and image keys from the launching intent, builds the toolbar, adapter and send
 * controls, and then starts LoadMessagesTask, which fills the shared messages list from the local
 * database and appends any image handed in by the intent. Outgoing text goes through sendMessage,
 * which writes a local row, pushes a JSON payload through BelnovanFcmMessageService and appends
 * the entry to the list. Picked images are added as not yet uploaded entries, and the adapter's
 * ThumbPathListener later calls sendMessage with their paths. Incoming messages arrive through a
 * local broadcast receiver that is registered only between onResume and onPause, while static
 * fields expose whether the screen is active and which member it shows.
 */
package com.belnovan.fb.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.adapter.MessageDetailAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.EmptyRecyclerView;
import com.belnovan.fb.customviews.MLRoundedImageView;
import com.belnovan.fb.model.ChatMessage;
import com.belnovan.fb.services.BelnovanFcmMessageService;
import com.github.clans.fab.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;
import app.net.FilePathResolver;
import app.net.PermissionStore;
import app.net.RequestUtil;
import app.net.SpacesUploader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Its setSelectedFragment callback from the back-handler interface has an empty body, so a
 * fragment that reports itself is not tracked here.
 */
public class MessageDetailActivity extends AppCompatActivity implements BackHandledFragment.BackHandlerInterface  {

    public Toolbar toolbar;
    private LoginPreferences userSession;
    private FamilyDatabaseHelper chatDatabase;
    /**
     * The list the adapter displays. Every path that adds an entry appends to this same object and
     * then notifies chatAdapter, because the adapter was built on it in onCreate.
     */
    private ArrayList<ChatMessage> messages;
    private MessageDetailAdapter chatAdapter;
    private EmptyRecyclerView messageList;
    private EditText messageInput;
    private String myProfileId;
    private String memberProfileId;
    private String memberFullName;
    private String memberProfileImage;
    /**
     * Holds a local gallery path, a remote key from the intent, or the local path of a finished
     * upload, depending on which path set it last. sendMessage reads it for image payloads.
     */
    private String selectedImagePath;
    private String memberProfileImagePath;
    /**
     * Remote key in the form photos/<myProfileId>/IMG_<seconds><10 random chars><extension>. It is
     * built when an image is picked or shared from the gallery, and replaced by the thumb listener
     * before an image send.
     */
    private String imageRemotePath;
    /**
     * Taken from the intent in onCreate and cleared by LoadMessagesTask once its gallery entry has
     * been added.
     */
    private boolean sharedFromGallery;
    /**
     * Taken from the intent in onCreate and cleared by LoadMessagesTask right before the already
     * uploaded image is sent.
     */
    private boolean uploadedImageShared;
    /**
     * These static fields are shared by all instances. The last onCreate or lifecycle call to set
     * them wins.
     */
    private static String currentMemberProfileId;
    private static boolean isActive;
    private static Context appContext;

    /**
     * Returns the isActive state of this activity
     */
    public static boolean isActive() {
        return MessageDetailActivity.isActive;
    }

    /**
     * Returns the currently chatting profileId for this activity
     */
    public static String getCurrentMemberProfileId() {
        return MessageDetailActivity.currentMemberProfileId;
    }

    public static Context getAppContext() {
        return MessageDetailActivity.appContext;
    }

    /**
     * Creates a new SpacesUploader on each call and returns the string form of its presigned URL
     * for the key. onCreate uses it for the logged-in user's image key.
     */
    private String presignedUrl(String key){
        SpacesUploader spacesUploader = new SpacesUploader();

        return spacesUploader.getPresignedUrl(key).toString();
    }

    /**
     * msg is the text for type "text" and the remote path for an already uploaded shared image.
     * The row is stored first and the push is built next; only text is then appended to the list,
     * because image entries were appended earlier by the picker callback or LoadMessagesTask.
     */
    private void sendMessage(String msgType, String msg, boolean isImageFromDevice, boolean isSelectedImageShared) {
        long timestamp = System.currentTimeMillis();
        // Whole seconds since the epoch. For example, 1,700,000,123,456 ms becomes 1,700,000,123.
        // The same seconds value goes into the local row, the push payload and the ChatMessage.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
        String currentTimeStr = getCurrentTimeString();
        HashMap<String, String> chatMsg = new HashMap<String, String>();
        chatMsg.put("msg_sender_profile_id", myProfileId);
        chatMsg.put("msg_receiver_profile_id", memberProfileId);
        // Group fields stay empty because this screen only sends to a single member.
        chatMsg.put("msg_group_id", "");
        chatMsg.put("msg_group_name", "");
        chatMsg.put("msg_type", msgType);
        // These empty values are defaults, replaced below depending on the message type.
        chatMsg.put("msg_text", "");
        chatMsg.put("msg_thumb_url", "");

        //Save msg in the local database
        if (msgType.equals("text")) {
            chatMsg.put("msg_text", msg);
            chatMsg.put("uploaded_from_app", "false");
        } else if (msgType.equals("img")) {
            // Of the three image branches, only the shared already uploaded case stores msg as the
            // thumb and marks uploaded_from_app "true". The other two both store selectedImagePath
            // with "false". LoadMessagesTask reads this text back to set the uploaded-from-app
            // flag.
            if (isImageFromDevice) {
                chatMsg.put("msg_thumb_url", selectedImagePath);
                chatMsg.put("uploaded_from_app", "false");
            } else if (isSelectedImageShared) {
                chatMsg.put("uploaded_from_app", "true");
                chatMsg.put("msg_thumb_url", msg);
            } else {
                chatMsg.put("msg_thumb_url", selectedImagePath);
                chatMsg.put("uploaded_from_app", "false");
            }
        }

        chatMsg.put("time_hour_str", currentTimeStr);
        // Stored as text; LoadMessagesTask turns it back into a long with Long.parseLong when the
        // chat is reloaded.
        chatMsg.put("msg_timestamp", "" + seconds);
        chatMsg.put("msg_link_url", "");
        chatMsg.put("msg_is_read", "false");

        // The local row is written before the push payload is built, so it is saved even when
        // building the JSON below throws and is caught.
        chatDatabase.insertMessage(chatMsg);

        //Send the msg to the member ID
        JSONObject reg = null;
        JSONObject message = null;

        try {
            // Outer envelope with action RECEIVE_CHAT. The message object built next is nested
            // under its "data" key.
            reg = new JSONObject();
            reg.put("alert", "A chat message ");
            reg.put("title", "A new Chat message");
            reg.put("is_background", false);
            reg.put("action", "RECEIVE_CHAT");
        } catch (Exception e) {
            Log.v("MessageDetailActivity", "Error:- Message json object creation failed" + e.getMessage());
        }

        try {
            // In this payload the timestamp is the numeric seconds value and the read flag is
            // "no", while the local row stores the seconds as text and uses "false".
            message = new JSONObject();
            message.put("msg_text", msg);
            message.put("notification_type", "fb_chat_msg");
            message.put("timestamp", seconds);
            message.put("receiver_profile_id", memberProfileId);
            if (msgType.equals("text")) {
                message.put("msg_type", "text");
                message.put("msg_thumbnail_url", "");
            } else if (msgType.equals("img")) {
                // A shared already uploaded image sends selectedImagePath, the remote key from the
                // intent. Other images send imageRemotePath, which the picker or the thumb
                // listener has set.
                if (isSelectedImageShared) {
                    message.put("msg_type", "img");
                    message.put("msg_thumbnail_url", selectedImagePath);
                } else {
                    message.put("msg_type", "img");
                    message.put("msg_thumbnail_url", imageRemotePath);
                }
            }
            message.put("msg_is_read", "no");
            message.put("sender_profile_id", myProfileId);
            message.put("sender_name", userSession.getLoginFullname());
            message.put("memberProfileImagePath", memberProfileImagePath);
            message.put("time_hour_str", currentTimeStr);
        } catch (Exception e) {
            Log.v("MessageDetailActivity", "Error:- Message json object creation failed" + e.getMessage());
        }
        try {
            reg.put("data", message);
        } catch (Exception ex) {
            Log.v("MessageDetailActivity", "Error:- Message json object creation failed" + ex.getMessage());
        }
        // Sends the serialized envelope to memberProfileId on behalf of myProfileId.
        BelnovanFcmMessageService.sendMessage(this, memberProfileId, myProfileId, reg.toString());

        //Show the sent text message in the chat list
        if (msgType.equals("text")) {
            ChatMessage msgObj = new ChatMessage(msg, seconds, myProfileId, memberProfileId);
            msgObj.setTimeHourMinuteStr(currentTimeStr);
            messages.add(msgObj);
            chatAdapter.notifyDataSetChanged();
            // The list has just grown by one, so size - 1 is the new entry.
            messageList.scrollToPosition(messages.size() - 1);
        } else if (msgType.equals("img")) {
        }
    }

    /**
     * Sets the active state
     *
     * @param active
     */
    private static void setActive(boolean active) {
        MessageDetailActivity.isActive = active;
    }

    /**
     * Sets the current chatting profileId
     *
     * @param profileId
     */
    private static void setCurrentMemberProfileId(String profileId) {
        MessageDetailActivity.currentMemberProfileId = profileId;
    }

    private static void setAppContext(Context context){
        MessageDetailActivity.appContext = context;
    }

    /**
     * Used as the Context for dialogs and permission requests made inside anonymous listeners,
     * where this would refer to the listener.
     */
    final MessageDetailActivity activity = this;

    /**
     * This turns 24-hour time into am/pm text. "14:05" becomes "2:05 pm", "12:30" becomes "12:30 pm",
     * and hours below 12 keep their text, so "09:15" becomes "09:15 am".
     */
    public String getCurrentTimeString() {
        // Uses the device's default time zone and locale.
        SimpleDateFormat s = new SimpleDateFormat("HH:mm");
        String format = s.format(new Date());
        int index = format.indexOf(":");
        int hour = Integer.parseInt(format.substring(0, index));
        if (hour < 12) {
            return format + " am";
        }
        String min = format.substring(index + 1);
        // Only hours 13 to 23 are reduced, so 12 stays 12. For example, 18:07 becomes "6:07 pm"
        // with no leading zero, unlike the am branch.
        if (hour > 12) hour = hour - 12;
        return hour + ":" + min + " pm";
    }

    /**
     * Reads the conversation rows off the main thread. onPostExecute then runs on the main thread
     * and touches messages, chatAdapter and messageList, so all three must be set before execute
     * is called.
     */
    public class LoadMessagesTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... strings) {
            //get data for the listview
            ArrayList<HashMap<String, String>> list = chatDatabase.getMessages(myProfileId, memberProfileId);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> msgList) {
            for (int i = 0; i < msgList.size(); i++) {
                HashMap<String, String> msg = msgList.get(i);
                // Each row needs numeric msg_timestamp and _ID values; otherwise the parse calls
                // here and below throw.
                ChatMessage tmpMsg = new ChatMessage(msg.get("msg_text"), Long.parseLong(msg.get("msg_timestamp")), msg.get("msg_sender_profile_id"), msg.get("msg_receiver_profile_id"));
                if (msg.get("msg_type").equals("img")) {
                    tmpMsg.setMsgType("img");
                    // Every reloaded image row is marked as uploaded. Only rows whose
                    // uploaded_from_app text is exactly "true" also get the uploaded-from-app
                    // flag.
                    tmpMsg.setIsUploaded(true);
                    tmpMsg.setImgPath(msg.get("msg_thumb_url"));
                    if(msg.get("uploaded_from_app")!=null && !msg.get("uploaded_from_app").isEmpty() && msg.get("uploaded_from_app").equals("true")){
                        tmpMsg.setUploadedFromApp(true);
                    }
                }
                tmpMsg.setMessageId(Integer.parseInt(msg.get("_ID")));
                tmpMsg.setTimeHourMinuteStr(msg.get("time_hour_str"));
                messages.add(tmpMsg);
            }
            // After the history, at most one image from the launching intent is appended. The
            // gallery branch is checked first, so it wins when both flags are true.
            if (sharedFromGallery) {
                //Prepare the message object and update the chat UI
                long timestamp = System.currentTimeMillis();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
                //Prepare the remote path for the image object; a file name without a dot gives
                // no extension
                String extension = FilePathResolver.extensionOf(selectedImagePath);
                // With seconds 1,700,000,123 the name starts "IMG_1700000123", followed by 10
                // random characters and the extension, and it is placed under
                // photos/<myProfileId>/.
                String filename = "IMG_" + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) + RequestUtil.randomString(10) + extension;
                imageRemotePath = "photos/" + myProfileId + "/" + filename;
                ChatMessage msgObj = new ChatMessage("", seconds, myProfileId, memberProfileId);
                msgObj.setMsgType("img");
                msgObj.setIsUploaded(false);
                // This entry is not sent here. It is sent once the adapter reports its paths
                // through onThumbPathReady.
                msgObj.setUploadedFromApp(false);
                msgObj.setImgPath(selectedImagePath);
                msgObj.setMsgFilePath(imageRemotePath);
                msgObj.setTimeHourMinuteStr(getCurrentTimeString());
                messages.add(msgObj);
                chatAdapter.notifyDataSetChanged();
                // Cleared so the gallery entry is added only once.
                sharedFromGallery = false;
            } else if (uploadedImageShared) {
                long timestamp = System.currentTimeMillis();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
                ChatMessage msgObj = new ChatMessage("", seconds, myProfileId, memberProfileId);
                msgObj.setMsgType("img");
                msgObj.setIsUploaded(true);
                msgObj.setUploadedFromApp(true);
                msgObj.setImgPath(selectedImagePath);
                // Both paths are the remote key from the "photoRemotePath" extra; no local file is
                // involved.
                msgObj.setMsgFilePath(selectedImagePath);
                msgObj.setTimeHourMinuteStr(getCurrentTimeString());
                messages.add(msgObj);
                chatAdapter.notifyDataSetChanged();
                uploadedImageShared = false;
                // With isImageFromDevice false and isSelectedImageShared true, the local row
                // stores this key as its thumb with uploaded_from_app "true", and the payload
                // carries selectedImagePath as its thumbnail.
                sendMessage("img", selectedImagePath, false, true);
            } else {
                chatAdapter.notifyDataSetChanged();
                // The empty view is attached only in this branch; when an intent image is appended
                // the list is not empty anyway.
                messageList.setEmptyView(findViewById(R.id.text_message_empty));
            }

            adjustSoftInput();
        }
    }

    public void adjustSoftInput() {
        // Keeps the soft keyboard hidden when the loaded chat is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    // monitoring if the user activated the storage permission
    public void requestStoragePermission() {
        // true means the user denied the permission before and the system suggests an explanation,
        // so a dialog is shown whose Yes button repeats the request with code 300.
        boolean requestM = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (requestM) {
            new AlertDialog.Builder(activity)
                    .setTitle("Permission Required")
                    .setMessage("This permission is required to receive and send photos. If denied then you will not be able to send or receive photos")

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
                        }
                    })

                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // When the stored flag is true, it is set to false and the system prompt is shown
            // directly. Once it is false, later calls reach the settings dialog instead.
            if (PermissionStore.getPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionStore.putPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Permission Required")
                        .setMessage("This permission is disabled permanently. Go to app settings and manually provide required permission to send or receive photos")

                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system's app details page for the package named by
                                // ProfileActivity.packageName, where the permission can be granted
                                // by hand.
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ProfileActivity.packageName, null));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog, and no request is made.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super runs first and finishes this screen. When the adapter's static isEnabled flag is
        // set, a fresh instance is then started with the same ids and no shared image, and the
        // flag is cleared.
        super.onBackPressed();
        if (MessageDetailAdapter.isEnabled) {
            //deactivate enabled chat
            Intent chatDetailIntent = new Intent(this, MessageDetailActivity.class);
            chatDetailIntent.putExtra("mProfileId", myProfileId);
            chatDetailIntent.putExtra("memberProfileId", memberProfileId);
            chatDetailIntent.putExtra("memberProfileImage", memberProfileImage);
            chatDetailIntent.putExtra("memberFullName", memberFullName);
            chatDetailIntent.putExtra("isImageSharedFromGallery", false);
            chatDetailIntent.putExtra("selectedImageUrlFromGallery", "");
            startActivity(chatDetailIntent);
            MessageDetailAdapter.isEnabled = false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // Marked active and stored as app context before anything else, so other code checking
        // these sees this screen while it is being built.
        MessageDetailActivity.setActive(true);
        MessageDetailActivity.setAppContext(this);

        AppController.getInstance().trackScreen("Message Detail Activity");

        // This check runs on every create whatever the SDK level, while the camera button skips it
        // on Tiramisu and later.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }

        // The database and session must be fetched before the next lines, because the presigned
        // URL for the user's own image is read from the session.
        chatDatabase = AppController.getInstance().getSyncManager();
        userSession = AppController.getInstance().getSessionManager();

        Intent intent = this.getIntent();  // get the source intent
        myProfileId = intent.getStringExtra("mProfileId");
        memberProfileId = intent.getStringExtra("memberProfileId");
        String senderProfilePresignedUrl = presignedUrl(userSession.getLoginImageProfileUrl());
        memberProfileImage = intent.getStringExtra("memberProfileImage");
        MessageDetailActivity.setCurrentMemberProfileId(memberProfileId);

        //Generate the presigned URL
        memberProfileImagePath = intent.getStringExtra("memberProfileImagePath");
        SpacesUploader spacesUploader = new SpacesUploader();
        // Does the same thing as presignedUrl, but for the member's image key from the intent; the
        // resulting URL goes to the toolbar avatar and the adapter.
        String memberPresignedUrl = spacesUploader.getPresignedUrl(memberProfileImagePath).toString();
        String memberFullName = intent.getStringExtra("memberFullName");
        this.memberFullName = memberFullName;
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setContentInsetsRelative(0, 0);
        MLRoundedImageView  mainImageView = findViewById(R.id.chat_user_avatar);
        try {
            // Loads the avatar as a bitmap without the fade animation. A thrown exception is
            // logged and the avatar stays empty.
            Glide.with(this).asBitmap().load(memberPresignedUrl).dontAnimate().into(mainImageView);
        } catch (Exception ex) {
            ex.getMessage();
            String errMsg = ex.getMessage();
            Log.e("MessageDetailActivity", Objects.requireNonNull(errMsg));
        }
        TextView fullNameTextView = findViewById(R.id.toolbar_title);
        fullNameTextView.setText(memberFullName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow only finishes, unlike onBackPressed, which may start a new
                // instance.
                finish();
            }
        });
        //Determine if an image is shared from the gallery or an already uploaded image is shared
        sharedFromGallery = intent.getBooleanExtra("isImageSharedFromGallery", false);
        uploadedImageShared = intent.getBooleanExtra("isUploadedImageShared", false);
        if (sharedFromGallery) {
            selectedImagePath = intent.getStringExtra("selectedImageUrlFromGallery");
        }
        // Read after the gallery extra, so photoRemotePath wins if both flags are true.
        if (uploadedImageShared){
            selectedImagePath = intent.getStringExtra("photoRemotePath");
        }

        // Starts empty with capacity 1 and grows as history and new messages are appended.
        messages = new ArrayList<>(1);
        // The adapter receives the same list object, so appending to messages and calling
        // notifyDataSetChanged is enough to show new entries.
        chatAdapter = new MessageDetailAdapter(this, messages, myProfileId, memberProfileId, senderProfilePresignedUrl, memberPresignedUrl, memberFullName);
        FloatingActionButton fab = findViewById(R.id.fab_send);
        fab.setImageDrawable(
                new IconicsDrawable(this)
                        .icon(CommunityMaterial.Icon.cmd_send)
                        .color(Color.WHITE)
                        .sizeDp(16));


        IconicsImageView cameraImageView = findViewById(R.id.choose_camera);
        cameraImageView.setImageDrawable(
                new IconicsDrawable(this)
                        .icon(CommunityMaterial.Icon.cmd_camera)
                        .color(Color.GRAY)
                        .sizeDp(30));

        messageInput = findViewById(R.id.msg_input);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                1. Get the message text from the text field
                2. Save to db, send it and notify the adapter
                 */
                String msg = messageInput.getText().toString().trim();
                // The field is cleared even when the trimmed text is empty, so whitespace-only
                // input is dropped and nothing is sent.
                messageInput.getText().clear();
                if (msg.isEmpty()) {
                    return;
                }

                // sharedFromGallery has no effect here, since sendMessage reads the image flags
                // only for type "img".
                sendMessage("text", msg, sharedFromGallery, false);
                Log.d("MessageDetailActivity", "msg Text send message invoked");

            }
        });

        // Picks an image from the gallery and adds it to the chat as a not yet uploaded message
        ActivityResultLauncher<Intent> imagePickerResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any other result, such as a cancelled picker, adds nothing.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Uri fileUri = result.getData().getData();
                            MessageDetailActivity.this.selectedImagePath = FilePathResolver.getFilePath(MessageDetailActivity.this, fileUri);
                            // A picked item that cannot be read gives no path and adds nothing.
                            if (selectedImagePath == null) {
                                return;
                            }
                            //Prepare the message object and update the chat UI
                            long timestamp = System.currentTimeMillis();
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(timestamp);
                            //Prepare the remote path for the image object; a file name without a
                            // dot gives no extension
                            String extension = FilePathResolver.extensionOf(selectedImagePath);
                            String filename = "IMG_" + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) + RequestUtil.randomString(10) + extension;
                            imageRemotePath = "photos/" + myProfileId + "/" + filename;
                            ChatMessage msgObj = new ChatMessage("", seconds, myProfileId, memberProfileId);
                            msgObj.setMsgType("img");
                            // The entry holds both the local path and the target remote key.
                            // Nothing is sent here; the send happens later in onThumbPathReady.
                            msgObj.setIsUploaded(false);
                            msgObj.setImgPath(selectedImagePath);
                            msgObj.setMsgFilePath(imageRemotePath);
                            msgObj.setTimeHourMinuteStr(getCurrentTimeString());
                            messages.add(msgObj);
                            chatAdapter.notifyDataSetChanged();
                            // Unlike the gallery entry in LoadMessagesTask, this entry is scrolled
                            // into view because the chat is already on screen.
                            messageList.scrollToPosition(messages.size() - 1);
                        }
                    }
                });

        cameraImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On Tiramisu and later the storage check is skipped. Below it, a missing grant
                // leads to a new permission request instead of the picker.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Offers a chooser over ACTION_PICK on the external images content URI,
                    // limited to image types. The result comes back in the launcher callback
                    // above.
                    imagePickerResultLauncher.launch(Intent.createChooser(intent, "Select Picture"));
                }
            }
        });

        chatAdapter.setThumbPathListener(new MessageDetailAdapter.ThumbPathListener() {
            @Override
            public void onThumbPathReady(String thumbnailPath, String localPath, String remotePath) {
                // The thumbnail path argument is not used. The image send reads the
                // selectedImagePath and imageRemotePath fields, so they are set to the paths of the
                // image whose upload finished, which need not be the one picked last.
                selectedImagePath = localPath;
                imageRemotePath = remotePath;
                // sharedFromGallery is passed as isImageFromDevice, but both the true and false
                // branches store the local path with "false", so the local row comes out the same
                // either way.
                sendMessage("img", "", sharedFromGallery, false);
                Log.d("MessageDetailActivity", "msg Image send message invoked");
            }
        });

        messageList = findViewById(R.id.rv_msgs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacks items from the bottom, so the newest messages sit just above the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.scrollToPosition(messages.size() - 1);
        messageList.setAdapter(chatAdapter);

        // Started last, after messageList has been assigned, because onPostExecute uses it.
        new LoadMessagesTask().execute();

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces what getIntent returns. The ids and paths read in onCreate are not read
        // again here.
        setIntent(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Active is set true again in onStart and onResume. Unregistering here pairs with the
        // registration in onResume, so broadcasts reach this screen only while it is resumed.
        MessageDetailActivity.setActive(false);
        // Unregister since the activity is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                messageReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result of request 300 is not acted on; the next camera tap checks the grant again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MessageDetailActivity.setActive(true);
        // Register to receive messages.
        // We are registering an observer (messageReceiver) to receive Intents
        // with actions named "custom-message-local-broadcast".
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("custom-message-local-broadcast"));
    }
    @Override
    public void onStart() {
        super.onStart();
        MessageDetailActivity.setActive(true);
    }
    // Handles chat messages received through the local broadcast
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                String message = intent.getStringExtra("message");
                String timestampStr = intent.getStringExtra("msgTimestampStr");
                String msgType = intent.getStringExtra("msg_type");
                String senderProfileId = intent.getStringExtra("memberProfileId");
                String myProfileId = intent.getStringExtra("mProfileId");
                // Both ids are replaced with the broadcast's values, so later sends from this
                // screen go to the profile that sent the last broadcast.
                MessageDetailActivity.this.myProfileId = myProfileId;
                MessageDetailActivity.this.memberProfileId = senderProfileId;
                // The broadcast's member is the sender here and this profile is the receiver, the
                // reverse of an outgoing message.
                ChatMessage msg = new ChatMessage(message, Long.parseLong(timestampStr), senderProfileId, myProfileId);
                msg.setMsgType("text");
                msg.setTimeHourMinuteStr(intent.getStringExtra("time_hour_str"));
                // The type starts as "text" and switches to "img" only for image broadcasts, which
                // also carry the image path.
                if (msgType.equals("img")) {
                    String imgPath = intent.getStringExtra("imgFilePath");
                    msg.setMsgType("img");
                    msg.setImgPath(imgPath);
                }
                messages.add(msg);
                messageList.scrollToPosition(messages.size()-1);
                chatAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                Log.d("MessageDetailActivity", Objects.requireNonNull(ex.getMessage()));
            }
        }
    };

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {

    }
}
