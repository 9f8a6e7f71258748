/*
 * Stand-in for Firebase Auth phone sign-in, which no package registry serves. Not the real SDK:
 * it holds only the members that LoginActivity and RegisterActivity call. verifyPhoneNumber makes
 * a six-digit code for the phone, writes it to the log (tag "FirebaseAuthStandIn", where a test or
 * the start run reads it, as a phone would read the SMS) and hands onCodeSent a verification id;
 * signInWithCredential succeeds only with that code.
 */
package com.google.firebase.auth;

/** A verification id with the code the user typed. */
public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
