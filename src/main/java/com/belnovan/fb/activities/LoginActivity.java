/*
 * Signs a user in by phone number. The number is built from a country dial code plus the last ten
 * digits typed, Firebase phone auth sends an SMS code, and once Firebase accepts that code the
 * number and code are posted to the app's login endpoint. A successful server reply is copied into
 * the local user store and login preferences before the app switches to ProfileActivity. Fields
 * are filled in a fixed order: the send button sets phoneNumber, firebaseAuth and
 * verificationCallbacks, onCodeSent then sets verificationId and resendToken, and signInWithOtp
 * and resendOtp read them afterwards. A Facebook login button and the phone-number hint picker
 * return their results through onActivityResult.
 */
package com.belnovan.fb.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import config.ApiConstants;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belnovan.fb.R;
import com.belnovan.fb.app.AppController;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

import app.net.CountryCodes;

/**
 * One layout holds three stages: phone entry, OTP entry with a resend timer, and a blocking
 * progress dialog while Firebase or the server works. Visibility toggles move between the stages.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText otpInput;
    private Button verifyOtpButton;
    /**
     * Set in onCodeSent and handed to resendOtp so Firebase can resend to the same number; null
     * until the first code has been sent.
     */
    PhoneAuthProvider.ForceResendingToken resendToken;
    private EditText phoneInput;
    private Button sendOtpButton;
    private Button resendOtpButton;
    private ProgressDialog progressDialog;
    private LoginPreferences userPrefs;
    private FamilyDatabaseHelper profileStore;
    /**
     * Full number including the dial code, built by the send button. It is used for the Firebase
     * request, for the masked confirmation text and as the server username.
     */
    private String phoneNumber;
    private LinearLayout phoneLayout;
    private TextInputLayout mobileInputLayout;
    private TextView messageText;

    /**
     * Id from onCodeSent that signInWithOtp pairs with the typed code to build the credential.
     */
    private String verificationId;
    private FirebaseAuth firebaseAuth;
    /**
     * Rebuilt on every send click, so each verification request gets a fresh callback object bound
     * to this activity.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private LoginButton facebookLoginButton;

    //facebook
    CallbackManager callbackManager;


    /**
     * Posts the verified phone number as username and the OTP as password. The reply is told apart
     * by whether an "error" member parses, not by HTTP status.
     */
    private void login(final String username, final String password) {

        progressDialog.setMessage("Logging in ...");
        showDialog();

        StringRequest request;
        request = new StringRequest(Request.Method.POST, ApiConstants.LOGIN_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Success is detected by this line failing. A reply without an "error" key, or
                    // whose value is not itself a JSON object, throws JSONException and falls into
                    // the catch below, which treats the reply as a login.
                    JSONObject error = new JSONObject(jObj.getString("error"));
                    error.getString("message");
                    Toast.makeText(LoginActivity.this, "Incorrect Mobile Number or OTP", Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    // An empty string only adds this toast. The parse below then throws, and the
                    // inner handler shows its own message.
                    if (response == null || response.equals("")) {
                        Toast.makeText(LoginActivity.this, "Empty server response", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        JSONObject responseJson;

                        responseJson = new JSONObject(response);
                        // The user record is nested as a JSON string under "data", so it is parsed
                        // a second time. Any missing key from here on aborts with the failure
                        // toast before anything is stored, because every read happens before the
                        // first write.
                        String dataString = responseJson.getString("data");

                        JSONObject dataJson = new JSONObject(dataString);

                        String username = dataJson.getString("username");
                        String email = dataJson.getString("email");

                        // Fall back to the phone number when no email is set
                        String emailPhone = email;
                        // getString turns a JSON null into the text "null", hence the string
                        // comparison. For example, {"email":null,"phone":"+4412..."} stores the
                        // phone as the login identifier.
                        if(email == null || email.isEmpty() || email.equals("null")) {
                            emailPhone = dataJson.getString("phone");
                        }

                        String user_id = dataJson.getString("user_id");
                        String profile_id = dataJson.getString("profile_id");
                        String profile_full_name = dataJson.getString("profile_full_name");
                        String api_key = dataJson.getString("api_key");
                        String api_secret = dataJson.getString("api_secret");

                        String date_created = dataJson.getString("date_created");
                        String profile_img_url = dataJson.getString("profile_img_url");
                        String cover_img_url = dataJson.getString("cover_img_url");

                        String cover_album_id = dataJson.getString("cover_album_id");
                        String profile_album_id = dataJson.getString("profile_album_id");
                        String posts_album_id = dataJson.getString("posts_album_id");
                        String chats_album_id = dataJson.getString("chats_album_id");
                        String posts_library_id = dataJson.getString("posts_library_id");
                        String chats_library_id = dataJson.getString("chats_library_id");

                        // Inserting row in user table
                        profileStore.clearUsers();
                        // The posts and chats album and library ids are not part of this row; they
                        // are kept only in the preferences below.
                        profileStore.insertUser(username, emailPhone, user_id, profile_id, api_key, api_secret, date_created, profile_img_url, cover_img_url, profile_album_id, cover_album_id, profile_full_name);
                        // This flag is what onCreate checks to skip the login screen on a later
                        // launch.
                        userPrefs.setLoggedIn(true);
                        userPrefs.setLoginEmail(emailPhone);
                        if (username != null) {
                            userPrefs.setLoginUsername(username);
                        }

                        userPrefs.setLoginProfileId(profile_id);
                        userPrefs.setLoginFullname(profile_full_name);
                        userPrefs.setLoginUserId(user_id);
                        userPrefs.setLoginApiKey(api_key);
                        userPrefs.setLoginApiSecret(api_secret);
                        userPrefs.setLoginImageProfileUrl(profile_img_url);
                        userPrefs.setLoginImageCoverUrl(cover_img_url);
                        userPrefs.setProfileAlbumId(profile_album_id);
                        userPrefs.setCoverAlbumId(cover_album_id);
                        userPrefs.setProfilePostsAlbumId(posts_album_id);
                        userPrefs.setProfileChatsAlbumId(chats_album_id);
                        userPrefs.setProfilePostsLibraryId(posts_library_id);
                        userPrefs.setProfileChatsLibraryId(chats_library_id);

                        // The extras name the profile to open and the fragment to show. finish()
                        // removes the login screen from the back stack.
                        Intent intent = new Intent(LoginActivity.this, ProfileActivity.class);
                        intent.putExtra("mProfileId", profile_id);
                        intent.putExtra("which_fragment", "familywall");
                        startActivity(intent);
                        finish();

                    } catch (JSONException je) {
                        // Reached when the reply has no "error" object and also lacks the expected
                        // "data" fields, so the user sees a generic failure.
                        if (je.getMessage() != null) Log.d("LoginActivity", je.getMessage());
                        Toast.makeText(LoginActivity.this, "Login failed, please try again", Toast.LENGTH_LONG).show();
                    } catch(Exception e1) {
                        if (e1.getMessage() != null) Log.d("LoginActivity", e1.getMessage());
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) Log.d("LoginActivity", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures land here. The dialog is closed because the progress
                // dialog cannot be cancelled by the user.
                Log.e("LoginActivity", "Login Error: " + error.getMessage());
                Toast.makeText(LoginActivity.this,  error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                // The server receives the phone number and OTP under the generic username and
                // password keys.
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };

        // Queued under the "req_login" tag in the app-wide Volley queue; Volley delivers the
        // listeners above on the main thread.
        AppController.getInstance().addToRequestQueue(request, "req_login");
    }

    /**
     * Wires all views and listeners; nothing is sent until the user taps the send button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Obtain the shared Tracker instance.
        AppController application = AppController.getInstance();
        application.trackScreen("Login Activity");
        phoneLayout = findViewById(R.id.phone_layout);
        mobileInputLayout = findViewById(R.id.mobile_input_layout);
        messageText = findViewById(R.id.message_text);
        phoneInput = findViewById(R.id.phone_input);
        otpInput = findViewById(R.id.otp_input);
        verifyOtpButton = findViewById(R.id.verify_otp_button);
        Button registerButton = findViewById(R.id.register_button);
        sendOtpButton = findViewById(R.id.send_otp_button);
        resendOtpButton = findViewById(R.id.resend_otp_button);

        LinearLayout mobileCodeLayout = findViewById(R.id.mobile_code_layout);
        final TextView mobileCode = findViewById(R.id.mobile_country_dail_code);

        ArrayList<String> codes= CountryCodes.getCountryCodes();
        final CountryCodes countryCodes = new CountryCodes();

        // The dial code shown by default comes from entry 99 of the list. The click listener on
        // the code layout receives the same TextView so a different code can be chosen.
        mobileCode.setText(countryCodes.extractDialCode(codes.get(99)));

        mobileCodeLayout.setOnClickListener(new MobileCodeClickListener(this, codes, mobileCode, countryCodes));
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so every path that shows it has to reach hideDialog.
        progressDialog.setCancelable(false);
        profileStore = AppController.getInstance().getSyncManager();
        userPrefs = AppController.getInstance().getSessionManager();
        // Already signed-in users go straight to the profile. finish() does not return from
        // onCreate, so the listeners below are still set up on the closing activity.
        if (userPrefs.isLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, ProfileActivity.class));
            finish();
        }

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the phone field gains focus the hint picker is launched again; its
                // choice arrives in onActivityResult.
                if (hasFocus) {
                    requestPhoneHint();
                }
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String selectedCode = mobileCode.getText().toString().trim();
                // extractPhoneNumber returns an empty string for fewer than ten characters, after
                // marking the field with an error, so the block below is skipped.
                String phone = extractPhoneNumber(phoneInput.getText().toString().trim());

                if (!phone.isEmpty()) {
                    // Only the last ten characters survive cleanup, so a leading '+' remains only
                    // when the cleaned text is exactly ten characters. Otherwise the selected code
                    // is prefixed: a code shown as "+44" and the input "07700900123" give
                    // "+447700900123".
                    if(phone.charAt(0) == '+') {
                        phoneNumber = phone;
                    } else {
                        phoneNumber = selectedCode + phone;
                    }
                    // sendOtp reads firebaseAuth and verificationCallbacks, so both must be
                    // assigned before it is called.
                    firebaseAuth = FirebaseAuth.getInstance();
                    createVerificationCallbacks();
                    sendOtp();
                    phoneLayout.setVisibility(View.GONE);

                    sendOtpButton.setVisibility(View.GONE);
                    resendOtpButton.setVisibility(View.VISIBLE);
                    // The resend button stays visible but unclickable until the timer below
                    // finishes.
                    resendOtpButton.setClickable(Boolean.FALSE);

                    /* Timer **/

                    CountDownTimer waitTimer;
                    // Runs 120 s at one tick per second, matching the 120 s timeout in sendOtp.
                    // resendCounter counts up from 0 and is formatted as minutes and seconds: 5
                    // shows "0:5" and 75 shows "1:15".
                    waitTimer = new CountDownTimer(120000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if(resendCounter < 60) {
                                resendOtpButton.setText("Resend OTP... " + "0:" + String.valueOf(resendCounter));
                            } else {
                                resendOtpButton.setText("Resend OTP... " + "1:" +
                                        String.valueOf((resendCounter - 60)));
                            }
                            resendCounter++;
                        }

                        public void onFinish() {
                            // Reset so the next countdown starts from zero again.
                            resendCounter = 0;
                            resendOtpButton.setClickable(Boolean.TRUE);
                            resendOtpButton.setText(" Resend OTP ");
                            resendOtpButton.setTextColor(Color.BLUE);

                        } };

                    waitTimer.start();

                    // The OTP field and verify button appear at once, before onCodeSent confirms
                    // delivery.
                    verifyOtpButton.setVisibility(View.VISIBLE);

                    mobileInputLayout.setVisibility(View.VISIBLE);
                    otpInput.setVisibility(View.VISIBLE);

                }
            }
        });
        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hidden after one use. It reappears only when the send button is used again, and
                // that button comes back only through onVerificationFailed.
                resendOtpButton.setVisibility(View.GONE);
                resendOtp();
            }
        });

        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String code = otpInput.getText().toString().trim();
                // Only a six-character code is submitted; anything else flags the field without
                // contacting Firebase.
                if (code.length() == 6) {
                    showDialog();
                    signInWithOtp();
                } else {
                    otpInput.setError("Enter otp...");
                    otpInput.requestFocus();
                    Toast.makeText(LoginActivity.this, "Please enter your otp!", Toast.LENGTH_LONG).show();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(i);
                finish();
            }
        });

        //facebook login button
        facebookLoginButton = findViewById(R.id.login_button);
        // Only the email permission is requested. The login result is routed through
        // callbackManager, which therefore has to receive onActivityResult.
        facebookLoginButton.setReadPermissions(Arrays.asList("email"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("LoginActivity", "SSSSSSSSSSSSSfacebook:onSuccess:" + loginResult);
                // Only success goes further; cancel and error are just logged.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d("LoginActivity", "SSSSSSSSSSSSfacebook:onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("LoginActivity", "SSSSSSSSSSSSSSSSSSSSS facebook:onError", exception);
            }
        });
    }

    /**
     * Strips hyphens, whitespace and parentheses and keeps the last ten characters. For example,
     * "+1 (555) 123-4567" becomes "+15551234567" and then "5551234567". Shorter input flags
     * phoneInput and yields an empty string, and this also applies to hint results.
     */
    private String extractPhoneNumber(String phone) {
        String cleanNumber = phone.replaceAll("[-\\s()]", "");

        if(cleanNumber.length() >= 10 ) {
            cleanNumber = cleanNumber.substring(cleanNumber.length() - 10);
        } else {
            phoneInput.setError("Enter valid phone number...");
            phoneInput.requestFocus();
            return "";
        }

        return cleanNumber;
    }
    /**
     * Seconds elapsed in the resend countdown, advanced by onTick and zeroed by onFinish.
     */
    public int resendCounter;
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("LoginActivity", "SSSSSSSSSSSSS handleFacebookAccessToken:" + token);
        // Builds a Graph "me" request for the token with a callback that only logs the response;
        // no account data from it is used for sign-in here.
        GraphRequest.newMeRequest(
                token,
                (object, response) -> logFacebookResponse(object, response));
    }


    /**
     * Callbacks for a verification request. sendOtp and resendOtp both pass this object, so the
     * same handlers serve the first code and any resend.
     */
    private void createVerificationCallbacks() {
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Automatic verification may supply the SMS code. It is written into otpInput
                // because signInWithOtp reads the code from that field, not from the credential.
                String code = phoneAuthCredential.getSmsCode();

                if (code != null) {
                    otpInput.setText(code);
                    signInWithOtp();
                    Toast.makeText(LoginActivity.this, "Verification Complete", Toast.LENGTH_SHORT).show();
                } else {
                    // Without a code, the manual entry controls are shown instead.
                    otpInput.setVisibility(View.VISIBLE);

                    verifyOtpButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Restores the phone-entry stage, undoing the visibility changes made by the send
                // button.
                hideDialog();
                Toast.makeText(LoginActivity.this, "Verification Failed", Toast.LENGTH_SHORT).show();
                phoneLayout.setVisibility(View.VISIBLE);

                sendOtpButton.setVisibility(View.VISIBLE);
                resendOtpButton.setVisibility(View.GONE);

                verifyOtpButton.setVisibility(View.GONE);

                mobileInputLayout.setVisibility(View.GONE);
                otpInput.setVisibility(View.GONE);
            }

            @Override
            public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // The verify button can only produce a valid credential after this id is set.
                verificationId = id;
                resendToken = forceResendingToken;
                // Mask characters 5 to 9 of the number shown to the user
                String secureNumber = "";
                // Characters at indices 5 to 9 are replaced, so "+441234567890" is shown as
                // "+4412XXXXX890". A number of five characters or fewer is shown unmasked.
                for(int i=0;i<phoneNumber.length();i++) {
                    if(i>=5 && i<=9) {
                        secureNumber = secureNumber + 'X';
                    } else {
                        secureNumber = secureNumber + phoneNumber.charAt(i);
                    }

                }
                messageText.setText("    OTP has been sent successfully to " + secureNumber
                        + " Please enter the same OTP");
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                messageText.setVisibility(View.VISIBLE);
                hideDialog();
                Toast.makeText(LoginActivity.this, "Code Sent", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Static, so it holds no activity reference; the object argument is not used.
     */
    private static void logFacebookResponse(JSONObject object, GraphResponse response) {
        Log.d("LoginActivity", "SSSSSSSSSSSSSSS response" + response.toString());
    }
    /**
     * Asks Google Play services for a phone-number hint picker and starts it for a result under
     * PHONE_NUMBER_HINT_REQUEST_CODE; a failed launch is only logged.
     */
    private void requestPhoneHint () {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
        IntentSender sender = intent.getIntentSender();
        try {
            startIntentSenderForResult(sender, PHONE_NUMBER_HINT_REQUEST_CODE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.d("LoginActivity", "" + e.getMessage());
        }
    }

    /**
     * Resends to the same phoneNumber with the token from onCodeSent and a 60 s timeout. It
     * depends on the fields set by the first send, which is why the resend button only appears
     * after a send.
     */
    private void resendOtp() {
        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(firebaseAuth)
                        .setPhoneNumber(phoneNumber)
                        .setTimeout(60L, TimeUnit.SECONDS)
                        .setActivity(this)
                        .setCallbacks(verificationCallbacks)
                        .setForceResendingToken(resendToken)
                        .build()
        );
    }
    /**
     * Starts verification with a 120 s timeout; results arrive through verificationCallbacks.
     */
    private void sendOtp() {
        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(firebaseAuth)
                        .setPhoneNumber(phoneNumber)
                        .setTimeout(120L, TimeUnit.SECONDS)
                        .setActivity(this)
                        .setCallbacks(verificationCallbacks)
                        .build()
        );
    }

    /**
     * Pairs verificationId from onCodeSent with the typed code. Firebase sign-in must succeed
     * before the app's own login request is made, and each failure branch closes the dialog the
     * verify button opened.
     */
    private void signInWithOtp() {
        final String code = otpInput.getText().toString().trim();

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            login(phoneNumber, code);
                        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            hideDialog();
                            otpInput.setError("Enter correct otp...");
                            otpInput.requestFocus();
                            Toast.makeText(LoginActivity.this, "Please enter correct otp!", Toast.LENGTH_LONG).show();

                        } else {
                            hideDialog();
                            Toast.makeText(LoginActivity.this, "Verification Failed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * The isShowing check makes repeated calls harmless, since several callbacks may try to close
     * the dialog for one request.
     */
    private void hideDialog () {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The check avoids a second show when login opens the dialog the verify button already showed.
     */
    private void showDialog () {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Tags the hint picker result so onActivityResult can tell it apart from Facebook results.
     */
    private static final int PHONE_NUMBER_HINT_REQUEST_CODE = 22222;
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the Facebook callback manager first, including the hint picker's.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHONE_NUMBER_HINT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the credential's id holds the chosen number. It is cut to ten
                // characters like typed input, so its country prefix is dropped and the dial code
                // selector supplies one instead.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                String number = extractPhoneNumber(credential.getId());
                phoneInput.setText(number);
            }
        } else if (resultCode == RESULT_OK) {
            // Other successful results are only logged.
            Log.d("LoginActivity", "SSSSSSSSSSSSSSS " + data);
        }
    }
}
