/*
 * Checks the family-members list shown inside ProfileActivity, using data created on the test
 * server. A new profile registers through the app, its relatives are added with direct form POSTs
 * sent under the session's API key, and the drawer entry then opens FamilyMemberFragment, whose
 * RecyclerView is polled until one row per relative is bound. row and options find a row's views
 * and its popup, member reads the server's own listing to learn profile ids, and started reads
 * intents launched by the activity field. The first test covers call, SMS, tree and home from a
 * row; the second covers the invite dialog.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The relatives list, reached from the drawer's "family members" entry. */
@RunWith(RobolectricTestRunner.class)
public class RelativesListTest extends ServerTestBase {

    /**
     * Set by openList; started() reads this activity's launched intents, so openList must run
     * before it.
     */
    private ProfileActivity activity;

    /** A form POST to the server under the session's key, as the add-relative screen sends it. */
    private static JSONObject call(String route, String... fields) throws Exception {
        // The server's base URL comes from the system property named by
        // AppController.SERVER_PROPERTY, and the route is appended after "/api/v1/".
        URL url = new URL(System.getProperty(AppController.SERVER_PROPERTY) + "/api/v1/" + route);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The API key is read from the session, so a profile must already be logged in; otherwise
        // the header carries whatever the session holds.
        c.setRequestProperty("api-auth-id", AppController.getInstance().getSessionManager().getLoginApiKey());
        StringBuilder body = new StringBuilder();
        // fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException;
        // values are URL-encoded, for example ("first_name", "Lata Rao") gives
        // "first_name=Lata+Rao".
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For HTTP error statuses getInputStream throws an IOException, so a failed call fails the
        // test here instead of returning a JSON body.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String self() {
        return AppController.getInstance().getSessionManager().getLoginProfileId();
    }

    /** Adds a relative of the logged-in profile through the server. */
    private static void add(String first, String relation, String phone) throws Exception {
        // The relative is linked to the logged-in profile through relative_profile_id, and the
        // phone travels in the relative_email field; the reply's status must be "success".
        assertEquals("success", call("relative/add", "relation_name", relation, "relative_profile_id", self(),
                "first_name", first, "last_name", "Rao", "relative_email", phone).getString("status"));
    }

    /** Asha registers through the app; her relatives are added; the drawer opens "family members". */
    private RecyclerView openList(String phone, String... relatives) throws Exception {
        // The intent that RegisterActivity started carries the new profile id, and it is reused to
        // build ProfileActivity.
        RegisterActivity register = register(phone, "Asha", "Rao");
        // relatives is read in triples of first name, relation and phone.
        for (int i = 0; i < relatives.length; i += 3) add(relatives[i], relatives[i + 1], relatives[i + 2]);
        activity = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_familymembers)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof FamilyMemberFragment);
        RecyclerView list = activity.findViewById(R.id.family_member_list);
        // One row per triple is expected: six strings give two rows. Only attached children are
        // counted.
        waitFor(() -> list.getChildCount() == relatives.length / 3);
        return list;
    }

    /** The row that shows this name. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Matches the row's fname text exactly against first and last name joined by one
            // space.
            if (((TextView) v.findViewById(R.id.fname)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row's options button and returns the popup's content. */
    private static View options(View row) {
        row.findViewById(R.id.member_options).performClick();
        // The popup is the latest one recorded by the application's shadow and must be showing
        // after the tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The relative of that name, as the server lists it. */
    private static JSONObject member(String name) throws Exception {
        // Lists the profile's relatives with active "0" and matches them by the same "first last"
        // form the rows display; a missing name fails with an AssertionError.
        JSONArray data = call("relative/members", "profile_id", self(), "active", "0").getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject p = data.getJSONObject(i).getJSONObject("profile");
            if ((p.getString("first_name") + " " + p.getString("last_name")).equals(name)) return p;
        }
        throw new AssertionError("no member " + name);
    }

    @Test
    public void relativesShowAndTheirRowsCallTextOpenHomeAndTree() throws Exception {
        RecyclerView list = openList("9876544001", "Lata", "Biological Mother", "+919876544101",
                "Kiran", "Brother", "+919876544102");
        // The server-assigned profile id is what the tree and home screens must receive for this
        // relative.
        String lata = member("Lata Rao").getString("profile_id");
        View row = row(list, "Lata Rao");
        assertEquals("Biological Mother", ((TextView) row.findViewById(R.id.relation)).getText().toString());
        assertEquals("Brother", ((TextView) row(list, "Kiran Rao").findViewById(R.id.relation)).getText().toString());

        row.findViewById(R.id.call_btn).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Both the dial and SMS intents use the phone that was sent as relative_email.
        assertEquals("tel:+919876544101", dial.getDataString());

        row.findViewById(R.id.sms_btn).performClick();
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+919876544101", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Download"));

        View popup = options(row);
        assertEquals("Lata Rao", ((TextView) popup.findViewById(R.id.user_name_text)).getText().toString());
        popup.findViewById(R.id.view_tree_btn).performClick();
        // Choosing the tree closes the popup before the tree activity starts.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Intent tree = started();
        assertEquals(FamilyTreeActivity.class.getName(), tree.getComponent().getClassName());
        assertEquals(lata, tree.getStringExtra("mProfileId"));

        // Tapping the row itself opens HomeFragment, whose profileId argument is the relative's
        // id.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertEquals(lata, home.requireArguments().getString("profileId"));
    }

    @Test
    public void inviteChecksTheNumberTakesTheChosenCodeReachesTheServerAndOpensSms() throws Exception {
        // An empty phone leaves the relative without a number, which is the case the invite option
        // is tested on.
        RecyclerView list = openList("9876544002", "Kiran", "Brother", "");
        options(row(list, "Kiran Rao")).findViewById(R.id.member_invite).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.dialog_phone_input);
        TextView code = dialog.findViewById(R.id.code_view);

        phone.setText("12345");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five digits are refused with an error on the field, and the dialog stays open.
        assertEquals("Enter valid phone number...", phone.getError().toString());
        assertTrue(dialog.isShowing());
        // neither a phone nor an email: nothing is sent
        phone.setText("not a number");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());

        // the dial-code picker lists every country; India's entry sets +91
        dialog.findViewById(R.id.container_code).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView codes = picker.getListView();
        // The last entry ending in " India" is kept; if none matched, -1 would be clicked.
        int india = -1;
        for (int i = 0; i < codes.getCount(); i++) {
            if (codes.getItemAtPosition(i).toString().endsWith(" India")) india = i;
        }
        shadowOf(codes).performItemClick(india);
        assertEquals("+91", code.getText().toString());

        // The dash is dropped and the chosen code is prefixed: "98765-44202" with +91 gives
        // "+919876544202", which the SMS intent targets and the server stores as the relative's
        // username.
        phone.setText("98765-44202");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+919876544202", sms.getDataString());
        assertEquals("+919876544202", member("Kiran Rao").getString("username"));
    }
}
