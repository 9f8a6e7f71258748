/*
 * Stand-in for Firebase Auth phone sign-in, which no package registry serves. Not the real SDK:
 * it holds only the members that LoginActivity and RegisterActivity call. verifyPhoneNumber makes
 * a six-digit code for the phone, writes it to the log (tag "FirebaseAuthStandIn", where a test or
 * the start run reads it, as a phone would read the SMS) and hands onCodeSent a verification id;
 * signInWithCredential succeeds only with that code.
 */
package com.google.firebase.auth;

/** A sign-in with a wrong or unknown code. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
