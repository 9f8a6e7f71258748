/*
 * Hands the consent intent from an SMS Retriever broadcast to a listener: only when the action is
 * SMS_RETRIEVED_ACTION and the status is SUCCESS does the EXTRA_CONSENT_INTENT extra go to
 * consentListener. Other actions and statuses are ignored.
 */
package com.belnovan.fb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    public interface ConsentListener {
        void onConsentIntent(Intent consentIntent);
    }

    /**
     * Must be assigned before a successful broadcast arrives, since onReceive calls it directly.
     */
    public ConsentListener consentListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())){
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                //If the system successfully auto-detects an SMS
                Intent dialogIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                consentListener.onConsentIntent(dialogIntent);
            }
        }
    }

}
