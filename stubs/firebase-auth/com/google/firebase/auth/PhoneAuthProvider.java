/*
 * Stand-in for Firebase Auth phone sign-in, which no package registry serves. Not the real SDK:
 * it holds only the members that LoginActivity and RegisterActivity call. verifyPhoneNumber makes
 * a six-digit code for the phone, writes it to the log (tag "FirebaseAuthStandIn", where a test or
 * the start run reads it, as a phone would read the SMS) and hands onCodeSent a verification id;
 * signInWithCredential succeeds only with that code.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.UUID;

public class PhoneAuthProvider {
    static final String TAG = "FirebaseAuthStandIn";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Makes a code for the phone and tells the callbacks that it was sent. */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        String phone = options.phoneNumber;
        if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The phone number is not valid: " + phone)));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        options.auth.pendingCodes.put(verificationId, code);
        Log.i(TAG, "Verification code for " + phone + ": " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null) {
            throw new IllegalArgumentException("verificationId is null");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }
}
