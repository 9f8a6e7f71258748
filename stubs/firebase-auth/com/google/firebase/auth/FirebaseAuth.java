/*
 * Stand-in for Firebase Auth phone sign-in, which no package registry serves. Not the real SDK:
 * it holds only the members that LoginActivity and RegisterActivity call. verifyPhoneNumber makes
 * a six-digit code for the phone, writes it to the log (tag "FirebaseAuthStandIn", where a test or
 * the start run reads it, as a phone would read the SMS) and hands onCodeSent a verification id;
 * signInWithCredential succeeds only with that code.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // verification id -> the code made for it
    final Map<String, String> pendingCodes = new ConcurrentHashMap<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Succeeds when the credential carries the code made for its verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String expected = pendingCodes.get(credential.verificationId);
        if (expected == null || !expected.equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The verification code is not valid."));
        }
        pendingCodes.remove(credential.verificationId);
        return Tasks.forResult(new AuthResult() { });
    }
}
