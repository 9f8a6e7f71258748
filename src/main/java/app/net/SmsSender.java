package app.net;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belnovan.fb.R;

/**
 * Sends a newly added relative the invite text (relative_invite_txt). With SEND_SMS granted the
 * message goes out through SmsManager; otherwise the messaging app opens with the text filled in.
 */
public class SmsSender {

    private static final String TAG = "SmsSender";

    private final Context context;

    public SmsSender(Context context) {
        this.context = context;
    }

    /** phone is the full number with its dial code, e.g. "+915551234567"; an empty one sends nothing. */
    public void sendSms(String phone) {
        if (context == null || phone == null || phone.trim().isEmpty()) {
            return;
        }
        String text = context.getString(R.string.relative_invite_txt);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(phone, null, text, null, null);
                return;
            } catch (RuntimeException e) {
                Log.e(TAG, "SMS to " + phone + " failed: " + e.getMessage());
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone)));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "no app to send the invite SMS: " + e.getMessage());
        }
    }
}
