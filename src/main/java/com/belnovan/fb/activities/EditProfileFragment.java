/*
 * Runs a screen for editing one person's profile, chosen by the profile_id argument or, without
 * one, the logged-in user. onCreateView reads the login preferences and the local cache, then
 * fills the form from the cached row or, if there is none, from a signed sync request. Save
 * validates the form, signs an UpdateProfilePerson and posts it. Picking a photo goes
 * onImagePicked, ThumbnailUploadTask, uploadFile (thumbnail then full image), uploadPhotoRecord
 * and onImagePickedResponse. These steps share the fields isCover, uploadProgress, localImagePath
 * and remoteImagePath between asynchronous callbacks.
 */
package com.belnovan.fb.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.UpdateProfilePerson;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.textfield.TextInputLayout;

import app.net.FilePathResolver;
import app.net.PermissionStore;
import app.net.RequestUtil;
import app.net.SpacesUploader;

import config.ApiConstants;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

import fetcher.ProfileImageFetcher;

import listener.ProfileImageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted in the container R.id.fragment_container. Back presses come through handleBackPressed,
 * and a successful save replaces this fragment with HomeFragment.
 */
public class EditProfileFragment extends BackHandledFragment {
	private static final String TAG = "EditProfileFragment";

	/**
	 * Keys read from the "data" object of the profile sync response. The local cache and
	 * populateFields use their own keys (firstname, lastname, date_of_birth and so on), which
	 * syncProfile maps these onto.
	 */
	private static final String KEY_FIRST_NAME = "first_name";
	private static final String KEY_MIDDLE_NAME = "middle_name";
	private static final String KEY_LAST_NAME = "last_name";
	private static final String KEY_DOB = "birth_date";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_IS_ALIVE = "is_alive";
	private static final String KEY_IS_MARRIED = "is_married";
	private static final String KEY_ADDRESS_TYPE = "address_type";
	private static final String KEY_CITY = "city";
	private static final String KEY_STATE = "state";
	private static final String KEY_COUNTRY = "country";

	/**
	 * Set by onImagePicked and read later in ThumbnailUploadTask.onPostExecute for the full-size
	 * upload, so it must hold the picked file's path until that upload starts.
	 */
	private String localImagePath;
	/**
	 * Includes the leading dot and is appended as-is to the remote file name in uploadFile.
	 */
	private String localImageExtension;
	/**
	 * Written when the thumbnail upload is started and read by the full upload's success callback
	 * as thumb_path. It only holds the current thumbnail if that upload was started first, as
	 * onPostExecute does.
	 */
	private String remoteImagePath;
	/**
	 * Comes from the fragment arguments in onCreate; onCreateView and uploadPhotoRecord fall back
	 * to the logged-in profile id when it is null.
	 */
	private String profileId;
	/**
	 * Holds the date-picker state; the month is zero-based as in Calendar, and updateDateText adds
	 * one for display.
	 */
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	private TextInputLayout lastNameLayout;
	/**
	 * Found with R.id.birthdate_text, the same view as birthDateText, so both fields point at one
	 * TextView.
	 */
	private TextView dateText;
	private TextView birthDateText;
	private Button dateButton;
	private Button saveButton;
	private TextInputLayout firstNameLayout;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	/**
	 * Assigned on the background thread in ProfileImageLoadTask and used in its onPostExecute on
	 * the main thread.
	 */
	private Bitmap backgroundBitmap;
	private RelativeLayout backgroundLayout;
	private EditText cityEdit;
	/**
	 * Found with R.id.country_edit, the same view as countryInput, so the typed text and the
	 * autocomplete share one widget.
	 */
	private EditText countryEdit;

	/**
	 * The local profile store from AppController's sync manager. It is read for names, images and
	 * email, and rewritten after a sync or a successful save.
	 */
	private FamilyDatabaseHelper profileCache;
	/**
	 * Login credentials from the preferences: the id goes in the api-auth-id header and the secret
	 * keys the HMAC-SHA256 request signatures.
	 */
	private String apiAuthId;
	private String apiSecret;
	private LoginPreferences userPrefs;

	/**
	 * Sent back into the cache row on save, so it has to be resolved before the form is submitted.
	 */
	private String email;
	private ArrayAdapter<String> genderAdapter;
	private ArrayAdapter<String> maritalStatusAdapter;
	private ArrayAdapter<String> aliveStatusAdapter;
	private ArrayAdapter<String> addressTypeAdapter;
	private View rootView;
	private ProgressDialog progressDialog;
	private EditText middleNameEdit;
	private Spinner genderSpinner;
	private Spinner maritalStatusSpinner;
	private Spinner aliveStatusSpinner;
	private Spinner addressTypeSpinner;

	/**
	 * Spinner position whose item the adapters' isEnabled overrides disable, so it cannot be
	 * picked from the dropdown.
	 */
	private static final int NO_SELECTION = 0;

	/**
	 * Chosen target of the current pick, with true meaning the cover. It is set in openImagePicker
	 * and read again by onImagePicked, uploadPhotoRecord and onImagePickedResponse after
	 * asynchronous steps, so each read sees the value of the latest pick.
	 */
	private boolean isCover = false;
	/**
	 * onDestroy recycles and clears it whenever it is non-null.
	 */
	private Bitmap pendingBitmap = null;

	/**
	 * Points to profileProgress or coverProgress, chosen in onImagePicked. The upload code shows,
	 * advances and hides it.
	 */
	public DonutProgress uploadProgress;
	public DonutProgress profileProgress;
	public DonutProgress coverProgress;

	private ImageView profileImageView;
	private ImageView coverImageView;
	private FrameLayout profileFrame;
	private ArrayAdapter<String> countryAdapter;
	private AutoCompleteTextView countryInput = null;

	/**
	 * Stores the picked year, month and day in the birth fields, then redraws the date text from
	 * them.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			birthYear = year;
			birthMonth = month;
			birthDay = day;
			updateDateText();
		}
	};


	/**
	 * Both launchers are registered here because the Activity Result API requires registration
	 * before the fragment is started; registering later in a click handler would throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reports the screen under the name "Edit Fragment" to the app's tracking.
		AppController.getInstance().trackScreen("Edit Fragment");


		// Without arguments profileId stays null until onCreateView assigns the login profile id.
		if (getArguments() != null) {
			profileId = getArguments().getString(ARG_PROFILE_ID);
		}
		imagePickerLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// Cancelled picks are ignored. A URI that FilePathResolver cannot turn
						// into a path arrives as null, and onImagePicked answers that with a
						// toast.
						if (result.getResultCode() == Activity.RESULT_OK) {
							Uri selectedImageUri = result.getData().getData();
							String imagePath = FilePathResolver.getFilePath(requireContext(), selectedImageUri);
							onImagePicked(imagePath);
						}
					}
				});
		// The permission result goes to onPermissionResult, which uses pendingCoverPick to decide
		// which picker to open.
		permissionLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				isGranted -> onPermissionResult(isGranted)
		);


	}

	/**
	 * Package-private launchers created in onCreate; launching either before onCreate has run
	 * would fail because they are still null.
	 */
	ActivityResultLauncher<Intent> imagePickerLauncher;
	ActivityResultLauncher<String> permissionLauncher;
	/**
	 * Records whether the last pick, or the permission request in front of it, was for the cover
	 * image.
	 */
	private boolean pendingCoverPick;

	/**
	 * Takes one of three branches. If granted, it opens the picker for the pending target. If
	 * denied while PermissionStore still holds true, it stores false and asks once more through
	 * ActivityCompat with request code 300. Otherwise it shows a dialog that links to the app's
	 * settings page.
	 */
	private void onPermissionResult(Boolean isGranted) {
		if (isGranted) {
			if (pendingCoverPick) {
				openImagePicker(true);
			} else {
				openImagePicker(false);
			}

		} else if (PermissionStore.getPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			PermissionStore.putPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},300);
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("Permission Required")
					.setMessage("This permission is disabled permanently. Go to app settings and manually provide required permission to send or receive photos")
					.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system details page for the app's package (from
							// ProfileActivity.packageName), where the user can grant the
							// permission by hand.
							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ProfileActivity.packageName, null));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();


		}
	}

	/**
	 * The field is written before the launch because the result callback carries no target of its
	 * own and onImagePicked reads isCover to choose the progress view.
	 */
	private void openImagePicker(boolean isCover) {
		this.isCover = isCover;
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		imagePickerLauncher.launch(Intent.createChooser(photoPickerIntent, "Select Picture"));

	}

	/**
	 * Cached values take precedence. The name fields fall back to the split login full name, and
	 * the gender spinner falls back to the stored login gender. City, country, marital and alive
	 * status, address type and birth date change only when the cache has a non-null value.
	 */
	private void populateFields(HashMap<String, String> profile) {

		// Only name and gender have login fallbacks; the other fields keep their layout defaults
		// when the profile lacks them.
		String designatedGender = userPrefs.getLoginGender(); //saved login gender

		String designatedFullName = userPrefs.getLoginFullname(); //saved login full name: First Middle Last
		String designatedFirstname = "";
		String designatedMiddlename = "";
		String designatedLastname = "";

		if(designatedFullName!=null && !designatedFullName.equals("")){ //split name to prefill correctly
			// Splits on single spaces. "Ann Lee Ray" gives first Ann, middle Lee and last Ray.
			// "Ann Ray" gives only a first and last name, "Ann" only a first name. Words after the
			// third are dropped. A stored "Ann  Ray" (empty middle) splits into Ann, "" and Ray, so
			// the middle name stays empty.
			String[] parts = designatedFullName.split(" ");

			designatedFirstname = parts[0].trim();

			if(parts.length>2) {
				designatedMiddlename = parts[1];
				designatedLastname = parts[2];
			}else if(parts.length>1){
				designatedLastname = parts[1];
			}
		}

		// populate text fields else pre-populate with first middle name if present and last name


		if(profile.get("firstname")!=null){
			// A present cached value, even an empty string, wins over the login name; only a
			// missing or null entry uses the split name.
			firstNameEdit.setText(profile.get("firstname"));
		}else{
			firstNameEdit.setText(designatedFirstname);
		}
		if(profile.get("middlename")!=null){
			middleNameEdit.setText(profile.get("middlename"));
		}else{
			middleNameEdit.setText(designatedMiddlename);
		}
		if(profile.get("lastname")!=null){
			lastNameEdit.setText(profile.get("lastname"));
		}else {
			lastNameEdit.setText(designatedLastname);
		}

		// Without a cached city or country the inputs keep whatever text the layout gave them.
		if(profile.get("city")!= null) {
			cityEdit.setText(profile.get("city"));
		}

		if(profile.get("country")!= null) {
			countryEdit.setText(profile.get("country"));
		}

		//populate gender fields if set
		if(profile.get("gender")!= null) {

			// Maps the stored code to the spinner label: "M" selects "Male" and "F" selects
			// "Female". getPosition finds labels by equals, so a label has to match an adapter
			// item exactly to be selected.
			String gender = "GENDER";
			if(profile.get("gender").equals("M")){
				gender = "Male";
			}
			else if(profile.get("gender").equals("F")) {
				gender = "Female";
			}
			//select spinner option
			genderSpinner.setSelection(genderAdapter.getPosition(gender));

		} else if(designatedGender!=null && !designatedGender.equals("")){ //select prefill if not null
			
			// syncProfile writes this value as the label "Male" or "Female", so it can be looked
			// up in genderAdapter directly.
			genderSpinner.setSelection(genderAdapter.getPosition(designatedGender));

		}

		//populate marital status fields if set

		if(profile.get("is_married")!= null) {

			// Maps "Y" to the label "Yes" and "N" to "No", the labels that maritalStatusAdapter
			// holds at positions 1 and 2.
			String maritalStatus = "Is Married";
			if(profile.get("is_married").equals("Y")){
				maritalStatus = "Yes";
			}
			else if(profile.get("is_married").equals("N")) {
				maritalStatus = "No";
			}
			//select spinner option
			maritalStatusSpinner.setSelection(maritalStatusAdapter.getPosition(maritalStatus));

		}

		//populate alive status fields if set


		if(profile.get("is_alive")!= null) {

			// Uses the same Y/N to Yes/No mapping, applied to aliveStatusAdapter.
			String aliveStatus = "Is Alive";
			if(profile.get("is_alive").equals("Y")){
				aliveStatus = "Yes";
			}
			else if(profile.get("is_alive").equals("N")) {
				aliveStatus = "No";
			}
			//select spinner option
			aliveStatusSpinner.setSelection(aliveStatusAdapter.getPosition(aliveStatus));

		}


		if(profile.get("address_type")!= null) {

			// The stored value is already one of the labels "birth", "current" or "death", so no
			// mapping is needed.
			String addressType = profile.get("address_type");

			//select spinner option
			addressTypeSpinner.setSelection(addressTypeAdapter.getPosition(addressType));

		}

		// This runs after updateDateText has shown today's date, so a cached birth date replaces
		// that default text.
		if(profile.get("date_of_birth") != null) {
			birthDateText.setText(profile.get("date_of_birth"));
		}
	}

	/**
	 * A public no-argument constructor lets the fragment manager recreate the fragment; arguments
	 * go through newInstance instead.
	 */
	public EditProfileFragment() {

	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.

	 * @return A new instance of fragment EditProfileFragment.
	 */
	public static EditProfileFragment newInstance(String profileId) {
		// Passing the id in the arguments bundle means it survives recreation, which a constructor
		// parameter would not.
		EditProfileFragment fragment = new EditProfileFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PROFILE_ID, profileId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The keyboard is forced visible only if the view actually took focus.
	 */
	private void focusView(View view) {
		if (view.requestFocus()) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Uses the login preferences URL for the user's own profile and the cache for anyone else. A
	 * non-empty URL is presigned and loaded with Glide. An empty or null one starts a remote
	 * ProfileImageFetcher, whose response is presigned and loaded the same way.
	 */
	private void loadProfileImage() {

		String imageUrl = "";

		if(profileId.equals(userPrefs.getLoginProfileId())){ //if loggedin user
			imageUrl = userPrefs.getLoginImageProfileUrl();

		}else{
			//try fetch local photo row
			imageUrl = profileCache.getProfileImageUrl(profileId);
		}

		if (imageUrl!=null && !imageUrl.isEmpty()){
			SpacesUploader digitalOceanSpacesUploader = new SpacesUploader();
			// The stored URL is turned into a presigned one by SpacesUploader before Glide fetches
			// it.
			URL tempUrl = digitalOceanSpacesUploader.getPresignedUrl(imageUrl);

			String presignedUrl = tempUrl.toString();

			try {
				Glide.with(getActivity()).asBitmap().load(presignedUrl)
						.into(profileImageView);
			} catch (Exception ee) {
				if (ee.getMessage() != null) {
					Log.d(TAG, ee.getMessage());
				}
			}
		} else { //nothing on record fetch from remote sync

			try {
				// Uses the application context so the fetch does not keep the activity. The
				// callbacks still call getActivity() when they load the image.
				new ProfileImageFetcher(getActivity().getApplicationContext(), profileId, apiAuthId, apiSecret, new ProfileImageListener() {
					@Override public void onResponse(HashMap<String, String> profile) {

						String imageUrl = profile.get("profile_image_url");
						SpacesUploader digitalOceanSpacesUploader = new SpacesUploader();
						URL tempUrl2 = digitalOceanSpacesUploader.getPresignedUrl(imageUrl);
						String presignedUrl = tempUrl2.toString();

						try {
							Glide.with(getActivity()).asBitmap().load(presignedUrl)
									.into(profileImageView);
						} catch (Exception ee) {
							if (ee.getMessage() != null) {
								Log.d(TAG, ee.getMessage());
							}
						}
					}

					@Override public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "Profile Image Fetcher failed dues to:- "+error.getMessage());
					}

				});

			} catch (Exception ee) {
				Objects.requireNonNull(ee.getMessage());
				Log.d(TAG, ee.getMessage());
			}

		}

	}


	/**
	 * Relies on getPerson returning an empty map, not null, for an unknown id. A hit fills the
	 * form at once, while a miss fills it later, when the sync response arrives.
	 */
	private void loadProfile (String profileId, String apiAuthId, String apiSecret, String email) throws UnsupportedEncodingException {

			HashMap<String, String> profile = profileCache.getPerson(profileId);


		///if empty get from remote service
		if(profile.isEmpty()){
			syncProfile(profileId, apiAuthId, apiSecret, email);
		}else {
			populateFields(profile);
		}

	}

	/**
	 * Used when the local cache has no row for the profile. Fills the form, caches the result and,
	 * for the logged-in user's own profile, writes the full name and gender to the login preferences.
	 */
	private void syncProfile(String profileId, String apiAuthId, String apiSecret, String email) {

		// Builds the signed request. One timestamp in seconds is used for the signature input, the
		// form params, the timestamp header and the cached last_modified_at value.
		String url = ApiConstants.PROFILE_URL; //profile endpoint

		long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());//get current time in seconds

		// The signature is computed over method, profile_id and timestamp, the same three values
		// that getParams sends in the body.
		List<Pair<String, String>> requestValue = new ArrayList<Pair<String, String>>(3);

		requestValue.add(new Pair<String, String>("method", "POST"));
		requestValue.add(new Pair<String, String>("profile_id", profileId));
		requestValue.add(new Pair<String, String>("timestamp", "" + timestamp));

		String urlEncodedString = RequestUtil.buildQueryString(requestValue);

		String requestSignature = "";
		try {

			// If signing throws, the exception is only logged and the request goes out with an
			// empty api-auth-signature header.
			requestSignature = RequestUtil.hmacSha256(apiSecret, urlEncodedString);

		} catch (InvalidKeyException e) {
			Log.d(TAG, e.getMessage() + "");
		} catch (SignatureException e) {
			Log.d(TAG, e.getMessage() + "");
		} catch (Exception e) {
			Log.d(TAG, e.getMessage() + "");
		}

		// Copied to a final local so the anonymous request subclass can capture it in getHeaders.
		final String REQUEST_SIGNATURE = requestSignature;

		StringRequest strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// progressDialog is created in onCreateView before loadProfile runs, so it exists
				// by the time this callback fires.
				hideProgress();
				// Checks first for an error body such as {"error":"{\"message\":\"...\"}"} and
				// toasts its message. A reply with no "error" key makes getString throw
				// JSONException, which leads into the success handling below.
				try {
					JSONObject jObj = new JSONObject(response);
					String errorMsg = jObj.getString("error");
					JSONObject jsonError = new JSONObject(errorMsg);
					String errorMessage = jsonError.getString("message");

					Toast.makeText(AppController.getInstance(), errorMessage, Toast.LENGTH_LONG).show();

				} catch (JSONException ignored) { //this means no error json was returned hence process normal request
					try {
						JSONObject jObj = new JSONObject(response);

						String status = jObj.getString("status");

						// Reads "data" as a string and parses it again, so it handles both a
						// nested object and a JSON-encoded string.
						JSONObject jProfile = new JSONObject(jObj.getString("data"));

						if(status.equalsIgnoreCase("success")){

							// getString throws for a missing key, so every key listed must be
							// present. A JSON null comes back as the text "null", which is why the
							// isNull checks below replace such values.
							String elementFirstname = jProfile.getString(KEY_FIRST_NAME);
							String elementMiddlename = jProfile.getString(KEY_MIDDLE_NAME);
							String elementLastname = jProfile.getString(KEY_LAST_NAME);
							String elementDob = jProfile.getString(KEY_DOB);
							String elementGender = jProfile.getString(KEY_GENDER);
							String elementIsAlive = jProfile.getString(KEY_IS_ALIVE);
							String elementIsMarried = jProfile.getString(KEY_IS_MARRIED);
							String elementAddressType = jProfile.getString(KEY_ADDRESS_TYPE);
							String elementCity = jProfile.getString(KEY_CITY);
							String elementState = jProfile.getString(KEY_STATE);
							String elementCountry = jProfile.getString(KEY_COUNTRY);

							if (jProfile.isNull(KEY_FIRST_NAME)) elementFirstname = null;
							// A null middle name becomes "" rather than null, so the full name
							// stored below reads "First  Last" with an empty middle part, which
							// populateFields splits back correctly.
							if (jProfile.isNull(KEY_MIDDLE_NAME)) elementMiddlename = "";
							if (jProfile.isNull(KEY_LAST_NAME)) elementLastname = null;
							if (jProfile.isNull(KEY_DOB)) elementDob = null;
							if (jProfile.isNull(KEY_GENDER)) elementGender = null;
							if (jProfile.isNull(KEY_IS_ALIVE)) elementIsAlive = null;
							if (jProfile.isNull(KEY_IS_MARRIED)) elementIsMarried = null;
							if (jProfile.isNull(KEY_ADDRESS_TYPE)) elementAddressType = null;
							if (jProfile.isNull(KEY_CITY)) elementCity = null;
							if (jProfile.isNull(KEY_STATE)) elementState = null;
							if (jProfile.isNull(KEY_COUNTRY)) elementCountry = null;

							final HashMap<String, String> profileResponse = new HashMap<>();

							profileResponse.put("profileId", profileId);
							profileResponse.put("firstname", elementFirstname);
							profileResponse.put("middlename", elementMiddlename);
							profileResponse.put("lastname", elementLastname);
							profileResponse.put("address_type", elementAddressType);
							profileResponse.put("city", elementCity);
							profileResponse.put("state", elementState);
							profileResponse.put("country", elementCountry);
							profileResponse.put("gender", elementGender);
							profileResponse.put("is_married", elementIsMarried);
							profileResponse.put("is_alive", elementIsAlive);
							profileResponse.put("date_of_birth", elementDob);
							profileResponse.put("email", email);
							profileResponse.put("last_modified_at", "" + timestamp);

										// The form is filled from the fresh map before it is
										// written to the cache, so both hold the same values.
										populateFields(profileResponse);
										profileCache.insertPerson(profileResponse); //save to database

									//store login name and gender in preferences, for the user's own profile only
									if(profileId.equals(userPrefs.getLoginProfileId())){
									userPrefs.setLoginFullname(elementFirstname+" "+elementMiddlename+" "+elementLastname);
									// Any gender code other than "M", including "F", is stored as
									// "Female"; the result is a spinner label, not a code.
									userPrefs.setLoginGender(elementGender.equals("M")?"Male":"Female"); //Set correct user gender
									}

						} else {
							Toast.makeText(AppController.getInstance(),
									"Error "+status, Toast.LENGTH_LONG)
									.show();
						}


					} catch (JSONException je) {
						Log.d(TAG, je.getMessage()+"");
					} catch (Exception ee) {
						Log.d(TAG, ee.getMessage()+"");
						Toast.makeText(AppController.getInstance(), " Error Parsing edit profile member list json response: -" + ee.getMessage(),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On network or server failure it logs, shows Volley's message as a toast and
				// closes the progress dialog.
				Log.e(TAG, "Profile sync Error: " + error.getMessage());
				Toast.makeText(AppController.getInstance(), error.getMessage(),
						Toast.LENGTH_LONG).show();
				hideProgress();
			}
		}) {

			// Sends the same three values that were signed, with the same timestamp.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("profile_id",profileId);
				params.put("method", "POST");
				params.put("timestamp", "" + timestamp);

				return params;
			}

			// The server receives the auth id and the signature as headers, together with the
			// timestamp used in the signature.
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("timestamp", "" + timestamp);
				params.put("Accept", "application/json");
				///api auth id and api auth signature must be set
				params.put("api-auth-id", apiAuthId);
				params.put("api-auth-signature", REQUEST_SIGNATURE);
				return params;
			}

		};

		// Tags the request in the app's shared Volley queue.
		String tag_string_req = "req_profile_sync";
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

	}

	/**
	 * Dismisses only if showing, so it can be called from any callback without checking first.
	 */
	private void hideProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Shows only if hidden, so repeated calls do not stack dialogs.
	 */
	private void showProgress() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * Order matters here. Views are bound first, then prefs and cache, then profileId and
	 * credentials, then the adapters (so populateFields can select items), then the date default
	 * and progressDialog, and only then loadProfile. The background waits for layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

		profileImageView = rootView.findViewById(R.id.profile_image);
		profileFrame = rootView.findViewById(R.id.profile_frame);
		coverImageView = rootView.findViewById(R.id.cover_image);

		backgroundLayout = rootView.findViewById(R.id.root_background);

		// The cover image starts a cover pick; the profile frame below starts a profile-photo
		// pick.
		coverImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_PICK needs no storage permission (WRITE_EXTERNAL_STORAGE is never granted
				// on API 33+), so the picker opens directly.
				pendingCoverPick = true;
				openImagePicker(true);

			}
		});


		saveButton = rootView.findViewById(R.id.create_button);
		profileProgress = rootView.findViewById(R.id.donut_progress);
		coverProgress = rootView.findViewById(R.id.donut_progress2);
		firstNameEdit  = rootView.findViewById(R.id.firstname_edit);

		lastNameEdit  = rootView.findViewById(R.id.lastname_edit);
		middleNameEdit = rootView.findViewById(R.id.middlename_edit);
		firstNameLayout  = rootView.findViewById(R.id.firstname_layout);
		lastNameLayout  = rootView.findViewById(R.id.lastname_layout);
		cityEdit = rootView.findViewById(R.id.city_edit);
		countryEdit = rootView.findViewById(R.id.country_edit);
		genderSpinner = rootView.findViewById(R.id.gender_spinner);
		maritalStatusSpinner = rootView.findViewById(R.id.maritalstatus_spinner);
		aliveStatusSpinner = rootView.findViewById(R.id.alivestatus_spinner);
		addressTypeSpinner = rootView.findViewById(R.id.addresstype_spinner);

		birthDateText = rootView.findViewById(R.id.birthdate_text);
		countryInput = rootView.findViewById(R.id.country_edit);

		// Must be set before profileId, credentials and email are resolved below, since each of
		// them reads it.
		userPrefs = AppController.getInstance().getSessionManager();

		profileCache = AppController.getInstance().getSyncManager();

		// Applies the same default as uploadPhotoRecord, so a fragment opened without arguments
		// edits the logged-in user.
		if(profileId==null) {
			profileId = userPrefs.getLoginProfileId();
		}

		apiAuthId = userPrefs.getLoginApiKey(); //get user api auth id to pass to header requests
		apiSecret = userPrefs.getLoginApiSecret(); //get user api secret to sign requests

		// The field keeps the stored email (a relative's is the phone it was added with), so saving does not overwrite it.
		email = profileId.equals(userPrefs.getLoginProfileId()) ? userPrefs.getLoginEmail() : profileCache.getPerson(profileId).get("email");

		// Opens the picker for the profile photo directly, like the cover click, without asking
		// for permission first.
		profileFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pendingCoverPick = false;
				openImagePicker(false);
			}
		});

		// Collects the display country names of all available locales, dropping blank names and
		// duplicates. Many locales share a country, and those without one give an empty string.
		Locale[] locale = Locale.getAvailableLocales();
		ArrayList<String> countries = new ArrayList<String>();
		for( Locale loc : locale ){
			String country = loc.getDisplayCountry();
			if( country.trim().length()>0 && !countries.contains(country) ){
				countries.add(country);
			}
		}
		// pass the list into adapter
		countryAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item_layout, countries);
		// set the threshold after which the suggestions start
		countryInput.setThreshold(1);
		// attach our adapter to the textbox
		countryInput.setAdapter(countryAdapter);

		// Position 0 is the "Gender" prompt, which the isEnabled override makes unpickable;
		// validateGender rejects it as well.
		String [] genderValues = {"Gender","Male", "Female"};
		// Creating adapter for spinner
		genderAdapter = new ArrayAdapter<String>(
				getActivity().getApplicationContext(), R.layout.spinner_item_layout, genderValues) {

			@Override
			public boolean isEnabled(int position) {
				if (position == NO_SELECTION) { //make first item unclickable
					return false;
				} else {
					return true;
				}
			}
		};;

		genderSpinner.setAdapter(genderAdapter);

		// The "Is Alive" prompt at position 0 is disabled in the same way; "Yes" and "No" match
		// the labels populateFields selects.
		String [] aliveValues = {"Is Alive","Yes", "No"};
		// Creating adapter for spinner
		aliveStatusAdapter = new ArrayAdapter<String>(
				getActivity().getApplicationContext(), R.layout.spinner_item_layout, aliveValues) {

			@Override
			public boolean isEnabled(int position) {
				if (position == NO_SELECTION) { //make first item unclickable
					return false;
				} else {
					return true;
				}
			}
		};;

		aliveStatusSpinner.setAdapter(aliveStatusAdapter);

		// Prompt "Is Married" first, then the Yes/No labels that populateFields maps from Y/N.
		String [] maritalValues = {"Is Married","Yes", "No"};
		// Creating adapter for spinner
		maritalStatusAdapter = new ArrayAdapter<String>(
				getActivity().getApplicationContext(), R.layout.spinner_item_layout, maritalValues) {

			@Override
			public boolean isEnabled(int position) {
				if (position == NO_SELECTION) { //make first item unclickable
					return false;
				} else {
					return true;
				}
			}
		};;

		maritalStatusSpinner.setAdapter(maritalStatusAdapter);

		// The same isEnabled override disables position 0, which here is the real value "birth".
		// populateFields can still select it through setSelection.
		String [] addressValues = {"birth","current", "death"};
		// Creating adapter for spinner
		addressTypeAdapter = new ArrayAdapter<String>(
				getActivity().getApplicationContext(), R.layout.spinner_item_layout, addressValues) {

			@Override
			public boolean isEnabled(int position) {
				if (position == NO_SELECTION) { //make first item unclickable
					return false;
				} else {
					return true;
				}
			}
		};;

		addressTypeSpinner.setAdapter(addressTypeAdapter);

		// Looks up R.id.birthdate_text again, so updateDateText writes into the same view that the
		// save handler reads.
		dateText = rootView.findViewById(R.id.birthdate_text);
		dateButton = rootView.findViewById(R.id.birthdate_button);
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Id 0 is the only one createDatePickerDialog turns into a dialog.
				showDialog(0);
			}
		});
		// pick current date
		final Calendar now = Calendar.getInstance();
		// Starts the picker on today's date. The text shows it until a cached birth date or a
		// picked date replaces it.
		birthYear = now.get(Calendar.YEAR);
		birthMonth = now.get(Calendar.MONTH);
		birthDay = now.get(Calendar.DAY_OF_MONTH);
		updateDateText();


		// Not cancelable, so the user cannot dismiss it while a request is running; only
		// hideProgress closes it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);

		try {
			loadProfile(profileId, apiAuthId, apiSecret, email);

		} catch (UnsupportedEncodingException f) {
			Log.d(TAG, f.getMessage()+"");
		}


		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden before validation, so error focus may bring it back
				// through focusView.
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				if(getActivity().getCurrentFocus()!= null)
					inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

				// Validate first name and last name from empty fields
				if (!validateFirstName()) {
					return;
				}
				if (!validateLastName()) {
					return;
				}
				if (!validateGender()) {
					return;
				}

				//all validations passed
				UpdateProfilePerson person = new UpdateProfilePerson();

				// Captured once so the signature, the body and the timestamp header (passed on as
				// authTimeStamp) all carry the same value.
				long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());//get current time in seconds

				String firstName = firstNameEdit.getText().toString().trim();
				String middleName = middleNameEdit.getText().toString().trim();
				String lastName = lastNameEdit.getText().toString().trim();
				String city = cityEdit.getText().toString().trim();
				String country = countryEdit.getText().toString().trim();
				// Spinner labels such as "Male" or "Yes" are stored as they are; converting them
				// into what is sent is left to UpdateProfilePerson.
				String gender = genderSpinner.getSelectedItem().toString();
				String isMarried = maritalStatusSpinner.getSelectedItem().toString();
				String isAlive = aliveStatusSpinner.getSelectedItem().toString();
				String addressType = addressTypeSpinner.getSelectedItem().toString();

				// Holds either the cached birth-date string or the picker's yyyy-MM-dd text.
				String birthDate = birthDateText.getText().toString().trim();


				person.setFirstName(firstName);
				person.setMiddleName(middleName);
				person.setLastName(lastName);
				person.setCity(city);
				person.setCountry(country);
				person.setGender(gender);
				person.setBirthDate(birthDate);
				person.setIsMarried(isMarried);
				person.setIsAlive(isAlive);
				person.setProfileId(profileId);
				person.setAddressType(addressType);
				person.setTimestamp(""+timestamp);
				person.setMethod("POST");

				String urlEncodedString = null;
				try {
					// If encoding fails the input stays null, and hmacSha256 is then called with
					// null; any exception from that is caught and logged below.
					urlEncodedString = person.getUrlEncodedRequestPairList();
				} catch (UnsupportedEncodingException f) {
					Log.d(TAG, " "+f.getMessage());
				}

				String requestSignature = "";
				try {

					requestSignature = RequestUtil.hmacSha256(apiSecret, urlEncodedString);

				} catch (InvalidKeyException e) {
					Log.d(TAG, " "+e.getMessage());
				} catch (SignatureException e) {
					Log.d(TAG, " "+e.getMessage());
				} catch (Exception e) {
					Log.d(TAG, " "+e.getMessage());
				}

				// A signature of "" (after any signing failure) is stored and sent like a valid
				// one.
				person.setRequestSignature(requestSignature);

				// Passes the fragment's email field, which onCreateView resolved, so the cached
				// row keeps the stored address.
				updateProfile(person, apiAuthId, apiSecret, ""+timestamp, profileId, EditProfileFragment.this.email); //send out request

			}
		});
		// Runs after profileCache and userPrefs are set, since it reads both to find the image
		// URL.
		loadProfileImage();

		//must wait for layout then captute width
		backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes the background load run once, on the
						// first layout pass, when the layout's size is known instead of zero.
						backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						loadBackgroundImage();
					}
				});

		return rootView;
	}




	/**
	 * Handles the photo-record reply. On status "success" it takes data.full_path and stores it as
	 * the cover or profile URL in the login preferences (own profile only) and in the cache. It
	 * then reloads the new image, closing the progress view on the way.
	 */
	public void onImagePickedResponse(String response) {
		if (response!= null) {
			try {
				JSONObject jObj = new JSONObject(response);

				String status = jObj.getString("status");

				if(status.equalsIgnoreCase("success")){
					JSONObject data = jObj.getJSONObject("data");
					String fullPath = data.getString("full_path");

					String loginProfileId = userPrefs.getLoginProfileId();

					// The login preferences are updated only for the logged-in user's own profile,
					// while the cache is updated for any profile.
					if(profileId.equals(loginProfileId)){
						if(isCover)
							userPrefs.setLoginImageCoverUrl(fullPath);
						else
							userPrefs.setLoginImageProfileUrl(fullPath);
					}

					if(isCover)
						profileCache.updateCoverImageUrl(profileId, fullPath);
					else
						profileCache.updateProfileImageUrl(profileId, fullPath);

					// For a cover, ProfileImageLoadTask hides the progress view once the bitmap
					// has loaded, which is why true is passed.
					if(isCover){
						// A fragment left before the response has no activity to load the cover with.
						if(getActivity() != null) loadCoverBackground(fullPath, true);
					} else {
					//load the new profile photo
					SpacesUploader digitalOceanSpacesUploader = new SpacesUploader();
					URL tempUrl = digitalOceanSpacesUploader.getPresignedUrl(fullPath);
					String presignedUrl = tempUrl.toString();
					try {
						Glide.with(getActivity()).load(presignedUrl)
								.into(profileImageView);
					} catch (Exception ee) {
						if (ee.getMessage() != null) {
							Log.d(TAG, ee.getMessage());
						}
					}
					// The profile-photo branch hides the progress view here, right after Glide is
					// handed the URL.
					uploadProgress.setVisibility(View.GONE);
				}

				} else {
					// A non-success status shows a toast but does not hide the progress view.
					Toast.makeText(AppController.getInstance(), "Photo Not Uploaded Successfully", Toast.LENGTH_SHORT).show();


				}
			} catch (JSONException e) {
				Log.d(TAG, "Error updatedPhotoDataResponseParsing " + e.getMessage());
				uploadProgress.setVisibility(View.GONE);

			} catch (Exception er) {
				Log.d(TAG, "Error updatedPhotoDataResponseParsing " + er.getMessage());
				uploadProgress.setVisibility(View.GONE);

			}
		}
	}


	public File createThumbnail(String pathOfInputImage) {
		// A first decode with inJustDecodeBounds reads only the width and height without
		// allocating pixels, to cap the thumbnail size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathOfInputImage, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		int thumbHeight = 200; //thumbnail height, at most the image height

		// Example: an image 150 wide and 300 high gives thumbHeight 200 and thumbWidth 150, so
		// extractThumbnail returns a 150 by 200 center crop. Images at least 200 on both sides
		// give 200 by 200.
		thumbHeight = thumbHeight<=imageHeight?thumbHeight:imageHeight;
		int thumbWidth = 200; //thumbnail width, at most the image width

		thumbWidth = thumbWidth<=imageWidth?thumbWidth:imageWidth;

		// Second, full decode of the image, which extractThumbnail then scales and center-crops.
		Bitmap originalImage = BitmapFactory.decodeFile(pathOfInputImage);

		Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(originalImage, thumbWidth, thumbHeight);

		// Always writes the same file in the app's files directory, so each thumbnail overwrites
		// the previous one.
		File file = new File(requireContext().getFilesDir(), "tempThumbImage.jpg");
		try {
			// Write bitmap to file as JPEG at full quality
			OutputStream fOut = new FileOutputStream(file);
			// JPEG at quality 100, matching the ".jpg" extension that ThumbnailUploadTask passes
			// to uploadFile.
			extractedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

			return file;

		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
			// A null return makes ThumbnailUploadTask skip the thumbnail upload and send only the
			// full image.
			return null;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the pixel memory of a held bitmap when the fragment is destroyed.
		super.onDestroy();
		if (pendingBitmap != null) {
			pendingBitmap.recycle();
			pendingBitmap = null;
		}
	}

	// Method to convert Uri to a file path
	public String getPathFromUri(Uri uri) {
		// Reads the MediaStore DATA column as a file path. Returns null when the query yields no
		// cursor, no such column or no row.
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		// Looks up the DATA column through the activity's managed query for this URI.
		Cursor cursor = getActivity().managedQuery(uri, filePathColumn, null,null,null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
		}
		return null;
	}

	/**
	 * The extension keeps its dot, so "/x/a.png" gives ".png"; a file name without a dot gives "". The
	 * progress view for the target is chosen here and reset to 0 before the upload task starts.
	 */
	public void onImagePicked(String imagePath) {

		// Null comes from FilePathResolver when the picked URI has no resolvable path.
		if (imagePath == null) {
			Toast.makeText(requireContext(), "Please select a file to upload", Toast.LENGTH_LONG).show();
			return;
		}
		localImagePath = imagePath;
		localImageExtension = FilePathResolver.extensionOf(imagePath);

		// Uses the isCover value that openImagePicker set for this pick.
		if(isCover)
			uploadProgress = coverProgress;
		else
			uploadProgress = profileProgress;

		uploadProgress.setVisibility(View.VISIBLE);
		uploadProgress.setProgress(0); //reset progress

		// Thumbnail creation decodes the whole image, so it runs in an AsyncTask rather than on
		// the main thread.
		new ThumbnailUploadTask().execute(imagePath);

	}

	/**
	 * Creates a thumbnail of the picked image, then uploads the thumbnail and the image.
	 */
	private class ThumbnailUploadTask extends AsyncTask<String, String, File> {

		@Override
		protected void onPreExecute() {
			// Nothing to prepare; the progress view was already reset by onImagePicked.
			super.onPreExecute();

		}

		/**
		 * Runs on a worker thread. Any exception is logged, and null is returned so that only the
		 * full image gets uploaded.
		 */
		@Override
		protected File doInBackground(String... imagePath) {

			File thumbnailImageFile = null;
			try {
				thumbnailImageFile = createThumbnail(imagePath[0]);

			} catch (Exception ee) {
				Log.d(TAG, ee.getMessage());
			}

			return thumbnailImageFile;

		}


		@Override
		protected void onPostExecute(File imageFile) {

			// Starting the thumbnail upload first sets remoteImagePath before the full upload's
			// success callback reads it as thumb_path. If there is no thumbnail the field keeps
			// its earlier value.
			super.onPostExecute(imageFile);
			if(imageFile!=null){
				uploadFile(imageFile, true, ".jpg");

			}
			uploadFile(new File(localImagePath), false, localImageExtension );

		}
	}

	/**
	 * Builds a unique remote key. For profile "p1" and extension ".png", the full image goes to
	 * photos/p1/IMG_ + seconds + 10 random characters + .png. A thumbnail uses the prefix "tn100_"
	 * and its key is kept in remoteImagePath.
	 */
	public void uploadFile(File file, Boolean isThumbnail, String extension) {

		String currentTime = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
		String randomNumString = RequestUtil.randomString(10);

		if(isThumbnail){
			String fullRemotePath = "tn100_" +currentTime+randomNumString+extension;

			remoteImagePath = "photos/" + profileId + "/" + fullRemotePath;

			// Thumbnail upload gets no progress view and no callback; only the full upload reports
			// progress.
			SpacesUploader uploader = new SpacesUploader();
			uploader.uploadFile(file, remoteImagePath, AppController.getInstance());
		} else {

			String fullRemotePath = "IMG_" +currentTime+randomNumString+extension;
			String imagePath = "photos/" + profileId + "/" + fullRemotePath;

			// The full upload drives uploadProgress, and only its success creates the photo
			// record, so the record is never made before the full image is stored.
			SpacesUploader uploader = new SpacesUploader(uploadProgress, new UploadSuccessListener() {
				@Override
				public void onSuccess() {
					uploadPhotoRecord(imagePath, remoteImagePath);

				}

			} );
			uploader.uploadFile(file, imagePath, AppController.getInstance());
		}

	}

	//to ensure that file is uploaded before creating the db record, async wait then create record

	public void uploadPhotoRecord(String imagePath, String thumbPath) {

		// do a post request
		// include the api id, secret, timestamp and encoded message

		String profileAlbumId = userPrefs.getProfileAlbumId(); //get current user profile photo album id

		// The cover album and the profile album both come from the login preferences, whoever's
		// profile is being edited.
		String albumId;

		if(isCover){
			albumId = userPrefs.getCoverAlbumId(); //get current user cover photo album id
		}else {
			albumId = profileAlbumId;
		}


		// The same fallback as in onCreateView, used in case profileId is still null at this
		// point.
		if(profileId==null) profileId = userPrefs.getLoginProfileId(); //default to logged in user

		String url = ApiConstants.ADD_PHOTO_URL;
		String apiAuthId = userPrefs.getLoginApiKey();
		String apiSecret = userPrefs.getLoginApiSecret();


		long timestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());//get current time in seconds

		// A local String shadows the isCover field for the request; the field itself stays
		// boolean.
		String isCover = this.isCover? "true":"false";
		String isLoggedInUser = profileId.equals(userPrefs.getLoginProfileId())? "true":"false";

		// Each add(index, …) appends because the index equals the current size, giving eight pairs
		// in alphabetical key order. getParams sends the same eight keys and values.
		List<Pair<String, String>> requestValue = new ArrayList<Pair<String, String>>(5);

		requestValue.add(0, new Pair<String, String>("album_id", albumId));
		requestValue.add(1, new Pair<String, String>("full_path", imagePath));
		requestValue.add(2, new Pair<String, String>("is_cover", isCover));
		requestValue.add(3, new Pair<String, String>("is_loggedInUser", isLoggedInUser));
		requestValue.add(4, new Pair<String, String>("method", "POST"));
		requestValue.add(5, new Pair<String, String>("profile_id", profileId));
		requestValue.add(6, new Pair<String, String>("thumb_path", thumbPath));
		requestValue.add(7, new Pair<String, String>("timestamp", "" + timestamp));

		String urlEncodedString = RequestUtil.buildQueryString(requestValue);
		String requestSignature = "";
		try {

			// A failure here is logged and the request still goes out with an empty signature.
			requestSignature = RequestUtil.hmacSha256(apiSecret, urlEncodedString);

		} catch (InvalidKeyException e) {
			Objects.requireNonNull(e.getMessage());
			Log.d(TAG, e.getMessage());
		} catch (SignatureException e) {
			Objects.requireNonNull(e.getMessage());
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			Objects.requireNonNull(e.getMessage());
			Log.d(TAG, e.getMessage());
		}

		// Final copies that the anonymous request class captures in getParams and getHeaders.
		final String REQUEST_SIGNATURE = requestSignature;
		final String ALBUM_ID = albumId;
		final String IS_COVER = isCover;
		final String IS_LOGGED_IN_USER = isLoggedInUser;




		// Post params to be sent to the server

		StringRequest strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// This toast appears on any HTTP success, before onImagePickedResponse checks the
				// status field.
				Toast.makeText(AppController.getInstance(), "Photo Uploaded Successfully", Toast.LENGTH_SHORT).show();

				onImagePickedResponse(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The progress dialog is not shown on the upload path, so this call does nothing
				// unless a save is running.
				hideProgress();
				VolleyLog.e(TAG, "Error: " + error.getMessage());
				Toast.makeText(AppController.getInstance(), "Photo Upload Failed", Toast.LENGTH_SHORT).show();
				// Hides the progress view chosen for this upload after a failed record request.
				uploadProgress.setVisibility(View.GONE);

			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("album_id",ALBUM_ID);
				params.put("full_path",imagePath);
				params.put("is_cover",IS_COVER);
				params.put("is_loggedInUser", IS_LOGGED_IN_USER);
				params.put("method", "POST");
				params.put("profile_id", profileId);
				params.put("thumb_path", thumbPath);
				params.put("timestamp", "" + timestamp);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("timestamp", "" + timestamp);
				params.put("Accept", "application/json");
				///api auth id and api auth signature must be set
				params.put("api-auth-id", apiAuthId);
				params.put("api-auth-signature", REQUEST_SIGNATURE);
				return params;
			}

		};
		// Queued without a tag, unlike the sync and update requests.
		AppController.getInstance().addToRequestQueue(strReq);
	}


	/**
	 * Adds onSuccess to SpacesUploader's listener type. The full-image upload passes it in to
	 * start uploadPhotoRecord.
	 */
	public interface UploadSuccessListener extends SpacesUploader.UploadListener {
		void onSuccess();
	}


	@Override public void onResume() {
		super.onResume();

		// Logs each resume under the "FB" tag.
		Log.v("FB", "Edit Profile fragment onResume called");
	}

	public void requestStoragePermission() {
		// The result arrives in onPermissionResult through permissionLauncher.
		permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Uses the cover URL from the login preferences for the user's own profile and from the cache
	 * for others. An empty URL shows the default drawable. Otherwise the image is center-cropped
	 * by Glide to the layout's size and set as a partly transparent background.
	 */
	public void loadBackgroundImage() {
		String imageUrl ="";

		if(userPrefs.getLoginProfileId().equals(profileId))
			imageUrl = userPrefs.getLoginImageCoverUrl();
		else
			imageUrl = profileCache.getCoverImageUrl(profileId);

		if(imageUrl== null || imageUrl.equals("")){
			backgroundLayout.setBackgroundResource(R.drawable.default_edit_profile_background);

		} else {

			int width = backgroundLayout.getWidth();
			int height = backgroundLayout.getHeight();

			// getWidth and getHeight are zero before layout, so the measured size is used as the
			// fallback.
			if(width==0) {
				width = backgroundLayout.getMeasuredWidth();
			}
			if(height==0) {
				height = backgroundLayout.getMeasuredHeight();
			}

			// With no positive size the method does nothing: the background is neither the default
			// nor the loaded image.
			if(width>0 && height>0){

				SpacesUploader digitalOceanSpacesUploader = new SpacesUploader();
				URL tempUrl = digitalOceanSpacesUploader.getPresignedUrl(imageUrl);

				String presignedUrl = tempUrl.toString();

				try {

					Glide.with(getActivity()).asBitmap().load(presignedUrl)
							.centerCrop()
							.into(new CustomTarget<Bitmap>(width, height) {

								@Override
								public void onResourceReady(final @NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
									try {
										@SuppressWarnings("ConstantConditions")
										BitmapDrawable d = new BitmapDrawable(Objects.requireNonNull(getActivity().getResources()), resource);
										backgroundLayout.setBackground(d);
										// Alpha 0.85 applies to the whole layout, its children
										// included, not only to the background.
										backgroundLayout.setAlpha(0.85f);
									} catch (Exception ee) {
										Objects.requireNonNull(ee.getMessage());
										Log.d(TAG, ee.getMessage());
									}
								}

								// Nothing is cleared here, so the layout keeps the last loaded
								// background.
								@Override public void onLoadCleared(@Nullable Drawable placeholder) {

								}
							});

				} catch (Exception ee) {
					if (ee.getMessage() != null) {
						Log.d(TAG, ee.getMessage());
					}
				}


			}
		}
	}

	/**
	 * An empty URL falls back to the cached cover. A null or empty result then shows the default
	 * drawable, while any other URL is presigned and loaded in ProfileImageLoadTask.
	 */
	public void loadCoverBackground(String url, boolean hideProgressOnDone) {

		if(url.equals(""))
			url = profileCache.getCoverImageUrl(profileId);

		SpacesUploader digitalOceanSpacesUploader = new SpacesUploader();
		URL tempUrl = digitalOceanSpacesUploader.getPresignedUrl(url);

		String presignedUrl = tempUrl.toString();

		if(url==null || url.equals("")){
			backgroundLayout.setBackgroundResource(R.drawable.default_edit_profile_background);

		} else {
			// The flag tells the task whether to hide uploadProgress once it has finished.
			new ProfileImageLoadTask(hideProgressOnDone).execute(presignedUrl);
		}
	}

	/**
	 * Loads a bitmap synchronously on a worker thread, then on the main thread scales it to the
	 * layout and sets it as the background.
	 */
	public class ProfileImageLoadTask extends AsyncTask<String, Void, Void> {

		private boolean hideProgressOnDone = false;

		public ProfileImageLoadTask(boolean hideProgressOnDone) {

			this.hideProgressOnDone = hideProgressOnDone;
			int width = backgroundLayout.getWidth();
			int height = backgroundLayout.getHeight();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// Glide's submit().get() blocks until the bitmap is ready, which is allowed only
				// off the main thread and so fits doInBackground.
				backgroundBitmap = Glide.with(getActivity()).asBitmap().load(params[0])
						.submit().get();
			} catch (ExecutionException e) {
				// View changes must run on the main thread, so the progress view is hidden through
				// runOnUiThread after a failed load.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(uploadProgress!=null && hideProgressOnDone) uploadProgress.setVisibility(View.GONE);
					}
				});

				Log.e(TAG, e.getMessage());
			} catch (Exception ee) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(uploadProgress!=null && hideProgressOnDone) uploadProgress.setVisibility(View.GONE);
					}
				});

				if (ee.getMessage() != null) {
					Log.e("EditProfileFragment", ee.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				//scale the bitmap to the background size
				backgroundBitmap = ThumbnailUtils.extractThumbnail(backgroundBitmap, backgroundLayout.getWidth(), backgroundLayout.getHeight());

				BitmapDrawable d = new BitmapDrawable(getActivity().getResources(), backgroundBitmap);
				backgroundLayout.setBackground(d);

				// Hidden only when the caller asked, which onImagePickedResponse does after a
				// cover upload.
				if(uploadProgress!=null && hideProgressOnDone) uploadProgress.setVisibility(View.GONE);
			} catch (Exception ee) {
				if(uploadProgress!=null && hideProgressOnDone) uploadProgress.setVisibility(View.GONE);
				Log.d(TAG,"Error::::"+ee.getMessage());
			}
		}
	}

	/**
	 * Delegates to a HomeFragment that is already in the container and returns its answer.
	 * Otherwise it replaces the container with a new HomeFragment and returns true. If that fails,
	 * it tries the same replacement once more, and returns true even when both attempts fail.
	 */
	@Override public boolean handleBackPressed() {

		try {

			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment existingFragment = fm.findFragmentById(R.id.fragment_container);
			if (existingFragment != null && existingFragment instanceof HomeFragment) {

				HomeFragment homeFragment = (HomeFragment) existingFragment;
				if(homeFragment.handleBackPressed())
					return true;
				else
					return false;
			} else {

				HomeFragment fragment = new HomeFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				transaction.setCustomAnimations(R.anim.fade_first_time, R.anim.fade_out);

				transaction.replace(R.id.fragment_container, fragment);
				transaction.commit();

				return true;
			}

		} catch (Exception e1) {

			try {
				HomeFragment fragment = new HomeFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				transaction.setCustomAnimations(R.anim.fade_first_time, R.anim.fade_out);

				transaction.replace(R.id.fragment_container, fragment);
				transaction.commit();

				return true;

			}catch (Exception e2) {

				Log.v(TAG, ""+e2.getMessage());
				return true;
			}

		}
	}

	/*******
	 * sends the profile update request
	 ********/
	private void updateProfile(final UpdateProfilePerson person, final String apiAuthId, final String apiSecret, final String authTimeStamp, final String profileId, final String email) {

		// Sends the edited profile. On success the cache row is rewritten from the submitted
		// values (the server codes that the person's getters make of the spinner labels). The
		// current fragment is then removed, the back stack popped, and HomeFragment shown for
		// profileId.
		progressDialog.setMessage("Updating ...");
		// Shown here and closed in both response listeners.
		showProgress();

		String url = ApiConstants.UPDATE_PROFILE_URL; //update profile url

		// Post params to be sent to the server

		StringRequest strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Closed before parsing so the dialog goes away on every reply.
				hideProgress();
				try {
					JSONObject jObj = new JSONObject(response);
					String errorMsg = jObj.getString("error");
					JSONObject jsonError = new JSONObject(errorMsg);
					String errorMessage = jsonError.getString("message");

					// Uses the same error-body check as syncProfile; a reply without "error" drops
					// into the success handling.
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();


				} catch (JSONException ignored) { //this means no error json was returned hence process normal request

					try {
						JSONObject jObj = new JSONObject(response);

						String status = jObj.getString("status");

						if(status.equalsIgnoreCase("success")){

							//insert to sqlLite database
							final HashMap<String, String> profile = new HashMap<>();
							// Rebuilds the cache row from the submitted person rather than from
							// the server reply, using the cache's key names.
							profile.put("profileId", profileId);
							profile.put("firstname", person.getFirstName());
							profile.put("middlename", person.getMiddleName());
							profile.put("lastname", person.getLastName());
							profile.put("address_type", person.getAddressType());
							profile.put("city", person.getCity());
							profile.put("state", person.getState());
							profile.put("country", person.getCountry());
							profile.put("gender", person.getGender());
							profile.put("is_married", person.getIsMarried());
							profile.put("is_alive", person.getIsAlive());
							profile.put("date_of_birth", person.getBirthDate());
							profile.put("email", email);
							profile.put("last_modified_at", person.getTimestamp());


							profileCache.insertPerson(profile); ////save to database


							Toast.makeText(getActivity(), "Profile updated successfully",
									Toast.LENGTH_LONG).show();


							// Opens HomeFragment for the edited profile, whether or not it is the
							// logged-in user's.
							HomeFragment fragment = HomeFragment.newInstance(profileId);
							@SuppressWarnings("ConstantConditions")
							String fragmentTag = getString(R.string.title_home);

							FragmentManager fm = getActivity().getSupportFragmentManager();
							Fragment existingFragment = fm.findFragmentById(R.id.fragment_container);
							// The current fragment is removed and the back stack popped before the
							// replace, so going back does not return to this form.
							if (existingFragment != null) {
								FragmentTransaction ft = fm.beginTransaction();
								ft.remove(existingFragment);
								ft.commit();
								fm.popBackStack();
							}
							FragmentTransaction ftr = fm.beginTransaction();

							ftr.replace(R.id.fragment_container, fragment);

							ftr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

							ftr.commit();

						} else {
							Toast.makeText(getActivity(),
									"Error "+status, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException je) {
						Log.d(TAG, je.getMessage());
					}

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Shows Volley's message and closes the dialog so the form can be submitted again.
				Log.e(TAG, "Registration Error: " + error.getMessage());
				Toast.makeText(getActivity(), error.getMessage(),
						Toast.LENGTH_LONG).show();
				hideProgress();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// Every value comes from the person object, including ones the save handler does
				// not set, such as state and the birth names.
				Map<String, String> params = new HashMap<String, String>();

				params.put("address_type",person.getAddressType());
				params.put("birth_date",person.getBirthDate());
				params.put("birth_first_name",person.getBirthFirstName());
				params.put("birth_last_name",person.getBirthLastName());
				params.put("city",person.getCity());
				params.put("country",person.getCountry());
				params.put("first_name",person.getFirstName());
				params.put("gender", person.getGender());
				params.put("is_alive", person.getIsAlive());
				params.put("is_married", person.getIsMarried());
				params.put("last_name", person.getLastName());
				params.put("method", person.getMethod());
				params.put("middle_name", person.getMiddleName());
				params.put("name_suffix", person.getNameSuffix());
				params.put("profile_id", person.getProfileId());
				params.put("state", person.getState());
				params.put("timestamp", person.getTimestamp());



				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<String, String>();
				// The timestamp passed in from the click handler, the same value that went into
				// the person and its signature.
				params.put("timestamp", authTimeStamp);
				params.put("Accept", "application/json");
				///api auth id and api auth signature must be set
				params.put("api-auth-id", apiAuthId);
				params.put("api-auth-signature", person.getRequestSignature());
				return params;
			}

		};

		// Adding request to request queue
		String tag_string_req = "req_profile_update";
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);


	}



	/**
	 * On the "Gender" prompt it shows a toast and rewrites the selected item's view in red with
	 * the error text. The adapter's data is left as it is.
	 */
	private boolean validateGender() {
		String selectedGender = genderSpinner.getSelectedItem().toString();

		if(selectedGender.isEmpty() || selectedGender == "Gender") {
			Toast.makeText(getActivity(), "Please select gender to proceed",
					Toast.LENGTH_LONG).show();
			TextView errorText = (TextView)genderSpinner.getSelectedView();
			errorText.setTextColor(Color.RED);
			errorText.setText(R.string.gender_error_message);
			return false;
		}
		return true;
	}

	/**
	 * Whitespace-only input counts as empty. The error is shown on the layout and the field takes
	 * focus. A valid value clears any earlier error.
	 */
	private boolean validateFirstName() {
		if (firstNameEdit.getText().toString().trim().isEmpty()) {
			firstNameLayout.setError(getString(R.string.error_msg_firstname));
			focusView(firstNameEdit);
			return false;
		} else {
			firstNameLayout.setErrorEnabled(false);
		}

		return true;
	}

	/**
	 * Validating last name
	 */
	private boolean validateLastName() {
		// Applies the same whitespace-trimmed check to the last name, and clears the error when
		// the name is present.
		if (lastNameEdit.getText().toString().trim().isEmpty()) {
			lastNameLayout.setError(getString(R.string.error_msg_lastname));
			focusView(lastNameEdit);
			return false;
		} else {
			lastNameLayout.setErrorEnabled(false);
		}

		return true;
	}

	/**
	 * Bundle key written by newInstance and read in onCreate.
	 */
	private static final String ARG_PROFILE_ID = "profile_id";

	protected void showDialog(int id) {
		// Id 0 is the only one used in this code and the only one createDatePickerDialog builds a
		// dialog for.
		Dialog dialog = this.createDatePickerDialog(id);
		dialog.show();
	}

	@Override
	public void onStart() {
		// Only calls the superclass.
		super.onStart();
	}

	protected Dialog createDatePickerDialog(int id) {
		switch (id) {
			case 0:
				// The dialog opens on the current birth fields, which is today at first or the
				// last date picked.
				return new DatePickerDialog(getActivity(),
						dateSetListener,
						birthYear, birthMonth, birthDay);
		}
		return null;
	}


	private void updateDateText() {
		// Pads the month and day to two digits: birthMonth 8 gives displayMonth 9 and "09", and
		// birthDay 12 stays "12". The text is year-MM-dd, with the year as it is.
		int displayMonth = birthMonth + 1; //months are zero based
		String sMonth = (displayMonth/10==0)?"0"+Integer.toString((displayMonth)):""+Integer.toString((displayMonth));
		String sDay= (birthDay/10==0)?"0"+Integer.toString((birthDay)):""+Integer.toString((birthDay));
		dateText.setText(new StringBuilder().append(birthYear).append("-").append(sMonth).append("-").append(sDay).append(""));
	}
}
