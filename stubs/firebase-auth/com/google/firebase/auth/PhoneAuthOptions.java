/*
 * Stand-in for Firebase Auth phone sign-in, which no package registry serves. Not the real SDK:
 * it holds only the members that LoginActivity and RegisterActivity call. verifyPhoneNumber makes
 * a six-digit code for the phone, writes it to the log (tag "FirebaseAuthStandIn", where a test or
 * the start run reads it, as a phone would read the SMS) and hands onCodeSent a verification id;
 * signInWithCredential succeeds only with that code.
 */
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {
    final FirebaseAuth auth;
    String phoneNumber;
    long timeoutMillis;
    Activity activity;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    PhoneAuthProvider.ForceResendingToken forceResendingToken;

    private PhoneAuthOptions(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder(auth);
    }

    public static class Builder {
        private final PhoneAuthOptions options;

        Builder(FirebaseAuth auth) {
            options = new PhoneAuthOptions(auth);
        }

        public Builder setPhoneNumber(String phoneNumber) {
            options.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            options.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder setActivity(Activity activity) {
            options.activity = activity;
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            options.callbacks = callbacks;
            return this;
        }

        public Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken token) {
            options.forceResendingToken = token;
            return this;
        }

        public PhoneAuthOptions build() {
            return options;
        }
    }
}
