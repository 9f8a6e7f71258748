/*
 * Exercises the profile editor and the add-relative form end to end, against the test server that
 * ServerTestBase provides. Each test registers a fresh account with its own phone number and opens
 * ProfileActivity from the intent that registration started. It then puts HomeFragment in the
 * container and drives the screens by clicking their views. Results are checked in three places:
 * the fragment left in fragment_container, the session preferences, and the local person table,
 * plus the object store or the SMS shadow where a test needs them. Server work finishes later, so
 * steps that depend on it are awaited with waitFor instead of being asserted at once.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.net.SpacesUploader;
import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

@RunWith(RobolectricTestRunner.class)
public class EditProfileAddRelativeTest extends ServerTestBase {

    /** Registers through the app, then opens the profile host on the home screen of the new user. */
    private ProfileActivity homeOfNewUser(String phone) {
        RegisterActivity register = register(phone, "Asha", "Rao");

        // The intent that RegisterActivity started after a successful registration is reused, so
        // ProfileActivity starts with the extras the app gave it. setup() takes the activity
        // through create, start and resume.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        // commitNow puts HomeFragment in place before this method returns. Its profile id comes
        // from the session, which registration has just filled in.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, HomeFragment.newInstance(session().getLoginProfileId()))
                .commitNow();
        return activity;
    }

    private static LoginPreferences session() {
        return AppController.getInstance().getSessionManager();
    }

    private static Fragment shown(ProfileActivity activity) {
        // Tests check the type of this fragment to see where a click navigated, for example back
        // to HomeFragment after a save.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static EditProfileFragment openEdit(ProfileActivity activity) {
        activity.findViewById(R.id.edit_profile).performClick();
        // The click only schedules the fragment change, so the main looper is run before the
        // container is read and cast.
        shadowOf(Looper.getMainLooper()).idle();
        EditProfileFragment edit = (EditProfileFragment) shown(activity);
        EditText first = edit.requireView().findViewById(R.id.firstname_edit);
        // The edit form is filled after it opens, from the local row or from the server. The wait
        // on a non-empty first name keeps tests from reading blank fields.
        waitFor(() -> first.getText().length() > 0);
        return edit;
    }

    @Test
    public void anEditIsSavedAndReadBackFromTheServer() {
        ProfileActivity activity = homeOfNewUser("9876500201");
        String profileId = session().getLoginProfileId();
        EditProfileFragment edit = openEdit(activity);
        assertEquals("Asha", ((EditText) edit.requireView().findViewById(R.id.firstname_edit)).getText().toString());
        // The registration passed no gender, so the new account's spinner shows the default,
        // "Male".
        assertEquals("Male", ((Spinner) edit.requireView().findViewById(R.id.gender_spinner)).getSelectedItem());

        ((EditText) edit.requireView().findViewById(R.id.middlename_edit)).setText("Devi");
        ((EditText) edit.requireView().findViewById(R.id.city_edit)).setText("Pune");
        ((Spinner) edit.requireView().findViewById(R.id.gender_spinner)).setSelection(2);
        // Saving is asynchronous, and the return to HomeFragment is the sign that it has finished.
        // The local row is only read after that.
        edit.requireView().findViewById(R.id.create_button).performClick();
        waitFor(() -> shown(activity) instanceof HomeFragment);

        FamilyDatabaseHelper db = AppController.getInstance().getSyncManager();
        HashMap<String, String> stored = db.getPerson(profileId);
        assertEquals("Pune", stored.get("city"));
        // The stored email equals the login email, so an edit that does not touch email keeps it.
        assertEquals(session().getLoginEmail(), stored.get("email"));

        // Without the local row the screen reads the profile back from the server.
        db.clearPersons();
        EditProfileFragment again = openEdit(activity);
        EditText city = again.requireView().findViewById(R.id.city_edit);
        // The city is awaited as well, rather than assuming every field is filled at the same
        // moment as the first name.
        waitFor(() -> city.getText().length() > 0);
        assertEquals("Pune", city.getText().toString());
        assertEquals("Devi", ((EditText) again.requireView().findViewById(R.id.middlename_edit)).getText().toString());
        // Selection index 2, saved above, reads back as "Female" after the round trip through the
        // server.
        assertEquals("Female", ((Spinner) again.requireView().findViewById(R.id.gender_spinner)).getSelectedItem());
    }

    @Test
    public void aMissingFirstNameIsRefused() {
        ProfileActivity activity = homeOfNewUser("9876500202");
        EditProfileFragment edit = openEdit(activity);
        ((EditText) edit.requireView().findViewById(R.id.firstname_edit)).setText(" ");
        edit.requireView().findViewById(R.id.create_button).performClick();
        // Validation fails locally with no server call, so running the looper once is enough and
        // no wait is needed.
        shadowOf(Looper.getMainLooper()).idle();

        TextInputLayout layout = edit.requireView().findViewById(R.id.firstname_layout);
        assertEquals(activity.getString(R.string.error_msg_firstname), layout.getError().toString());
        assertTrue(shown(activity) instanceof EditProfileFragment);
    }

    @Test
    public void aProfilePictureReachesTheObjectStoreAndTheRecord() throws Exception {
        ProfileActivity activity = homeOfNewUser("9876500203");
        String profileId = session().getLoginProfileId();
        EditProfileFragment edit = openEdit(activity);

        // A real 320 by 240 JPEG is written, so the picked URI points at a readable file whose
        // length can be compared later.
        File picture = new File(activity.getCacheDir(), "face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.requireView().findViewById(R.id.profile_frame).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser result is sent back as if the user had picked the file, and this starts the
        // upload.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The session URL changes to an object key of the form photos/<profileId>/IMG_... only
        // once the upload and the record update have finished.
        waitFor(() -> session().getLoginImageProfileUrl() != null
                && session().getLoginImageProfileUrl().startsWith("photos/" + profileId + "/IMG_"));
        String fullPath = session().getLoginImageProfileUrl();
        assertEquals(fullPath, AppController.getInstance().getSyncManager().getProfileImageUrl(profileId));
        HttpURLConnection get = (HttpURLConnection) new SpacesUploader().getPresignedUrl(fullPath).openConnection();
        assertEquals(200, get.getResponseCode());
        // A presigned GET returns exactly as many bytes as the local file, so the object was
        // stored without being re-encoded.
        assertEquals(picture.length(), get.getInputStream().readAllBytes().length);
    }

    @Test
    public void aRelativeIsAddedStoredAndInvitedBySms() {
        ProfileActivity activity = homeOfNewUser("9876500204");
        // A phone that may send SMS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // With SEND_SMS granted and the telephony-messaging feature present, the form sends the
        // invite through SmsManager, whose shadow records the message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        activity.findViewById(R.id.add_relative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddRelativeFragment add = (AddRelativeFragment) shown(activity);

        ((Spinner) add.requireView().findViewById(R.id.relationship)).setSelection(1);
        ((EditText) add.requireView().findViewById(R.id.first_name)).setText("Lata");
        ((EditText) add.requireView().findViewById(R.id.last_name)).setText("Rao");
        ((Spinner) add.requireView().findViewById(R.id.gender)).setSelection(2);
        ((CheckBox) add.requireView().findViewById(R.id.otherPhoneCheckBox)).performClick();
        // A number too short is flagged, and nothing is sent.
        EditText phone = add.requireView().findViewById(R.id.otherEmail);
        phone.setText("12345");
        add.requireView().findViewById(R.id.submit).performClick();
        // The expected outcome is that nothing happens, so there is no condition to wait for. The
        // test waits a fixed 700 ms of wall-clock time before checking that nothing was sent or
        // stored.
        long answered = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals("Enter valid phone number...", phone.getError().toString());
        assertTrue(shown(activity) instanceof AddRelativeFragment);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(0, DatabaseUtils.queryNumEntries(AppController.getInstance().getSyncManager().getReadableDatabase(),
                "person", "firstname = ?", new String[]{"Lata"}));

        // The dash is accepted. The number is stored as "+91" followed by the ten digits:
        // "98765-00299" becomes "+919876500299".
        phone.setText("98765-00299");
        add.requireView().findViewById(R.id.submit).performClick();

        waitFor(() -> shown(activity) instanceof HomeFragment);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertNotNull(sms.getLastSentTextMessageParams());
        assertEquals("+919876500299", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(activity.getString(R.string.relative_invite_txt), sms.getLastSentTextMessageParams().getText());
        String relativeId;
        try (android.database.Cursor person = AppController.getInstance().getSyncManager().getReadableDatabase()
                .rawQuery("SELECT profileId, gender, email FROM person WHERE firstname = ?", new String[]{"Lata"})) {
            assertTrue(person.moveToFirst());
            relativeId = person.getString(0);
            // The relative gets a numeric id greater than zero, which is then used to open its
            // edit screen.
            assertTrue(Integer.parseInt(relativeId) > 0);
            assertEquals("F", person.getString(1));
            // The phone number of a relative added this way is kept in the email column.
            assertEquals("+919876500299", person.getString(2));
        }

        // Editing the relative keeps the phone stored as the relative's email.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, EditProfileFragment.newInstance(relativeId)).commitNow();
        EditProfileFragment edit = (EditProfileFragment) shown(activity);
        // This is asserted right after commitNow with no wait, because the relative's row is local
        // and fills the form at once.
        assertEquals("Lata", ((EditText) edit.requireView().findViewById(R.id.firstname_edit)).getText().toString());
        ((EditText) edit.requireView().findViewById(R.id.city_edit)).setText("Nashik");
        edit.requireView().findViewById(R.id.create_button).performClick();
        waitFor(() -> shown(activity) instanceof HomeFragment);
        HashMap<String, String> stored = AppController.getInstance().getSyncManager().getPerson(relativeId);
        assertEquals("Nashik", stored.get("city"));
        assertEquals("+919876500299", stored.get("email"));
    }

    @Test
    public void aRelativeWithoutARelationshipIsRefusedAndBackLeadsHome() {
        ProfileActivity activity = homeOfNewUser("9876500205");
        activity.findViewById(R.id.add_relative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddRelativeFragment add = (AddRelativeFragment) shown(activity);
        ((EditText) add.requireView().findViewById(R.id.first_name)).setText("Lata");
        add.requireView().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner relationship = add.requireView().findViewById(R.id.relationship);
        // The relationship error appears as the text of the spinner's selected view, not as a
        // field error.
        assertEquals(activity.getString(R.string.reltype_error_message),
                ((android.widget.TextView) relationship.getSelectedView()).getText().toString());
        assertTrue(shown(activity) instanceof AddRelativeFragment);

        // Back from the add-relative form pops straight to HomeFragment.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void formsOfTheUserAndOthersFillAndAPictureUploadsAfterLeaving() throws Exception {
        // Lata's profile screen is taken off the started list unopened, so the next register waits for its own;
        // logged out, the next register screen does not open a profile at once.
        shadowOf(register("9876500206", "Lata", "Rao")).getNextStartedActivity();
        // The first account's profile id is kept before the second registration replaces the
        // session.
        String lataId = session().getLoginProfileId();
        session().setLoggedIn(false);
        ProfileActivity activity = homeOfNewUser("9876500207");
        String profileId = session().getLoginProfileId();
        // Without a profile id the add-relative form is the user's own.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, AddRelativeFragment.newInstance(null)).commitNow();
        // The form with no profile id shows the login full name, built from the registered first
        // and last names.
        assertEquals("Asha Rao", ((android.widget.TextView) shown(activity).requireView()
                .findViewById(R.id.temp_relative_name)).getText().toString());

        // Another member's profile, read from the server, leaves the user's own name alone.
        AppController.getInstance().getSyncManager().clearPersons();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, EditProfileFragment.newInstance(lataId)).commitNow();
        EditText first = shown(activity).requireView().findViewById(R.id.firstname_edit);
        waitFor(() -> first.getText().length() > 0);
        assertEquals("Lata", first.getText().toString());
        // Loading another member's profile leaves the session's full name unchanged.
        assertEquals("Asha Rao", session().getLoginFullname());

        // A one-word login name fills the form.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, HomeFragment.newInstance(profileId)).commitNow();
        // With a full name of one word, openEdit still finds a non-empty first name.
        session().setLoginFullname("Asha");
        EditProfileFragment edit = openEdit(activity);

        // A picture whose path has no dot, and the screen left before the photo record is answered.
        File picture = new File(System.getProperty("java.io.tmpdir"), "face");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.requireView().findViewById(R.id.profile_frame).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A progress above zero shows the upload has begun. The screen is then replaced while the
        // upload is still running.
        waitFor(() -> edit.profileProgress.getProgress() > 0);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, HomeFragment.newInstance(profileId)).commitNow();
        // The success toast still appears after the edit screen is gone, and the session URL is
        // updated.
        waitFor(() -> "Photo Uploaded Successfully".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(session().getLoginImageProfileUrl().startsWith("photos/" + profileId + "/IMG_"));
    }
}
