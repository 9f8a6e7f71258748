/*
 * Builds the form for adding a relative to a family profile, checks it, signs it and posts it to
 * the server, then saves the new person locally and returns to the home screen. onCreateView wires
 * up the views, the spinners, the date picker, the country suggestions and the optional phone
 * field, and works out which profile is being extended. The submit listener checks the form, fills
 * an AddRelativePerson, signs its URL-encoded form with the session's API secret and passes it to
 * sendAddRelativeRequest. That method's response listener shows the server's error or success. On
 * success it also sends an SMS to the entered contact and inserts the person into
 * FamilyDatabaseHelper, and after each such response it swaps this fragment for HomeFragment. The
 * fields year, month and day are shared by the date dialog, its listener and updateDateText.
 */
package com.belnovan.fb.activities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.StringRequest;

import config.ApiConstants;

import com.bumptech.glide.Glide;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.AddRelativePerson;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

import app.net.CountryCodes;
import app.net.RequestUtil;
import app.net.SmsSender;
import app.net.SpacesUploader;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Created through newInstance so the profile id lives in the arguments bundle; the empty public
 * constructor is the one the framework uses when it recreates the fragment.
 */
public class AddRelativeFragment extends BackHandledFragment {

    private static final String TAG = "AddRelative Fragment";

    /**
     * Profile that receives the relative. It is read from the arguments, and onCreateView replaces
     * it with the logged-in profile id when it is absent. It is sent as relative_profile_id and
     * used to reopen HomeFragment after a response.
     */
    private String profileId;

    /**
     * Built in onCreate. Index 0 is a hint that the adapter disables and grays out. The chosen
     * entry's own text is sent as relation_name, so the array order only fixes spinner positions.
     */
    private String[] relationships;

    private ProgressDialog progressDialog;

    private Button submitButton;

    private Spinner relationshipSpinner;
    private Spinner addressTypeSpinner;
    private ArrayAdapter<String> addressTypeAdapter;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText middleNameEdit;
    private EditText cityEdit;
    private EditText countryEdit;
    private Spinner genderSpinner;
    private Spinner marriedSpinner;
    private Spinner aliveSpinner;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextView birthDateLabel;
    private ArrayAdapter<String> countryAdapter;
    private CheckBox otherPhoneCheckBox;
    private EditText otherPhoneEditText;
    private TextInputLayout otherPhoneLayout;
    private LinearLayout otherPhoneContainer;
    /**
     * Same view as countryEdit, since both come from R.id.country. This reference gets the
     * suggestion adapter, and countryEdit is the one read on submit.
     */
    private AutoCompleteTextView countryAutoComplete = null;

    private ArrayAdapter<String> relationshipAdapter;
    /**
     * The only id that createDialog turns into a dialog; any other id makes it return null.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * Date shown in the birth date label and used to seed the picker. month is zero-based like
     * Calendar.MONTH, so 0 means January; updateDateText adds one for display.
     */
    private int year;
    private int month;
    private int day;
    private Button dateButton;
    /**
     * Tracks whether the other-phone inputs are visible. Each checkbox click flips it, and submit
     * reads it to decide whether a phone number goes into the request.
     */
    private boolean otherPhoneShown = false;

    /**
     * Builds a new picker on every call, seeded from the shared fields. It therefore opens at the
     * last date chosen, or at today's date before any choice.
     */
    protected Dialog createDialog(int i) {
        switch (i) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        }
        return null;
    }


    /**
     * Local store taken from AppController in onCreateView. It supplies the displayed name and
     * image URL and receives the new person after a successful add.
     */
    private FamilyDatabaseHelper db;

    /**
     * Source of the logged-in profile id, name and image URL, and of the API key and secret used
     * to sign the request.
     */
    private LoginPreferences session;

    private TextView birthDateText;

    private TextView nameText;

    private RoundedImageView profileImageView;

    protected void showDialog(int id) {
        (createDialog(id)).show();
    }

    /**
     * Stores the id under "profile_id", the key that onCreate reads back.
     */
    public static AddRelativeFragment newInstance(String param1) {
        AddRelativeFragment fragment = new AddRelativeFragment();
        Bundle args = new Bundle();
        args.putString("profile_id", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public AddRelativeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, profileId stays null until onCreateView falls back to the logged-in
        // profile.
        if (getArguments() != null) {
            profileId = getArguments().getString("profile_id");
        }
        relationships = new String[]{"Select a relationship",
                                     "Biological Mother",
                                     "Biological Father",
                                     "Biological Son",
                                     "Biological Daughter",
                                     "Brother",
                                     "Sister",
                                     "Husband",
                                     "Wife",
                                     "Adoptive Father",
                                     "Adoptive Mother",
                                     "Adopted son",
                                     "Adopted Daughter",
                                     "Adopted Brother",
                                     "Adopted Sister",
                                     "Foster Father",
                                     "Foster Mother",
                                     "Foster Son",
                                     "Foster Daughter",
                                     "Foster Brother",
                                     "Foster Sister",
                                     "God Father",
                                     "God Mother",
                                     "God Son",
                                     "God Daughter",
                                     "God Brother",
                                     "God Sister",
        };

        // Report the screen name.
        AppController.getInstance().trackScreen("Add Relative");

    }


    /**
     * Posts the person as form parameters to ADD_RELATIVE_URL, with timestamp, key and signature
     * headers. The progress dialog stays up until the response or error listener runs. timeStamp
     * is the same value already stored in the person, so the header and the timestamp parameter
     * match.
     */
    private void sendAddRelativeRequest(final AddRelativePerson person, final String key, final String secret, final String timeStamp) {
        String tag_string_req = "req_add_relative";
        // progressDialog is created in onCreateView, so this method can only run after the view
        // has been built.
        progressDialog.setMessage("Adding ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                                  ApiConstants.ADD_RELATIVE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before parsing, so it closes whichever branch follows.
                dismissProgress();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // A body whose "error" field parses as a JSON object counts as a failure, and
                    // its message is shown. If the field is missing or is not an object, the
                    // JSONException sends handling to the status check below.
                    JSONObject errorJson = new JSONObject(responseJson.getString("error"));
                    String msg = errorJson.getString("message");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                } catch (JSONException e1) {
                    if (response != null) {
                        try {
                            // A body that is not JSON at all also lands here. This second parse
                            // then throws as well, and the catch below only logs it.
                            JSONObject responseJson = new JSONObject(response);
                            String status = responseJson.getString("status");
                            // The check ignores case, so "Success" or "SUCCESS" also takes this
                            // branch.
                            if (status.equalsIgnoreCase("success")) {

                                SmsSender smsSender = new SmsSender(getContext());
                                // The contact built on submit (dial code plus phone digits, or
                                // empty) is what goes to SmsSender.
                                smsSender.sendSms(person.getRelativeEmail());

                                Toast.makeText(getActivity(), "Relative added successfully", Toast.LENGTH_LONG).show();

                                // These defaults survive any missing key in "data", and the person
                                // is still inserted with them. For example, a data object without
                                // cover_thumbnail_url keeps the profile id and profile image URL
                                // but leaves the cover URL and both album ids empty.
                                String myProfileId = "";
                                String userProfileThumbnailUrl = "";
                                String userCoverThumbnailUrl = "";
                                String profileAlbumId = "";
                                String coverAlbumId = "";
                                try {
                                    JSONObject jsonData = new JSONObject(responseJson.getString("data"));
                                    myProfileId = jsonData.getString("profile_id");
                                    // The local row stores the presigned form of each image URL,
                                    // produced by resolveImageUrl, rather than the raw value from
                                    // the reply.
                                    userProfileThumbnailUrl = resolveImageUrl(jsonData.getString("profile_thumbnail_url"));
                                    userCoverThumbnailUrl = resolveImageUrl(jsonData.getString("cover_thumbnail_url"));
                                    profileAlbumId = jsonData.getString("profile_album_id");
                                    coverAlbumId = jsonData.getString("cover_album_id");
                                } catch (Exception ex) {
                                    Log.d(TAG, "Json parsing error " + ex.getMessage());
                                }
                                // The local keys differ from the request keys (date_of_birth
                                // against birth_date, email against relative_email). profileId
                                // here is the new relative's id taken from the reply, not the
                                // form's profile.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("profileId", myProfileId);
                                map.put("firstname", person.getFirstName());
                                map.put("middlename", person.getMiddleName());
                                map.put("lastname", person.getLastName());
                                map.put("address_type", person.getAddressType());
                                map.put("city", person.getCity());
                                map.put("state", person.getState());
                                map.put("country", person.getCountry());
                                map.put("gender", person.getGender());
                                map.put("is_married", person.getIsMarried());
                                map.put("is_alive", person.getIsAlive());
                                map.put("date_of_birth", person.getBirthDate());
                                map.put("email", person.getRelativeEmail());
                                map.put("profile_image_url", userProfileThumbnailUrl);
                                map.put("cover_image_url", userCoverThumbnailUrl);
                                map.put("profile_album_id", profileAlbumId);
                                map.put("cover_album_id", coverAlbumId);
                                map.put("last_modified_at", person.getTimestamp());
                                db.insertPerson(map);
                            }else{

                                // A parsed reply whose status is anything other than success shows
                                // only this toast; nothing is stored.
                                Toast.makeText(getActivity(), "Relative addition failed", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception ex){
                            Log.d(TAG, ""+ ex.getMessage());
                        }
                    }
                }

                // Runs after every response that reaches this listener, whether it reported an
                // error, a success or an unknown status. HomeFragment is added for profileId
                // without a back stack entry.
                try {
                    HomeFragment fragment = HomeFragment.newInstance(profileId);
                    String title = getString(R.string.title_home);
                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    Fragment tempFragment = fragmentManager
                            .findFragmentById(R.id.fragment_container);
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    // This fragment is removed only if it is the one in fragment_container;
                    // otherwise the home fragment is added on top of whatever is there.
                    if(tempFragment instanceof AddRelativeFragment) {
                        fragmentTransaction.remove(tempFragment);
                    }
                    fragmentTransaction.add(R.id.fragment_container, fragment);
                    fragmentTransaction
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    String st = e.getMessage();
                    Log.d(TAG,st);
                    Toast.makeText(getActivity(),
                            " Error Parsing Add relative response json response: -"+  st, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or HTTP error does not navigate away, so the user stays on the
                // filled form and can submit again.
                Log.e(TAG, "Add relative  Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        }) {
            // Volley form-encodes this map as the POST body. These are the same fields whose
            // URL-encoded form was signed on submit.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters of the new relative
                Map<String, String> params = new HashMap<String, String>();
                params.put("address_type", person.getAddressType());
                params.put("birth_first_name", person.getBirthFirstName());
                params.put("birth_last_name", person.getBirthLastName());
                params.put("first_name", person.getFirstName());
                params.put("middle_name", person.getMiddleName());
                params.put("last_name", person.getLastName());
                params.put("city", person.getCity());
                params.put("state", person.getState());
                params.put("country", person.getCountry());
                params.put("gender", person.getGender());
                params.put("is_married", person.getIsMarried());
                params.put("is_alive", person.getIsAlive());
                params.put("birth_date", person.getBirthDate());
                params.put("relative_profile_id", person.getRelativeProfileId());
                params.put("relation_name", person.getRelType());
                params.put("relative_email", person.getRelativeEmail());
                params.put("profile_id", person.getProfileId());
                params.put("method", person.getMethod());
                params.put("timestamp", person.getTimestamp());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("timestamp", timeStamp);
                headers.put("Accept", "application/json");
                headers.put("api-auth-id", key);
                // The signature was computed and stored on the person by the submit listener
                // before this request was built.
                headers.put("api-auth-signature", person.getRequestSignature());

                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    // Keeps the last ten digits of the number, or flags the field when it is too short.
    private String formatPhone(String emailPhone, EditText emailEdit) {
        // Hyphens, spaces and brackets are removed; a "+" still counts toward the length.
        // "1-555-123-4567" becomes "15551234567", and its last ten characters "5551234567" are
        // kept. "(555) 123 4567" keeps "5551234567".
        String phone = emailPhone.replaceAll("[-\\s()]", "");
        if(phone.length() >= 10){
            String newNum = phone.substring(phone.length()
                    - 10);
            return newNum ;
        }else{
            // For a short number the field is marked and focused and "" is returned. The caller
            // tells this apart from an empty field by checking the raw text again.
            emailEdit.setError("Enter valid phone number...");
            emailEdit.requestFocus();
        }
        return "";
    }

    /**
     * The lint check is suppressed because R.id.country, R.id.birthDateText and
     * R.id.otherPhoneContainer are each looked up twice into separate fields.
     */
    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.add_relative_fragment,
                container, false);

        // db and session must be set here, before the name lookup below and before any submit or
        // response uses them.
        db = AppController.getInstance().getSyncManager();
        session = AppController.getInstance().getSessionManager();

        // The database is asked even when profileId is null; the check below replaces that result
        // for the logged-in user.
        String displayName = db.getFullName(profileId);
        // For the logged-in user (also the fallback without a profile id) the session name
        // overrides the database name.
        if(profileId == null || profileId.equals(session.getLoginProfileId())){
            displayName = session.getLoginFullname();
        }

        countryAutoComplete = rootView.findViewById(R.id.country);

        birthDateText = rootView.findViewById(R.id.birthDateText);
        dateButton = rootView.findViewById(R.id.pickDate);

        profileImageView = rootView.findViewById(R.id.temp_profile_image);

        nameText = rootView.findViewById(R.id.temp_relative_name);
        // Shows whose family the relative is being added to.
        nameText.setText(displayName);

        relationshipSpinner = rootView.findViewById(R.id.relationship);
        submitButton = rootView.findViewById(R.id.submit);

        firstNameEdit = rootView.findViewById(R.id.first_name);
        lastNameEdit = rootView.findViewById(R.id.last_name);
        middleNameEdit = rootView.findViewById(R.id.middle_name);

        firstNameLayout = rootView.findViewById(R.id.firstNameLayout);
        lastNameLayout = rootView.findViewById(R.id.lastNameLayout);
        cityEdit = rootView.findViewById(R.id.city);
        countryEdit = rootView.findViewById(R.id.country);
        genderSpinner = rootView.findViewById(R.id.gender);
        addressTypeSpinner = rootView.findViewById(R.id.address_type);
        marriedSpinner = rootView.findViewById(R.id.is_married);
        aliveSpinner = rootView.findViewById(R.id.is_alive);
        // Same view as birthDateText, so submit reads exactly the yyyy-MM-dd text that
        // updateDateText writes.
        birthDateLabel = rootView.findViewById(R.id.birthDateText);
        otherPhoneCheckBox = rootView.findViewById(R.id.otherPhoneCheckBox);
        otherPhoneLayout = rootView.findViewById(R.id.otherEmailLayout);
        otherPhoneEditText = rootView.findViewById(R.id.otherEmail);

        otherPhoneContainer = rootView.findViewById(R.id.otherPhoneContainer);

        // Visibility is toggled from otherPhoneShown, not from the checkbox's checked state. The
        // two stay in step because every click flips both.
        otherPhoneCheckBox.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                if(!otherPhoneShown){
                    otherPhoneLayout.setVisibility(view.VISIBLE);
                    otherPhoneContainer.setVisibility(view.VISIBLE);
                    otherPhoneShown = true;
                }else{
                    otherPhoneLayout.setVisibility(view.GONE);
                    otherPhoneContainer.setVisibility(view.GONE);
                    otherPhoneShown = false;
                }
            }
        });

        // Keeps each available locale's display country once, in the device language.
        // Language-only locales give an empty name and are skipped, and several locales that share
        // a country add its name only once.
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.trim().length()>0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        // Creating adapter for spinner
        countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, countries);
        // A threshold of 1 shows suggestions as soon as the first character is typed.
        countryAutoComplete.setThreshold(1);
        countryAutoComplete.setAdapter(countryAdapter);

            // Spinner Drop down elements
        String genderArray[] = {
                "Gender",
                "Male",
                "Female",
        };

        // Position 0 is a disabled hint, so it cannot be picked from the dropdown. The spinner
        // still starts on it, which is the case validateGender rejects.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, genderArray) {

            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;
                } else {
                    return true;
                }


            }
        };

        genderSpinner.setAdapter(genderAdapter);

        // Spinner Drop down elements
        String aliveArray[] = {
                "Is Alive",
                "Yes",
                "No",
        };

        // No validator checks this spinner, so if it is left untouched the hint text "Is Alive" is
        // sent as is_alive.
        ArrayAdapter<String> aliveAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, aliveArray) {

            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;
                } else {
                    return true;
                }


            }
        };

        aliveSpinner.setAdapter(aliveAdapter);

        // Spinner Drop down elements
        String marriedArray[] = {
                "Is Married",
                "Yes",
                "No",
        };

        // Same as the alive spinner: if left untouched, the hint "Is Married" is submitted as
        // is_married.
        ArrayAdapter<String> marriedAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, marriedArray) {

            @Override
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;
                } else {
                    return true;
                }


            }
        };

        marriedSpinner.setAdapter(marriedAdapter);

        // Spinner Drop down elements

        String addressTypes[] = {
                "birth",
                "current",
                "death",
        };

        // Every position is enabled here and there is no hint row, so "birth" is the value sent
        // unless another is chosen.
        addressTypeAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, addressTypes) {

            @Override
            public boolean isEnabled(int position) {

               return true;


            }
        };

        addressTypeSpinner.setAdapter(addressTypeAdapter);

        // Creating adapter for spinner
        relationshipAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, relationships){

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) view;
                // Only the dropdown row is grayed, because getView is not overridden; the closed
                // spinner shows the hint in the item layout's own color.
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                if(position == 0){
                    return false;
                } else{
                    return true;
                }

            }
        };

        // attaching data adapter to spinner
        relationshipSpinner.setAdapter(relationshipAdapter);

        dateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showDialog(DATE_DIALOG_ID);
            }
        });

        // The picker and label start at today's date, so submit sends today as birth_date unless
        // the user picks another date.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // display the current date
        updateDateText();


        // Not cancelable, so the user cannot dismiss it while a request is in flight; only
        // dismissProgress closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        // The database lookup runs first, even for a null id. A null id is then replaced by the
        // login id and the session image URL. The session URL is also used when the login user's
        // stored URL is null.
        String userProfileUrl = db.getProfileImageUrl(profileId);
        if(profileId == null){
            profileId = session.getLoginProfileId();
            userProfileUrl = session.getLoginImageProfileUrl();
        }
        if(profileId.equals(session.getLoginProfileId()) && userProfileUrl == null){
            userProfileUrl = session.getLoginImageProfileUrl();
        }

        // Captured once when the view is built and used by the submit listener and the request
        // headers.
        final String key = session.getLoginApiKey();
        final String secret = session.getLoginApiSecret();



        try {
            SpacesUploader spacesUploader = new SpacesUploader();

            // The URL is presigned before it is checked for emptiness. Any exception from
            // presigning or loading is only logged, which leaves the image view as inflated.
            URL imUrl = spacesUploader.getPresignedUrl(userProfileUrl);
            String presignedUrl = imUrl.toString();

            if( userProfileUrl != null && !userProfileUrl.equals("")) {
                Glide
                        .with(getActivity())
                        .asBitmap()
                        .load(presignedUrl)
                        .into(profileImageView);
            }else {
                // use default profile pic
                profileImageView.setImageResource(R.drawable.bg_circle);
            }
        }catch(Exception e){
            if(e.getMessage() != null) {
                Log.d(TAG, e.getMessage());
            }
        }


        // Same view as otherPhoneContainer; tapping it opens the dial-code picker, which writes
        // into codeText.
        LinearLayout mobileCodeLayout = rootView.findViewById(R.id.otherPhoneContainer);
        final TextView codeText = rootView.findViewById(R.id.otherMobileCodeText);
        final ArrayList<String> countryCodes = CountryCodes.getCountryCodes();
        final CountryCodes countryCode = new CountryCodes();
        // The code text starts with the dial code extracted from entry 99 of the shared list.
        codeText.setText(countryCode.extractDialCode(countryCodes.get(99)));
        mobileCodeLayout.setOnClickListener(new MobileCodeClickListener(getContext(), countryCodes, codeText,countryCode ));

        submitButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){

                // before submitting remove the keyboard.
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

                // The keyboard is hidden only when some view has focus, since hiding needs that
                // view's window token.
                if(getActivity().getCurrentFocus()!= null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The checks run in this order and stop at the first failure, so only one error is
                // shown per tap.
                if( !validateRelationship())
                {
                    return;
                }
                if( !validateFirstName()){
                    return;
                }
                if( !validateLastName()){
                    return;
                }
                if( !validateGender()){
                    return;
                }
                // fullEmail is the dial code followed by the formatted number. For example, with
                // codeText showing "+44" and the field holding "07700 900123", formatPhone keeps
                // "7700900123" and fullEmail becomes "+447700900123". An empty field lets the
                // request go ahead with the dial code alone.
                String fullEmail ="";
                if(otherPhoneShown){
                    String otherPhone = otherPhoneEditText.getText().toString().trim();
                    otherPhone = formatPhone(otherPhone, otherPhoneEditText);
                    // A non-empty entry that formatPhone rejected stops the submit; formatPhone
                    // has already marked the field.
                    if (otherPhone.isEmpty() && !otherPhoneEditText.getText().toString().trim().isEmpty()) {
                        return;
                    }
                    fullEmail = codeText.getText().toString().trim() + otherPhone;
                }

                long systemTime = System.currentTimeMillis();
                // Converts to whole seconds, rounding down: 5,250 ms gives 5. The same value goes
                // into the person, the signed form and the header.
                long timeStamp = TimeUnit.MILLISECONDS.toSeconds(systemTime);

                String relType = relationshipSpinner.getSelectedItem().toString();
                String firstName = firstNameEdit.getText().toString().trim();
                String middleName = middleNameEdit.getText().toString().trim();
                String lastName = lastNameEdit.getText().toString().trim();
                String city = cityEdit.getText().toString().trim();
                String country = countryEdit.getText().toString().trim();
                String gender = genderSpinner.getSelectedItem().toString();
                String isMarried = marriedSpinner.getSelectedItem().toString();
                String isAlive = aliveSpinner.getSelectedItem().toString();
                String addressType = addressTypeSpinner.getSelectedItem().toString();
                String birthDate = birthDateLabel.getText().toString().trim();


                AddRelativePerson relativePerson = new AddRelativePerson();
                relativePerson.setRelType(relType);

                // The logged-in user is sent as profile_id and the viewed profile as
                // relative_profile_id.
                String myProfileId = session.getLoginProfileId();
                relativePerson.setRelativeProfileId(profileId);
                relativePerson.setFirstName(firstName);
                relativePerson.setMiddleName(middleName);
                relativePerson.setLastName(lastName);
                relativePerson.setAddressType(addressType);
                relativePerson.setCity(city);
                relativePerson.setCountry(country);
                relativePerson.setGender(gender);
                relativePerson.setBirthDate(birthDate);
                relativePerson.setIsMarried(isMarried);
                relativePerson.setIsAlive(isAlive);
                relativePerson.setTimestamp(""+timeStamp);
                relativePerson.setMethod("POST");
                relativePerson.setProfileId(myProfileId);
                relativePerson.setRelativeEmail(fullEmail);

                String message = null;
                try {
                    // If encoding fails, message stays null. Any exception during signing is only
                    // logged, and the signature sent is then the empty string.
                    message = relativePerson.getUrlEncodedRequest();
                }catch(UnsupportedEncodingException e){

                }
                String hashStr= "";
                try {
                    hashStr = RequestUtil.hmacSha256(secret, message);
                }catch(InvalidKeyException e){
                    Log.d(TAG, ""+e.getMessage());
                }catch(SignatureException sixe){
                    Log.d(TAG, ""+sixe.getMessage());
                }catch(Exception ved){
                    Log.d(TAG, ""+ved.getMessage());
                }

                // getHeaders reads this value back as api-auth-signature.
                relativePerson.setRequestSignature(hashStr);

                Log.d(TAG, ""+ relativePerson.toString());

                sendAddRelativeRequest(relativePerson, key, secret, timeStamp+"");

            }
        });

        return rootView;
    }

    private void updateDateText() {

        String monthText = "";

        // month is kept zero-based for the date picker; the label shows it one-based
        int displayMonth = month + 1;
        // For a non-negative month, integer division by 10 gives 0 exactly when the value is a
        // single digit. For example, month 8 becomes displayMonth 9 and then "09", and day 12
        // stays "12", giving year + "-09-12".
        if(displayMonth/10 == 0){
            monthText = "0"+Integer.toString(displayMonth);
        }else{
            monthText = ""+Integer.toString(displayMonth);
        }

        String dayText = "";
        if(day/10 == 0){
            dayText = "0"+Integer.toString(day);
        }else{
            dayText = ""+Integer.toString(day);
        }
        String strDate = new StringBuilder().append(year)
                .append("-").append(monthText).append("-")
                .append(dayText).append("").toString();
        birthDateText.setText(strDate);
    }

    /**
     * Writes the chosen values into the shared fields, so the label changes and the next dialog
     * opens at this date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int years,
                              int monthOfYear, int dayOfMonth) {
            year = years;
            month = monthOfYear;
            day = dayOfMonth;
            // set selected date into textview
            updateDateText();
        }
    };



    /**
     * Returns the presigned form of the stored URL. It is called inside a try block, so a failure
     * there leaves the caller's defaults in place.
     */
    private String resolveImageUrl(String imageUrl){
        SpacesUploader spacesUploader = new SpacesUploader();

        URL imUrl = spacesUploader.getPresignedUrl(imageUrl);
        return imUrl.toString();
    }

    private void showProgress() {
        // Guarded so that a second call does not show the dialog again.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void dismissProgress() {
        // Guarded so that dismissing is skipped when the dialog is not showing.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private boolean validateRelationship() {
        String relNameAsID = relationshipSpinner.getSelectedItem().toString();
        // Rejects the hint row, which is where the spinner starts. On failure the closed spinner's
        // text is turned red and replaced with the error string, while the selection itself stays
        // at 0.
        if (relNameAsID.isEmpty() || relNameAsID == "Select a relationship") {

            Toast.makeText(getActivity(), "Please select relationship to proceed", Toast.LENGTH_LONG).show();

            // This cast depends on the root of spinner_item being a TextView.
            TextView errorText = (TextView)relationshipSpinner.getSelectedView();
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.reltype_error_message);//changes the selected item text to this

            return false;
        }

        return true;
    }

    private boolean validateFirstName(){
        if(firstNameEdit.getText().toString().trim().isEmpty()){
            firstNameLayout.setError(getString(R.string.error_msg_firstname));
            requestFocus(firstNameEdit);
            return false;
        }else{
            // A filled field clears any earlier error, so a fixed entry stops showing the message.
            firstNameLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateLastName(){
        if(lastNameEdit.getText().toString().trim().isEmpty()){
            lastNameLayout.setError(getString(R.string.error_msg_lastname));
            requestFocus(lastNameEdit);
            return false;
        }else{
            lastNameLayout.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Forces the soft keyboard to show, but only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateGender() {
        String gender = genderSpinner.getSelectedItem().toString();
        // Rejects the "Gender" hint that the spinner starts on and shows the error on the closed
        // spinner's text view.
        if (gender.isEmpty() || gender == "Gender") {

            Toast.makeText(getActivity(), "Please select gender to proceed", Toast.LENGTH_LONG).show();

            TextView errorText = (TextView)genderSpinner.getSelectedView();
            // Setting an error on the TextView is what makes the error icon appear; the message
            // text itself is not meant to be read.
            errorText.setError("anything here, just to add the icon");//Icon
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.gender_error_message);//changes the selected item text to this

            return false;
        }

        return true;
    }

    /**
     * Replaces this screen with a new HomeFragment that has no profile argument, and adds that
     * change to the back stack.
     */
    @Override
    public boolean handleBackPressed() {
        try {

            HomeFragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Objects.requireNonNull(fragmentManager);
            int count = fragmentManager.getBackStackEntryCount();
            // The newest back stack entry is popped first, when there is one, before the current
            // fragment is replaced.
            if(count > 0){
                fragmentManager.popBackStack();
            }
            Fragment tempFragment = fragmentManager
                    .findFragmentById(R.id.fragment_container);
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.anim_slide_in_left,
                    R.anim.anim_slide_out_right);
            fragmentTransaction.remove(tempFragment);
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            return true;
        } catch (Exception e) {
            // On any failure the same replacement is tried again without the pop and without the
            // null check.
            try {
                HomeFragment fragment = new HomeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment tempFragment = fragmentManager
                        .findFragmentById(R.id.fragment_container);
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_right);
                fragmentTransaction.remove(tempFragment);
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            } catch (Exception ex) {
                Log.v(TAG, "Exception " + ex.getMessage());
            }
        }
        // Every path returns true, so the back press is always reported as handled.
        return true;
    }

}
