/*
 * Registers a new account by verifying a phone number with Firebase phone authentication and then
 * posting the user's details to the server's register endpoint. The send button builds the full
 * number from the shown dial code and the typed number, creates the Firebase callbacks and starts
 * verification. onCodeSent stores the verification id and resend token that signInWithOtp and
 * resendOtp need later. A code, typed by hand or retrieved automatically, becomes a credential,
 * and a successful Firebase sign-in triggers registerUser. The server's reply is saved to the
 * local database and the session preferences, then ProfileActivity opens and this activity
 * finishes.
 */
package com.belnovan.fb.activities;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import config.ApiConstants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.net.CountryCodes;

import com.belnovan.fb.R;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.RegisterItem;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity
{
    /**
     * Dial code plus number, built by the send button handler. Sending, resending, masking and
     * registration all read it, so they depend on a prior send click.
     */
    private String fullPhoneNumber;
    private EditText phoneEditText, otpEditText, firstNameEditText, lastNameEditText;
    private TextView otpStatusText;
    private TextInputLayout otpInputLayout;
    private LinearLayout otpLayout, phoneLayout;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton;
    private Button sendOtpButton, resendOtpButton, verifyOtpButton, loginButton;
    private FirebaseAuth firebaseAuth;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks;
    /**
     * Set by onCodeSent. signInWithOtp pairs it with the typed code to build the credential.
     */
    private String verificationId;
    /**
     * Also set by onCodeSent. resendOtp passes it so Firebase treats the request as a resend for
     * the same number.
     */
    PhoneAuthProvider.ForceResendingToken resendToken;

    private FamilyDatabaseHelper sqLite;
    private LoginPreferences   sessionManager;

    /**
     * Non-cancelable progress dialog shared by the verification and registration steps. showDialog
     * and hideDialog check isShowing so that it is never shown or dismissed twice.
     */
    private ProgressDialog progressDialog;

    // Otp hint using google play services
    private int hintRequestCode = 22222;
    /**
     * Seconds counted up by the resend countdown. It starts at zero as an int field and is reset
     * to zero when a countdown finishes.
     */
    private int resendSeconds;

    /**
     * Must run before sendOtp or resendOtp, since both hand phoneAuthCallbacks to Firebase. The
     * send click rebuilds these callbacks each time it passes validation.
     */
    private void createPhoneAuthCallbacks( )
    {
        // initialize phone auth callbacks
        phoneAuthCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks()
        {
            @Override
            public void onCodeSent(String verificationIdValue,
                              PhoneAuthProvider.ForceResendingToken resendTokenValue)
            {
                verificationId = verificationIdValue;
                String maskedPhone = "";
                resendToken = resendTokenValue;

                // Mask the middle digits of the number
                for( int idx = 0; idx < fullPhoneNumber.length( ); idx++ )
                {
                    // Characters at indexes 5 through 9 become X and all others are copied. For
                    // example, "+11234567890" is shown as "+1123XXXXX90". A number of five
                    // characters or fewer has nothing masked.
                    if( idx >= 5 && idx <= 9 )
                    {
                        maskedPhone += "X";
                    }
                    else
                    {
                        maskedPhone += fullPhoneNumber.charAt( idx );
                    }
                }

                otpStatusText.setText( "    OTP has been sent successfully to " + maskedPhone + " Please enter the same OTP" );
                otpStatusText.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
                otpStatusText.setVisibility( View.VISIBLE );
                hideDialog( );
                Toast.makeText( RegisterActivity.this, "Code Sent", Toast.LENGTH_SHORT ).show( );
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential)
            {
                String code;
                String name, gender;

                // The code may be null; the check below then falls back to manual entry instead of
                // signing in.
                code = phoneAuthCredential.getSmsCode( );
                name = firstNameEditText.getText().toString().trim() + " " +
                        lastNameEditText.getText().toString().trim();

                int selectedId = genderGroup.getCheckedRadioButtonId( );
                selectedGenderButton = findViewById( selectedId );
                gender = selectedGenderButton.getText( ).toString( );
                // Automatic sign-in needs a code, non-empty first and last names, and a gender
                // label. validateNames also flags the first empty name field and focuses it.
                if( code != null && validateNames( ) && ! gender.isEmpty( ))
                {
                    // The code is written into the field because signInWithOtp reads it from
                    // there, not from this credential.
                    otpEditText.setText( code );
                    signInWithOtp( name, gender );
                    Toast.makeText( RegisterActivity.this, "Verification Complete", Toast.LENGTH_SHORT ).show( );
                }
                else
                {
                    // Otherwise the user is left to type the code, and the login button is offered
                    // as an alternative.
                    otpEditText.setVisibility( View.VISIBLE );
                    loginButton.setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e)
            {
                // A failure rolls the screen back to its pre-send state. The phone input and send
                // button return, while the OTP controls, resend button and login button are
                // hidden.
                hideDialog( );
                Toast.makeText( RegisterActivity.this, "Verification Failed", Toast.LENGTH_SHORT ).show( );

                phoneLayout.setVisibility( View.VISIBLE );
                sendOtpButton.setVisibility( View.VISIBLE );
                resendOtpButton.setVisibility( View.GONE );
                loginButton.setVisibility( View.GONE );
                otpInputLayout.setVisibility( View.GONE);
                otpEditText.setVisibility( View.GONE );
            }

        };
    }

    /**
     * The phone number serves as both username and email, and the OTP as both passwords, as
     * getParams builds them below. The request goes onto the app's shared Volley queue under the
     * tag "req_register". The progress dialog stays up until one of the listeners hides it.
     */
    private void registerUser( final String name, final String phone, final String otp, final String gender )
    {
        progressDialog.setMessage( "Registering ..." );
        showDialog( );

        StringRequest strReq = new StringRequest( Request.Method.POST,
                ApiConstants.REGISTER_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse( String response )
                    {
                        hideDialog( );
                        String fullname_out;
                        String profile_pic_url, cover_pic_url;
                        String cover_album_id, profile_album_id, posts_album_id, chats_album_id,
                                posts_library_id, chats_library_id;
                        try
                        {
                            // A reply with an "error" member whose text parses as an object has
                            // that object's message shown as a toast. A reply without such a
                            // member makes getString throw JSONException, which is how the success
                            // branch below is reached.
                            JSONObject jObj = new JSONObject( response );
                            JSONObject data = new JSONObject( jObj.getString( "error" ) );
                            String error_txt = data.getString( "message" );
                            Toast.makeText( RegisterActivity.this, error_txt, Toast.LENGTH_LONG ).show( );
                        }
                        catch( JSONException e )
                        {
                            try
                            {
                                // Success path: "data" is read as text and parsed again as an
                                // object, then each field is read. Any missing key throws
                                // JSONException and ends in the failure toast.
                                JSONObject jObj = new JSONObject( response );
                                String data = jObj.getString( "data" );
                                JSONObject result_data = new JSONObject( data );
                                //Json-data
                                String username = result_data.getString( "username" );
                                String email = result_data.getString( "email" );
                                // getString returns a JSON null as the text "null". An empty email
                                // or that text is therefore replaced by the "phone" value.
                                if( email == null || email.isEmpty( ) || email.equals( "null" ) )
                                {
                                    email = result_data.getString( "phone" );
                                }
                                final String user_id = result_data.getString( "user_id" );
                                final String profile_id_out = result_data.getString( "profile_id" );
                                fullname_out = result_data.getString( "profile_full_name" );
                                String api_key = result_data.getString( "api_key" );
                                String api_secret = result_data.getString( "api_secret" );
                                String date_create = result_data.getString( "date_created" );
                                profile_pic_url = result_data.getString( "profile_img_url" );
                                cover_pic_url = result_data.getString( "cover_img_url" );
                                cover_album_id = result_data.getString( "cover_album_id" );
                                profile_album_id = result_data.getString( "profile_album_id" );
                                posts_album_id = result_data.getString( "posts_album_id" );
                                chats_album_id = result_data.getString( "chats_album_id" );
                                posts_library_id = result_data.getString( "posts_library_id" );
                                chats_library_id = result_data.getString( "chats_library_id" );

                                // The insert receives the profile and cover album ids but not the
                                // posts and chats album or library ids. Those are kept only in the
                                // session preferences below.
                                sqLite.clearUsers( );
                                sqLite.insertUser( username, email, user_id, profile_id_out, api_key, api_secret,
                                        date_create, profile_pic_url, cover_pic_url, profile_album_id,
                                        cover_album_id, fullname_out );

                                // The typed name is stored first and then overwritten by the
                                // server's profile_full_name a few lines later, so the server
                                // value is the one that remains.
                                sessionManager.setLoginFullname( name );
                                sessionManager.setLoginGender( gender );
                                // With logged-in set, later launches of this activity redirect
                                // straight to ProfileActivity from onCreate.
                                sessionManager.setLoggedIn( true );
                                sessionManager.setLoginEmail( email );
                                sessionManager.setLoginFullname( fullname_out );
                                sessionManager.setLoginUsername( username );
                                sessionManager.setLoginProfileId( profile_id_out );
                                sessionManager.setLoginUserId( user_id );
                                sessionManager.setLoginApiKey( api_key );
                                sessionManager.setLoginApiSecret( api_secret );
                                sessionManager.setLoginImageProfileUrl( profile_pic_url );
                                sessionManager.setLoginImageCoverUrl( cover_pic_url );
                                sessionManager.setProfileAlbumId( profile_album_id );
                                sessionManager.setCoverAlbumId( cover_album_id );
                                sessionManager.setProfilePostsAlbumId( posts_album_id );
                                sessionManager.setProfileChatsAlbumId( chats_album_id );
                                sessionManager.setProfileChatsLibraryId( chats_library_id );
                                sessionManager.setProfilePostsLibraryId( posts_library_id );
                                // ProfileActivity is told which profile to open and which fragment
                                // to show. finish removes this screen so that Back does not return
                                // to registration.
                                Intent intent = new Intent( RegisterActivity.this, ProfileActivity.class );
                                intent.putExtra( "mProfileId", profile_id_out );
                                intent.putExtra("which_fragment", "familywall");

                                startActivity( intent );
                                finish( );
                            }
                            catch( JSONException e2 )
                            {
                                if( e2.getMessage( ) != null )
                                {
                                    Log.d( "RegisterActivityNew", e2.getMessage( ) );
                                }
                                Toast.makeText( RegisterActivity.this, "Registration failed, please try again", Toast.LENGTH_LONG ).show( );
                            }
                            catch( Exception e2 )
                            {
                                // Exceptions other than JSONException on the success path are only
                                // logged, with no toast. The progress dialog was already hidden at
                                // the start of onResponse.
                                if( e2.getMessage( ) != null )
                                    Log.d( "RegisterActivityNew", e2.getMessage( ) );
                            }
                        }
                        catch( Exception e1 )
                        {
                            // Reached only for exceptions other than JSONException raised while
                            // reading the error member, and these are likewise only logged.
                            if( e1.getMessage( ) != null )
                            {
                                Log.d( "RegisterActivityNew", e1.getMessage( ) );
                            }
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                // Network or server errors show Volley's message as a toast and close the progress
                // dialog.
                Log.e( "RegisterActivityNew", "Registration Error: " + error.getMessage( ) );
                Toast.makeText( RegisterActivity.this, error.getMessage( ), Toast.LENGTH_LONG ).show( );
                hideDialog( );
            }
        } )
        {
            @Override
            protected Map<String, String> getParams( )
            {
                // Volley calls this when it builds the POST body and sends these pairs
                // form-encoded.
                Map<String, String> params = new HashMap<>( );
                RegisterItem item = new RegisterItem( );
                item.setFullname( name );
                String genderCode;
                // Only the exact label "Male" maps to M. Any other radio label is sent as F.
                if( gender.equals( "Male" ) )
                {
                    genderCode = "M";
                }
                else
                {
                    genderCode = "F";
                }
                item.setGender( genderCode );
                item.setUsername( phone );
                item.setEmail( phone );
                item.setPassword1( otp );
                item.setPassword2( otp );
                // Terms acceptance is always sent as Y.
                item.setConfirm_toc( "Y" );
                params.put( "fullname", item.getFullname( ) );
                params.put( "email", item.getEmail( ) );
                params.put( "username", item.getUsername( ) );
                params.put( "password1", item.getPassword1( ) );
                params.put( "password2", item.getPassword2( ) );
                params.put( "gender", item.getGender( ) );
                params.put( "confirm_toc", item.getConfirm_toc( ) );
                return params;
            }
        };
        AppController.getInstance( ).addToRequestQueue(
                strReq, "req_register" );
    }

    private void focusAndShowKeyboard( View view )
    {
        // The soft input mode is changed only when the view actually took focus.
        if( view.requestFocus( ) )
        {
            getWindow( ).setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Only the phone hint picker's result is handled here. Other request codes go no further
        // than super.
        if( requestCode == hintRequestCode )
        {
            if( resultCode == RESULT_OK)
            {
                // The picked credential's id holds the phone number. formatPhoneNumber cuts it to
                // its last ten characters, or flags the field and returns an empty string.
                Credential cred = data.getParcelableExtra( Credential.EXTRA_KEY );

                String phoneNumber = formatPhoneNumber( cred.getId( ) );

                phoneEditText.setText( phoneNumber );
            }
        }
    }

    /**
     * Opens Google's phone number hint picker, and the choice returns through onActivityResult
     * under hintRequestCode. A failure to start the picker is only logged.
     */
    private void requestPhoneHint( )
    {
        HintRequest hintRequest = new HintRequest.Builder( )
                .setPhoneNumberIdentifierSupported( true )
                .build( );

        PendingIntent intent = Credentials.getClient( this ).getHintPickerIntent( hintRequest );
        try
        {
            startIntentSenderForResult( intent.getIntentSender( ), hintRequestCode, null, 0, 0, 0 );
        }
        catch( IntentSender.SendIntentException ex )
        {
            Log.d( "RegisterActivityNew", "" + ex.getMessage( ) );
        }
    }
    /**
     * Same request as sendOtp, plus the token stored by onCodeSent. Results arrive through the
     * same phoneAuthCallbacks.
     */
    private void resendOtp( )
    {
        PhoneAuthOptions auth = PhoneAuthOptions.newBuilder( firebaseAuth ).
                setPhoneNumber( fullPhoneNumber ).setTimeout( 120L, TimeUnit.SECONDS ).setActivity( this ).setCallbacks( phoneAuthCallbacks ).setForceResendingToken( resendToken ).build( );

        PhoneAuthProvider.verifyPhoneNumber( auth );
    }

    /**
     * Starts Firebase verification of fullPhoneNumber with a 120-second timeout, bound to this
     * activity. The outcome is reported through onCodeSent, onVerificationCompleted or
     * onVerificationFailed.
     */
    private void sendOtp( )
    {
        PhoneAuthOptions auth = PhoneAuthOptions.newBuilder( firebaseAuth ).
                setPhoneNumber( fullPhoneNumber ).setTimeout( 120L, TimeUnit.SECONDS ).setActivity( this ).setCallbacks( phoneAuthCallbacks ).build( );

        PhoneAuthProvider.verifyPhoneNumber( auth );
    }

    /**
     * Checks the first name, then the last name, and stops at the first empty one, so each call
     * flags and focuses at most one field.
     */
    private boolean validateNames( )
    {
        // get first name
        String s = firstNameEditText.getText( ).toString( ).trim( );
        if( s.isEmpty( ) )
        {
            // error, empty first name edit text
            firstNameEditText.setError( "Enter first name" );
            // giving a nice focus for edit text
            focusAndShowKeyboard( firstNameEditText );
            return false;
        }

        // get last name
        s = lastNameEditText.getText( ).toString( ).trim( );
        if( s.isEmpty( ) )
        {
            // error, empty last name edit text
            lastNameEditText.setError( "Enter last name" );
            // giving a nice focus for edit text
            focusAndShowKeyboard( lastNameEditText );
            return false;
        }

        // The input for both edit texts are good
        return true;
    }

    /**
     * Reads the code from otpEditText rather than from a parameter, so callers must put the code
     * there first. On Firebase success, the account is registered with that same code as its
     * password. An invalid code flags the OTP field. Failures with any other exception type match
     * neither branch.
     */
    private void signInWithOtp( String name, String gender )
    {
        final String otp;

        otp = otpEditText.getText( ).toString( ).trim( );

        // verificationId comes from onCodeSent.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential( verificationId, otp );
        firebaseAuth.signInWithCredential( credential).addOnCompleteListener( this, new OnCompleteListener<AuthResult>( )
        {
            @Override
            public void onComplete( Task<AuthResult> task)
            {
                if( task.isSuccessful( ) )
                {
                    registerUser( name, fullPhoneNumber, otp, gender );
                }
                else if( task.getException( ) instanceof FirebaseAuthInvalidCredentialsException )
                {
                    hideDialog( );
                    otpEditText.setError( "Enter correct otp..." );
                    otpEditText.requestFocus( );
                    Toast.makeText( RegisterActivity.this, "Please enter correct otp!", Toast.LENGTH_LONG ).show( );
                }
            }
        });
    }

    private void hideDialog( )
    {
        if( progressDialog.isShowing( ) )
            progressDialog.dismiss( );
    }

    private void showDialog( )
    {
        if( ! progressDialog.isShowing( ) )
            progressDialog.show( );
    }

    /**
     * Strips dashes, whitespace and parentheses, then keeps the last ten characters. For example,
     * "+1 (123) 456-7890" strips to "+11234567890", which has twelve characters and yields
     * "1234567890". Fewer than ten characters flags the phone field and returns an empty string,
     * which callers treat as invalid.
     */
    public String formatPhoneNumber( String phoneNumber )
    {
        phoneNumber  = phoneNumber.replaceAll( "[-\\s()]", "" );
        if( phoneNumber.length() >= 10 )
        {
            phoneNumber  = phoneNumber.substring( phoneNumber.length( ) - 10 );
        }
        else
        {
            phoneEditText.setError( "Enter valid phone number..." );
            phoneEditText.requestFocus();
            return "";
        }
        return phoneNumber;
    }
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        //set the layout you made
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_register );

        AppController.getInstance().trackScreen( "Register Activity" );

        //Initialize progress dialog
        progressDialog = new ProgressDialog( this );
        // Because it is not cancelable, the user cannot dismiss it while a request runs; only
        // hideDialog closes it.
        progressDialog.setCancelable( false );

        //Initialize SQLite database handler
        sqLite = AppController.getInstance( ).getSyncManager( );

        //Initialize session manager
        sessionManager = AppController.getInstance( ).getSessionManager( );

        //Find the view by their ids
        otpStatusText = findViewById( R.id.otp_status_text_view );
        phoneLayout = findViewById( R.id.phone_edit_text_layout );

        LinearLayout mobileCodeLayout;
        TextView mobileCodeText;

        mobileCodeLayout = findViewById( R.id.mobile_code_layout );
        mobileCodeText = findViewById( R.id.mobile_code_text );
        phoneEditText = findViewById( R.id.phone_edit_text );
        firstNameEditText = findViewById( R.id.first_name_edit_text );
        lastNameEditText = findViewById( R.id.last_name_edit_text );

        otpLayout = findViewById( R.id.otp_edit_text_layout );
        otpInputLayout = findViewById( R.id.text_input_layout_otp );
        otpEditText = findViewById( R.id.otp_edit_text );
        genderGroup = findViewById( R.id.gender_radio_group );
        sendOtpButton = findViewById( R.id.send_otp_button );
        resendOtpButton = findViewById( R.id.resend_otp_button );
        verifyOtpButton = findViewById( R.id.verify_otp_button );
        loginButton = findViewById( R.id.login_button );

        // Setting up phone hint request
        phoneEditText.setOnFocusChangeListener( new View.OnFocusChangeListener( )
        {
            @Override
            public void onFocusChange( View view, boolean hasFocus )
            {
                if( hasFocus )
                {
                    requestPhoneHint( );
                }
            }
        } );

        // Displaying Mobile Codes
        ArrayList<String> codeList = CountryCodes.getCountryCodes( );
        // The text that extractDialCode returns for the entry at index 99 is shown before the user
        // picks any entry.
        final CountryCodes codes = new CountryCodes( );
        mobileCodeText.setText( codes.extractDialCode( codeList.get( 99 ) ) );

        // Tapping the code area lists every entry. Choosing one replaces the shown code, which the
        // send handler puts in front of the number.
        mobileCodeLayout.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick( View view )
            {
                AlertDialog.Builder builder = new AlertDialog.Builder( RegisterActivity.this );
                builder.setTitle( "Choose mobile code" );
                builder.setAdapter( new ArrayAdapter<>( RegisterActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, codeList ), new DialogInterface.OnClickListener( )
                {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                        mobileCodeText.setText( codes.extractDialCode( codeList.get( i ) ) );
                    }
                } );
                AlertDialog dialog = builder.create( );
                dialog.show( );
            }
        } );
        // Session manager
        if( sessionManager.isLoggedIn( ) )
        {
            // Launch Profile activity
            Intent intent = new Intent( RegisterActivity.this, ProfileActivity.class );
            // An already logged-in user is sent to ProfileActivity. No return follows, so the rest
            // of onCreate still sets up its listeners before the activity closes.
            startActivity( intent );
            finish( );
        }

        loginButton.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick( View v )
            {
                // Launch Login screen
                Intent i = new Intent( RegisterActivity.this, LoginActivity.class );
                startActivity( i );
                finish( );
            }
        } );


        // Verification starts only when formatPhoneNumber accepted the typed number.
        sendOtpButton.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick( View view )
            {
                String code;

                code = mobileCodeText.getText( ).toString().trim();
                String phone = formatPhoneNumber( phoneEditText.getText( ).toString( ).trim( ) );
                if( ! phone.isEmpty( ) )
                {
                    // A result starting with + is used as it is. Otherwise the shown dial code
                    // text is put in front of the ten characters.
                    if( phone.charAt( 0 ) == '+' )
                    {
                        fullPhoneNumber = phone;
                    }
                    else
                    {
                        fullPhoneNumber = code + phone;
                    }
                    // The auth instance and callbacks are created here, so resending, verification
                    // callbacks and signInWithOtp all rely on this click having happened first.
                    firebaseAuth = FirebaseAuth.getInstance( );
                    createPhoneAuthCallbacks( );
                    sendOtp( );

                    phoneLayout.setVisibility( View.GONE );
                    sendOtpButton.setVisibility( View.GONE );

                    resendOtpButton.setVisibility( View.VISIBLE );
                    // Resend stays unclickable until the countdown below finishes.
                    resendOtpButton.setClickable( false );
                    // Ticks about once a second for 120 seconds while resendSeconds counts up,
                    // shown as minutes and seconds. A value of 45 gives "0:45" and 75 gives
                    // "1:15". Seconds are not zero-padded, so 5 shows as "0:5".
                    new CountDownTimer( 120000, 1000 )
                    {
                        public void onTick( long millisUntilFinished )
                        {
                            int seconds;

                            if( resendSeconds < 60 )
                            {
                                resendOtpButton.setText( "Resend OTP... 0:" + String.valueOf( resendSeconds ) );
                            }
                            else
                            {
                                seconds = resendSeconds - 60;
                                resendOtpButton.setText( "Resend OTP... 1:" + String.valueOf( seconds ) );
                            }
                            resendSeconds++;
                        }

                        public void onFinish( )
                        {
                            // Resetting to zero makes the next countdown label start again from
                            // 0:0.
                            resendSeconds = 0;
                            resendOtpButton.setClickable( true );
                            resendOtpButton.setText( " Resend OTP " );
                            resendOtpButton.setTextColor( Color.BLUE );
                        }
                    }.start( );


                    // The OTP entry and verify button appear at once, before Firebase reports that
                    // the code was sent.
                    otpLayout.setVisibility( View.VISIBLE );
                    verifyOtpButton.setVisibility( View.VISIBLE );
                    otpInputLayout.setVisibility( View.VISIBLE );
                    otpEditText.setVisibility( View.VISIBLE );
                }
            }
        } );

        //Verify OTP button
        verifyOtpButton.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick( View view )
            {
                String name, otp, gender;

                // get first name
                name = firstNameEditText.getText( ).toString( ).trim( );
                name += " ";
                name += lastNameEditText.getText( ).toString( ).trim( );

                otp = otpEditText.getText( ).toString( ).trim( );

                int selectedId = genderGroup.getCheckedRadioButtonId( );
                // find the radio button by returned id
                selectedGenderButton = findViewById( selectedId );
                gender = selectedGenderButton.getText( ).toString( );

                // Names are checked after the gender label is read. An empty name stops here with
                // that field flagged.
                if( ! validateNames( ) )
                    return;

                // The code must be exactly six characters. Anything else asks for the OTP without
                // contacting Firebase.
                if( otp.length( ) != 6 )
                {
                    otpEditText.setError( "Enter otp..." );
                    otpEditText.requestFocus( );

                    Toast.makeText( RegisterActivity.this, "Please enter your otp!", Toast.LENGTH_LONG ).show( );
                }
                else if( ! fullPhoneNumber.isEmpty( ))
                {
                    // Sign-in goes ahead only when a send click has built a non-empty full number.
                    signInWithOtp( name, gender );
                }
                else
                {
                    Toast.makeText( RegisterActivity.this, "Please enter your details!", Toast.LENGTH_LONG ).show( );
                }
            }
        } );

        //Resend OTP button
        resendOtpButton.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick( View view )
            {
                // Both buttons are hidden while the resend runs. onVerificationFailed brings the
                // send button back if verification fails.
                resendOtpButton.setVisibility( View.INVISIBLE );
                sendOtpButton.setVisibility( View.INVISIBLE );
                resendOtp( );
            }
        } );
    }
}
