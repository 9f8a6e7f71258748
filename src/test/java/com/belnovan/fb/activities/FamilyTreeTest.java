/*
 * Checks the family tree screen against the test server. Each test first builds a family through
 * direct form POSTs, registering one account and adding five relatives, then writes that account's
 * keys into the session. FamilyTreeActivity is opened and the test waits until the expected names
 * are laid out. From there it checks node geometry, the actions in a node's popup (view tree,
 * invite, delete), scrolling and flinging on a small screen, and the loading dialog being closed
 * when the activity is destroyed. member() reads the tree straight from the server, to confirm
 * what the screen's actions changed there.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.TreeRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import belnovan.database.LoginPreferences;

/** The family tree, on a screen large enough to show a whole small family. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp")
public class FamilyTreeTest extends ServerTestBase {

    /**
     * Set by family() and used by member() to read the tree with the same credentials.
     */
    private String apiKey;
    private String profileId;

    /** A form POST to the server, as another device of the family would send it. */
    private static JSONObject call(String route, String key, String... fields) throws Exception {
        // The server base URL comes from the system property named by
        // AppController.SERVER_PROPERTY, and every route sits under /api/v1/.
        URL url = new URL(System.getProperty(AppController.SERVER_PROPERTY) + "/api/v1/" + route);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // register is called with a null key, so that request goes out without the api-auth-id
        // header.
        if (key != null) c.setRequestProperty("api-auth-id", key);
        StringBuilder body = new StringBuilder();
        // Fields come in name, value pairs. Only values are URL-encoded, and an odd count fails at
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a refused call fails the test
        // rather than returning JSON.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Asha registers and, through the server, adds three generations: her parents Ravi and Lata,
     * her brother Kiran, her husband Vikram and their son Arjun. The session is hers.
     */
    private void family(String phone) throws Exception {
        // The reply's "data" object carries the keys and ids used both for the session and for the
        // calls below.
        JSONObject s = call("register", null, "username", phone, "fullname", "Asha Rao", "gender", "Female",
                "confirm_toc", "Y").getJSONObject("data");
        apiKey = s.getString("api_key");
        profileId = s.getString("profile_id");
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoginApiKey(apiKey);
        session.setLoginApiSecret(s.getString("api_secret"));
        session.setLoginProfileId(profileId);
        session.setLoginUserId(s.getString("user_id"));
        // With the session filled as a login would fill it, the activities load this account's
        // tree.
        session.setLoggedIn(true);
        String[][] relatives = {{"Ravi", "Biological Father"}, {"Lata", "Biological Mother"}, {"Kiran", "Brother"},
                {"Vikram", "Husband"}, {"Arjun", "Son"}};
        for (String[] r : relatives) {
            // Each relative is added in relation to the registered profile, so every relation is
            // seen from that person.
            JSONObject reply = call("relative/add", apiKey, "relation_name", r[1], "relative_profile_id", profileId,
                    "first_name", r[0], "last_name", "Rao");
            assertEquals("success", reply.getString("status"));
        }
    }

    /** Lets the main thread run its due work and draw frames. */
    private static boolean settle() {
        // Advances the main looper's clock by 20 ms so posted work and frames run. It returns true
        // so it can be chained with && inside a waitFor condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /** The nodes on screen, by the name they show. */
    private static Map<String, View> shown(TreeRecyclerView tree) {
        // Only the rows attached to the view are listed, so nodes scrolled off screen are missing,
        // which the scroll test relies on. Two nodes with the same name would keep only the last.
        Map<String, View> nodes = new HashMap<>();
        for (int i = 0; i < tree.getChildCount(); i++) {
            View v = tree.getChildAt(i);
            nodes.put(((TextView) v.findViewById(R.id.name)).getText().toString(), v);
        }
        return nodes;
    }

    private static Rect box(View v) {
        // Coordinates are relative to the tree view, so boxes of different nodes can be compared
        // directly.
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private static String relation(View node) {
        return ((TextView) node.findViewById(R.id.relation_name)).getText().toString();
    }

    /**
     * The six names are the registered account plus its five relatives, each with the last name
     * Rao.
     */
    private static final Set<String> FAMILY =
            Set.of("Ravi Rao", "Lata Rao", "Asha Rao", "Kiran Rao", "Vikram Rao", "Arjun Rao");

    private FamilyTreeActivity openTree() {
        FamilyTreeActivity activity = Robolectric.buildActivity(FamilyTreeActivity.class).setup().get();
        TreeRecyclerView tree = activity.findViewById(R.id.rv_member_family_tree);
        // equals is used rather than containsAll, so an extra or missing node keeps the test
        // waiting.
        waitFor(() -> settle() && shown(tree).keySet().equals(FAMILY));
        return activity;
    }

    /** Taps the node and returns the popup it opens. */
    private static View popupOf(View node) {
        node.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private JSONObject member(String name) throws Exception {
        // The whole tree is fetched again on each call, and the first member with that full name
        // is returned, or null if there is none.
        JSONArray members = call("tree/get/" + profileId, apiKey).getJSONObject("data").getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("full_name").equals(name)) return members.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void threeGenerationsAreLaidOutWithoutOverlapParentsAboveChildren() throws Exception {
        family("9876511001");
        FamilyTreeActivity activity = openTree();
        Map<String, View> nodes = shown(activity.findViewById(R.id.rv_member_family_tree));

        List<View> all = new ArrayList<>(nodes.values());
        // Every pair is compared once, so six nodes give 15 checks.
        for (int i = 0; i < all.size(); i++) {
            for (int j = i + 1; j < all.size(); j++) {
                assertFalse(Rect.intersects(box(all.get(i)), box(all.get(j))));
            }
        }
        Rect ravi = box(nodes.get("Ravi Rao")), lata = box(nodes.get("Lata Rao")), asha = box(nodes.get("Asha Rao"));
        Rect kiran = box(nodes.get("Kiran Rao")), vikram = box(nodes.get("Vikram Rao")), arjun = box(nodes.get("Arjun Rao"));
        // couples and siblings share a row; each generation lies below the one before
        assertEquals(ravi.top, lata.top);
        assertEquals(asha.top, kiran.top);
        assertEquals(asha.top, vikram.top);
        assertTrue(ravi.bottom < asha.top);
        assertTrue(asha.bottom < arjun.top);
        // a parent couple is centred over its children: Asha with Vikram beside her, and Kiran
        int parents = (ravi.left + lata.right) / 2;
        int children = ((Math.min(asha.left, vikram.left) + Math.max(asha.right, vikram.right)) / 2 + kiran.centerX()) / 2;
        // One pixel of slack covers the rounding of the integer divisions.
        assertTrue(Math.abs(parents - children) <= 1);
        assertEquals("self", relation(nodes.get("Asha Rao")));
        assertEquals("Biological Father", relation(nodes.get("Ravi Rao")));
    }

    @Test
    public void viewTreeShowsTheTreeOfTheTappedMember() throws Exception {
        family("9876511002");
        FamilyTreeActivity activity = openTree();
        TreeRecyclerView tree = activity.findViewById(R.id.rv_member_family_tree);

        View popup = popupOf(shown(tree).get("Vikram Rao"));
        assertEquals("Vikram Rao", ((TextView) popup.findViewById(R.id.popupTextView)).getText().toString());
        popup.findViewById(R.id.view_tree_btn).performClick();

        // Vikram's own line: himself with his wife Asha, and their son; her parents are not his line
        waitFor(() -> settle() && shown(tree).keySet().equals(Set.of("Vikram Rao", "Asha Rao", "Arjun Rao")));
        Map<String, View> nodes = shown(tree);
        assertEquals("self", relation(nodes.get("Vikram Rao")));
        // Seen from his own tree, the same person shows as "Wife".
        assertEquals("Wife", relation(nodes.get("Asha Rao")));
        assertTrue(box(nodes.get("Asha Rao")).bottom < box(nodes.get("Arjun Rao")).top);
    }

    @Test
    public void inviteFromTheTreeReachesTheServerThenOpensTheSmsComposer() throws Exception {
        family("9876511003");
        FamilyTreeActivity activity = openTree();
        View popup = popupOf(shown(activity.findViewById(R.id.rv_member_family_tree)).get("Kiran Rao"));
        popup.findViewById(R.id.invite_relative_btn).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.phone_no);
        phone.setText("12345");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A number that is too short is flagged on the field, and the dialog stays open.
        assertEquals("Enter valid phone number...", phone.getError().toString());
        assertTrue(dialog.isShowing());

        // The country code is read from the dialog, so the expected values below do not fix one in
        // advance.
        String code = ((TextView) dialog.findViewById(R.id.country_code)).getText().toString();
        phone.setText("9876522003");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // The invite goes to the server before the composer opens, so the test waits for the
        // started intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + code + "9876522003", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Download"));
        // The server now holds the invited member's username as the country code followed by the
        // number.
        assertEquals(code + "9876522003", member("Kiran Rao").getString("username"));
    }

    @Test
    public void deleteFromTheTreeReachesTheServerAndReloadsTheTree() throws Exception {
        family("9876511004");
        FamilyTreeActivity activity = openTree();
        View popup = popupOf(shown(activity.findViewById(R.id.rv_member_family_tree)).get("Kiran Rao"));
        popup.findViewById(R.id.delete_relative_btn).performClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The tree reloads by starting a new FamilyTreeActivity and finishing the current one.
        assertEquals(FamilyTreeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("Kiran Rao was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(null, member("Kiran Rao"));
        // Only the deleted member is gone, and the other relatives remain on the server.
        assertNotNull(member("Ravi Rao"));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void aTreeWiderThanTheScreenScrollsAndFlings() throws Exception {
        family("9876511005");
        FamilyTreeActivity activity = Robolectric.buildActivity(FamilyTreeActivity.class).setup().get();
        TreeRecyclerView tree = activity.findViewById(R.id.rv_member_family_tree);
        // the tree opens on Asha; her brother, two nodes to her right, is off screen
        waitFor(() -> settle() && shown(tree).containsKey("Asha Rao"));
        assertFalse(shown(tree).containsKey("Kiran Rao"));
        int ashaLeft = shown(tree).get("Asha Rao").getLeft();

        // A 300-pixel drag to the right brings the brother into view and pushes the starting node
        // out of view.
        tree.scrollBy(300, 0);
        settle();
        assertTrue(shown(tree).containsKey("Kiran Rao"));
        assertFalse(shown(tree).containsKey("Asha Rao"));

        // a fling back keeps going frame after frame, past where the drag started
        tree.fling(-8000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shown(tree).containsKey("Kiran Rao"));
        // The node ends up further right than where it first opened, so the fling went past the
        // drag's start.
        assertTrue(shown(tree).get("Asha Rao").getLeft() > ashaLeft);

        // and so does a vertical one
        int ashaTop = shown(tree).get("Asha Rao").getTop();
        // A positive vertical velocity moves the content up, so the node's top drops by more than
        // 200 pixels.
        tree.fling(0, 8000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(tree).get("Asha Rao").getTop() < ashaTop - 200);
    }

    @Test
    public void leavingWhileTheTreeLoadsClosesItsDialog() {
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoggedIn(true);
        // Only a logged-in session and a profile id are needed, because the test stops before any
        // loading result matters.
        session.setLoginProfileId("7");
        org.robolectric.android.controller.ActivityController<FamilyTreeActivity> controller =
                Robolectric.buildActivity(FamilyTreeActivity.class).create();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Destroying the activity while it is still loading has to close the dialog, so it is not
        // left showing.
        controller.destroy();
        assertFalse(dialog.isShowing());
    }
}
