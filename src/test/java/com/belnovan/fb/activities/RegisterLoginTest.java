/*
 * Exercises phone-code registration and login against the test server, then checks the activity
 * that is started, the session in AppController's session manager and the local user table.
 * sendCode types a number and taps the send button; startRegister fills the name fields first, and
 * the code is then read with lastVerificationCode and typed in before verify is tapped.
 * Verification replies arrive asynchronously, so tests poll with peekNextStartedActivity, which
 * leaves the intent in place, before getNextStartedActivity consumes it. Further tests cover a
 * wrong code, the dial-code picker, phone-hint parsing, the SMS consent receiver and a phone the
 * server does not know.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import belnovan.database.LoginPreferences;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest extends ServerTestBase {

    /**
     * The phone field's id is a parameter because the register screen uses phone_edit_text and the
     * login screen uses phone_input; idling afterwards runs the work the send click posts.
     */
    private static void sendCode(android.app.Activity activity, int phoneId, String phone) {
        ((EditText) activity.findViewById(phoneId)).setText(phone);
        activity.findViewById(R.id.send_otp_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The names typed here are what the session later reports as full name, joined by a space:
     * "Asha" and "Rao" give "Asha Rao".
     */
    private RegisterActivity startRegister(String phone) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.first_name_edit_text)).setText("Asha");
        ((EditText) activity.findViewById(R.id.last_name_edit_text)).setText("Rao");
        sendCode(activity, R.id.phone_edit_text, phone);
        return activity;
    }

    @Test
    public void registersThenLogsInAgainWithTheSessionCleared() {
        RegisterActivity register = startRegister("9876500001");
        // The dial-code label starts at "+91" before any choice is made.
        assertEquals("+91", ((TextView) register.findViewById(R.id.mobile_code_text)).getText().toString());
        ((EditText) register.findViewById(R.id.otp_edit_text)).setText(lastVerificationCode());
        register.findViewById(R.id.verify_otp_button).performClick();

        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        LoginPreferences session = AppController.getInstance().getSessionManager();
        assertTrue(session.isLoggedIn());
        String profileId = session.getLoginProfileId();
        // The profile id in the intent that starts ProfileActivity must match the one stored in
        // the session.
        assertEquals(profileId, next.getStringExtra("mProfileId"));
        assertEquals("Asha Rao", session.getLoginFullname());
        // No gender field is touched, so "Male" is the gender that registration stores here.
        assertEquals("Male", session.getLoginGender());

        // The session is cleared before logging in with the same phone, so everything asserted
        // afterwards was written by the login path; login opens the wall through which_fragment
        // "familywall".
        session.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, R.id.phone_input, "9876500001");
        ((EditText) login.findViewById(R.id.otp_input)).setText(lastVerificationCode());
        login.findViewById(R.id.verify_otp_button).performClick();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("familywall", next.getStringExtra("which_fragment"));
        assertTrue(session.isLoggedIn());
        assertEquals(profileId, session.getLoginProfileId());
        // The local user table must hold the same profile id and API key as the session;
        // try-with-resources closes the cursor even if an assertion fails.
        try (android.database.Cursor user = AppController.getInstance().getSyncManager().getReadableDatabase()
                .rawQuery("SELECT profileId, api_key FROM user", null)) {
            assertTrue(user.moveToFirst());
            assertEquals(profileId, user.getString(0));
            assertEquals(session.getLoginApiKey(), user.getString(1));
        }
    }

    @Test
    public void aWrongCodeIsRefusedAndNothingIsStored() {
        RegisterActivity register = startRegister("9876500002");
        String code = lastVerificationCode();
        EditText otp = register.findViewById(R.id.otp_edit_text);
        // Picks a code that always differs from the one issued: "111111" when the issued code is
        // "000000", otherwise "000000".
        otp.setText(code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.verify_otp_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A refused code shows an error on the field, starts no activity and leaves the session
        // logged out.
        assertEquals("Enter correct otp...", otp.getError().toString());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(AppController.getInstance().getSessionManager().isLoggedIn());
    }

    @Test
    public void theDialCodePickerSetsTheChosenCodeAndTheListDoesNotGrow() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView code = login.findViewById(R.id.mobile_country_dail_code);
        assertEquals("+91", code.getText().toString());
        // The number of entries is read before a RegisterActivity is built, so the equality check
        // catches the shared country-code list gaining duplicate entries when the second screen
        // loads it.
        int entries = app.net.CountryCodes.getCountryCodes().size();
        Robolectric.buildActivity(RegisterActivity.class).setup();
        assertEquals(entries, app.net.CountryCodes.getCountryCodes().size());

        login.findViewById(R.id.mobile_code_layout).performClick();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(entries, dialog.getListView().getCount());
        // Picking entry 0 sets "+376".
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+376", code.getText().toString());

        // Scans the shared list for the entry ending in "Guadeloupe"; if no entry matches, get
        // throws IndexOutOfBoundsException and the test fails there.
        int guadeloupe = 0;
        while (!app.net.CountryCodes.getCountryCodes().get(guadeloupe).endsWith("Guadeloupe")) guadeloupe++;
        login.findViewById(R.id.mobile_code_layout).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getListView()).performItemClick(guadeloupe);
        // Guadeloupe's entry sets "+590" without an idle, so the label is updated synchronously by
        // the item click.
        assertEquals("+590", code.getText().toString());
    }

    @Test
    public void thePhoneNumberHintFillsTheLastTenDigits() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent hint = new Intent().putExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY,
                new com.google.android.gms.auth.api.credentials.Credential.Builder("+91 98765-00003").build());
        // A hint with spaces and a dash, "+91 98765-00003", keeps only its last ten digits,
        // "9876500003"; the second hint "(987) 650 0004" drops its brackets and spaces to give
        // "9876500004".
        login.onActivityResult(22222, android.app.Activity.RESULT_OK, hint);
        assertEquals("9876500003", ((EditText) login.findViewById(R.id.phone_input)).getText().toString());
        hint.putExtra(com.google.android.gms.auth.api.credentials.Credential.EXTRA_KEY,
                new com.google.android.gms.auth.api.credentials.Credential.Builder("(987) 650 0004").build());
        login.onActivityResult(22222, android.app.Activity.RESULT_OK, hint);
        assertEquals("9876500004", ((EditText) login.findViewById(R.id.phone_input)).getText().toString());
    }

    @Test
    public void theSmsConsentReceiverHandsOnTheConsentIntent() {
        com.belnovan.fb.receiver.SmsBroadcastReceiver receiver = new com.belnovan.fb.receiver.SmsBroadcastReceiver();
        // A one-element array is used so the lambda, which may only capture effectively final
        // variables, can record the intent it receives.
        Intent[] handed = new Intent[1];
        receiver.consentListener = consent -> handed[0] = consent;
        Intent consent = new Intent("consent");
        // A successful SMS_RETRIEVED broadcast that carries a consent intent; the receiver must
        // pass that same intent to consentListener.
        Intent sms = new Intent(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS,
                        new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.SUCCESS))
                .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        receiver.onReceive(org.robolectric.RuntimeEnvironment.getApplication(), sms);
        assertEquals("consent", handed[0].getAction());
    }

    @Test
    public void anUnknownPhoneGetsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, R.id.phone_input, "9876500099");
        ((EditText) login.findViewById(R.id.otp_input)).setText(lastVerificationCode());
        login.findViewById(R.id.verify_otp_button).performClick();

        // The send step itself shows "Code Sent", so the wait is for a later, different toast,
        // which carries the server's reply to the unknown phone.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && !"Code Sent".equals(ShadowToast.getTextOfLatestToast()));
        // That reply must start no activity and leave the session logged out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppController.getInstance().getSessionManager().isLoggedIn());
    }
}
