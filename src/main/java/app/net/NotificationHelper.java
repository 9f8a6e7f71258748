package app.net;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belnovan.fb.app.AppController;

/**
 * Shows the system notification of a push message, which opens resultIntent when tapped. A chat
 * message (an intent naming memberProfileId) also marks its sender as unread in
 * AppController.idList, which the chat list shows as a badge.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "fb_messages";

    private final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * timeStr is the message time in seconds since the epoch. One notification is kept per
     * memberProfileId: a newer message of the same sender replaces it.
     */
    public void showNotification(String title, String text, String timeStr, Intent resultIntent,
                                 Context context, String memberProfileId) {
        if (resultIntent.hasExtra("memberProfileId")) {
            Integer sender = Integer.valueOf(memberProfileId);
            if (!AppController.idList.contains(sender)) {
                AppController.idList.add(sender);
            }
        }
        int id = memberProfileId.hashCode();
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(Long.parseLong(timeStr) * 1000L)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }
}
