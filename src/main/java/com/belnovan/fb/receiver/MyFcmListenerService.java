/*
 * Handles incoming Firebase push messages by parsing the JSON text in the payload's "data" entry
 * and acting on its notification_type. onMessageReceived first fetches the message store from
 * AppController and records two flags, whether the chat screen is active and whether the app is in
 * the foreground, then passes everything to handleNotificationData. Chat messages (text or image)
 * are stored and then delivered either as a local broadcast to the open chat screen or as a system
 * notification. General notifications are stored on a separate thread and shown only while the app
 * is in the background. Parsing and other failures are logged and the push is dropped.
 */
package com.belnovan.fb.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.belnovan.fb.activities.MessageDetailActivity;
import com.belnovan.fb.activities.ProfileActivity;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.gcm.MyInstanceIDListenerService;
import com.google.firebase.messaging.RemoteMessage;

import belnovan.database.FamilyDatabaseHelper;

import app.net.SpacesUploader;
import app.net.NotificationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends MyInstanceIDListenerService {

    /**
     * Reassigned on every onMessageReceived before handleNotificationData runs, so both the chat
     * inserts and the background notification thread depend on that order.
     */
    private FamilyDatabaseHelper messageStore;
    /**
     * Replaced with a new helper on each showNotification call; it holds only the most recent one.
     */
    private NotificationHelper notificationHelper;

    /**
     * True only if a running process whose name exactly equals packageName is in the foreground,
     * so a process named with a suffix does not count. False when the system returns no process
     * list.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager
                .getRunningAppProcesses();
        if (appProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                if (appProcessInfo.processName.equals(packageName)
                        && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isAppRunning = true;
                    break;
                }
            }
        }
        return isAppRunning;
    }

    /**
     * A missing key makes getString or getLong throw JSONException, caught at the end, so nothing
     * is stored or shown for that push. Each chat branch stores the message before choosing how to
     * deliver it, so the database gets the message whether it is broadcast or notified.
     */
    private void handleNotificationData(Context context, boolean isAppRunningVal,
                                        String jsonStr, boolean isActiveVal) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Only "fb_chat_msg" and "fb_notification" are handled; any other type falls through
            // and the push does nothing.
            String notificationType = jsonObject.getString("notification_type");
            if (notificationType.equals("fb_chat_msg")) {
                HashMap<String, String> messageDetailsMap = new HashMap<>();
                String msgText = jsonObject.getString("msg_text");
                long timestamp = jsonObject.getLong("timestamp");
                // The string form is reused for broadcast extras and the notification, e.g. 42
                // becomes "42".
                String msgTimestampStr = Long.toString(timestamp);
                String mProfileId = jsonObject.getString("receiver_profile_id");
                String msgType = jsonObject.getString("msg_type");
                String memberProfileId = jsonObject.getString("sender_profile_id");
                String timeHourStr = jsonObject.getString("time_hour_str");
                String senderName = jsonObject.getString("sender_name");
                String memberProfileImagePath = jsonObject.getString("memberProfileImagePath");
                String msgIsRead = jsonObject.getString("msg_is_read");
                messageDetailsMap.put("msg_sender_profile_id", memberProfileId);
                messageDetailsMap.put("msg_receiver_profile_id", mProfileId);
                // Group fields and the link URL stay empty for chat messages arriving through this
                // path.
                messageDetailsMap.put("msg_group_id", "");
                messageDetailsMap.put("msg_group_name", "");
                messageDetailsMap.put("msg_type", msgType);
                messageDetailsMap.put("time_hour_str", timeHourStr);
                messageDetailsMap.put("msg_timestamp", "" + timestamp);
                messageDetailsMap.put("msg_link_url", "");
                // A newly received message is stored as unread, whatever value msg_is_read
                // carried.
                messageDetailsMap.put("msg_is_read", "false");
                // Only "text" and "img" are handled; any other msg_type is neither stored nor
                // shown.
                if (msgType.equals("text")) {
                    messageDetailsMap.put("msg_text", msgText);
                    messageDetailsMap.put("msg_thumb_url", "");
                    messageStore.insertMessage(messageDetailsMap);
                    // Broadcast only when the chat screen is active and already showing this
                    // sender: active id "17", sender "17", active true gives a broadcast and no
                    // notification, while sender "23" falls through to the notification check.
                    String currentActiveMemberProfileId = MessageDetailActivity.getCurrentMemberProfileId();
                    if (currentActiveMemberProfileId != null && !currentActiveMemberProfileId.isEmpty() &&
                            currentActiveMemberProfileId.equals(memberProfileId) && isActiveVal) {
                        Intent pushNotification = new Intent("custom-message-local-broadcast");
                        pushNotification.putExtra("message", msgText);
                        pushNotification.putExtra("msgTimestampStr", msgTimestampStr);
                        pushNotification.putExtra("msg_type", msgType);
                        pushNotification.putExtra("mProfileId", mProfileId);
                        pushNotification.putExtra("memberProfileId", memberProfileId);
                        pushNotification.putExtra("time_hour_str", timeHourStr);
                        // The action string "custom-message-local-broadcast" is what a local
                        // receiver must register for to get these extras.
                        LocalBroadcastManager.getInstance(MessageDetailActivity.getAppContext()).sendBroadcast(pushNotification);
                        // Returning here keeps a notification from also appearing for a message
                        // already shown on screen.
                        return;
                    }
                    // Otherwise a notification is shown when the app is in the foreground or the
                    // chat screen is not active.
                    if (isAppRunningVal || !isActiveVal) {
                        // Tapping this notification opens ProfileActivity at the chat fragment
                        // with both profile ids, the sender name and image path.
                        Intent resultIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                        resultIntent.putExtra("which_fragment", "ChatFragment");
                        resultIntent.putExtra("mProfileId", mProfileId);
                        resultIntent.putExtra("memberProfileId", memberProfileId);
                        resultIntent.putExtra("ifFromNotification", true);
                        resultIntent.putExtra("senderName", senderName);
                        resultIntent.putExtra("memberProfileImagePath", memberProfileImagePath);
                        showNotification(getApplicationContext(), senderName, msgText, msgTimestampStr, resultIntent, memberProfileId);
                    }
                } else if (msgType.equals("img")) {
                    // This value is an object name, turned into a presigned URL for loading, while
                    // the name itself is what gets stored.
                    String imgFileName = jsonObject.getString("msg_thumbnail_url");
                    SpacesUploader spacesUploader = new SpacesUploader();
                    String imgUrl = spacesUploader.getPresignedUrl(imgFileName).toString();
                    String thumbnailFilePath = "";
                    // For images the stored msg_text is the empty string and the file name goes
                    // into msg_thumb_url instead.
                    messageDetailsMap.put("msg_text", thumbnailFilePath);
                    messageDetailsMap.put("msg_thumb_url", imgFileName);
                    // Starts a Glide bitmap load of the presigned URL; the returned future is not
                    // kept, so this method does not wait for the load.
                    Glide.with(context).asBitmap().load(imgUrl).submit(-1, -1);
                    messageStore.insertMessage(messageDetailsMap);
                    String currentActiveMemberProfileId = MessageDetailActivity.getCurrentMemberProfileId();
                    if (currentActiveMemberProfileId != null && !currentActiveMemberProfileId.isEmpty() &&
                            currentActiveMemberProfileId.equals(memberProfileId) && isActiveVal) {
                        Intent pushNotification = new Intent("custom-message-local-broadcast");
                        // The "message" extra carries the JSON msg_text, while imgFilePath carries
                        // the image file name.
                        pushNotification.putExtra("message", msgText);
                        pushNotification.putExtra("msgTimestampStr", msgTimestampStr);
                        pushNotification.putExtra("msg_type", msgType);
                        pushNotification.putExtra("mProfileId", mProfileId);
                        pushNotification.putExtra("memberProfileId", memberProfileId);
                        pushNotification.putExtra("time_hour_str", timeHourStr);
                        pushNotification.putExtra("imgFilePath", imgFileName);
                        LocalBroadcastManager.getInstance(MessageDetailActivity.getAppContext()).sendBroadcast(pushNotification);
                        return;
                    }
                    // Same delivery rule as the text branch: notify when the app is in the
                    // foreground or the chat screen is not active.
                    if (isAppRunningVal || !isActiveVal) {
                        // Unlike the text branch, this notification opens MessageDetailActivity,
                        // which reads the sender's name as memberFullName.
                        Intent resultIntent = new Intent(context, MessageDetailActivity.class);
                        resultIntent.putExtra("which_fragment", "ChatFragment");
                        resultIntent.putExtra("mProfileId", mProfileId);
                        resultIntent.putExtra("memberProfileId", memberProfileId);
                        resultIntent.putExtra("ifFromNotification", true);
                        resultIntent.putExtra("memberFullName", senderName);
                        resultIntent.putExtra("memberProfileImagePath", memberProfileImagePath);
                        // The notification body is the fixed word "Image" rather than the message
                        // text.
                        showNotification(context, senderName, "Image", msgTimestampStr, resultIntent, memberProfileId);
                    }
                }
            } else if (notificationType.equals("fb_notification")) {
                // All fields are read on the calling thread, so a missing key fails before the
                // insert thread is started.
                final HashMap<String, String> notificationData = new HashMap<>();
                final String sourceProfileId = jsonObject.getString("source_profile_id");
                final String description = jsonObject.getString("description");
                final String timestamp = jsonObject.getString("timestamp");
                final String type = jsonObject.getString("type");
                final String sourceProfileImageUrl = jsonObject.getString("source_profile_image_url");
                // The insert runs off the calling thread; its failures are logged inside the
                // thread and never reach the outer catch blocks.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notificationData.put("notification_timestamp", timestamp);
                            notificationData.put("notification_type", type);
                            notificationData.put("notification_readstatus", "unread");
                            notificationData.put("notification_description", description);
                            notificationData.put("notification_detail_url", "");
                            notificationData.put("notification_thumb_url", sourceProfileImageUrl);
                            notificationData.put("notification_source_id", sourceProfileId);
                            messageStore.insertNotification(notificationData);
                        } catch (Exception e){
                            Log.d("MyFcmListenerService", "Notification database insertion failedddd" + e.getMessage());
                        }
                    }
                });
                // The thread is not joined, so the system notification can appear before the
                // insert finishes.
                th.start();
                // Unlike chat messages, a system notification is shown only when the app is not
                // in the foreground.
                if (!isAppRunningVal) {
                    Intent resultIntent = new Intent(context, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    // The target screen is passed in a Bundle under "fragment", unlike the chat
                    // intents, which use the "which_fragment" extra.
                    bundle.putString("fragment", "notification");
                    resultIntent.putExtras(bundle);
                    // The title is the fixed text "FB Notification", and the source profile id
                    // takes the place of the member id.
                    showNotification(context, "FB Notification", description, timestamp, resultIntent, sourceProfileId);
                }
            }
        } catch (JSONException e) {
            // Both catch blocks log and swallow, so a bad push ends here without a retry.
            Log.e("MyFcmListenerService", "Push message json exception: " + e.getMessage());
        } catch (Exception ex) {
            Log.e("MyFcmListenerService", "Push message exception: " + ex.getMessage());
        }
    }

    /**
     * Forwards to NotificationHelper with the context moved to the fifth argument; each call
     * builds a new helper for the given context.
     */
    private void showNotification(Context context, String senderName, String msgText, String msgTimestampStr, Intent resultIntent, String memberProfileId) {
        notificationHelper = new NotificationHelper(context);
        notificationHelper.showNotification(senderName, msgText, msgTimestampStr, resultIntent, context, memberProfileId);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Must be set before handleNotificationData, which inserts into this store.
        messageStore = AppController.getInstance().getSyncManager();
        remoteMessage.getFrom();
        Map<String, String> notification = remoteMessage.getData();
        // Both flags are sampled once per message, so every decision below uses the same snapshot.
        boolean isActiveVal = MessageDetailActivity.isActive();
        boolean isAppRunningVal = isAppRunning(getApplicationContext(), getPackageName());
        // The "data" entry holds the JSON text that handleNotificationData parses.
        String pushNotificationData = notification.get("data");
        handleNotificationData(getApplicationContext(), isAppRunningVal, pushNotificationData.toString(), isActiveVal);
    }
}
