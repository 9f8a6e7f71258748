/*
 * Opens the profile home and its photos grid in a ProfileActivity under Robolectric and checks
 * what they show for a registered user and for one of their relatives. Users come from the
 * register screen, which leaves the session filled; the relative and the photo records are created
 * by direct form POSTs to the server, as no screen is driven to make them. Each test registers its
 * own phone number, and show hosts the fragment the same way for all three.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.GalleryImageItem;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import belnovan.database.LoginPreferences;

/** The profile home (header and tabs) and its photos tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeGalleryTest extends ServerTestBase {

    /** Registers through the register screen, which fills the session. */
    private static LoginPreferences registerAs(String phone, String first, String last) {
        // Returns the session the register flow filled, for its profile id and keys.
        ServerTestBase.register(phone, first, last);
        return AppController.getInstance().getSessionManager();
    }

    /** A form POST straight to the server, for data that other screens would have made. */
    private static JSONObject api(String route, String apiKey, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                System.getProperty(AppController.SERVER_PROPERTY) + "/api/v1/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The key is always sent here, taken from the session by the callers.
        c.setRequestProperty("api-auth-id", apiKey);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Names and values are both URL-encoded, e.g. "relation_name","Brother" gives
            // relation_name=Brother, pairs joined by '&'.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Any reply whose status is not success fails the test, with the reply as its message.
        assertEquals(reply.toString(), "success", reply.optString("status"));
        return reply;
    }

    /** The host with the given fragment in its container, as the app's screens put it there. */
    private static ProfileActivity show(Fragment fragment) {
        // A new host per call; commitNow puts the fragment in place and idling the main looper
        // runs its posted work before any check.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void homeShowsTheLoginProfileAndItsTabs() {
        LoginPreferences session = registerAs("9876510001", "Asha", "Rao");
        ProfileActivity activity = show(HomeFragment.newInstance(session.getLoginProfileId()));

        assertEquals("Asha Rao", ((TextView) activity.findViewById(R.id.nameText)).getText().toString());
        // The action bar title of the home is Home.
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        // For the login profile the edit button shows and the details button is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.details_profile).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Three tabs in this order: Relatives, Photos, Posts; only the Photos tab's icon is
        // checked.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Relatives", tabs.getTabAt(0).getText().toString());
        assertEquals("Photos", tabs.getTabAt(1).getText().toString());
        assertEquals("Posts", tabs.getTabAt(2).getText().toString());
        assertNotNull(tabs.getTabAt(1).getIcon());
    }

    @Test
    public void homeOfARelativeShowsTheirName() throws Exception {
        LoginPreferences session = registerAs("9876510002", "Meera", "Iyer");
        JSONObject relative = api("relative/add", session.getLoginApiKey(),
                "relation_name", "Brother", "relative_profile_id", session.getLoginProfileId(),
                "first_name", "Ravi", "last_name", "Iyer", "gender", "Male").getJSONObject("data");
        // The relative's profile id comes from the server's reply.
        String relativeId = relative.getString("profile_id");
        HashMap<String, String> person = new HashMap<>();
        person.put("profileId", relativeId);
        person.put("firstname", "Ravi");
        person.put("lastname", "Iyer");
        // The same person is also written to the local store through the sync manager, under keys
        // profileId, firstname and lastname, before the home opens.
        AppController.getInstance().getSyncManager().insertPerson(person);

        ProfileActivity activity = show(HomeFragment.newInstance(relativeId));

        assertEquals("Ravi Iyer", ((TextView) activity.findViewById(R.id.nameText)).getText().toString());
        // The edit button also shows on this relative's home, and details stays gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_profile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.details_profile).getVisibility());
    }

    @Test
    public void photosTabListsTheProfilesPhotosAndOpensOne() throws Exception {
        LoginPreferences session = registerAs("9876510003", "Kiran", "Das");
        String pid = session.getLoginProfileId();
        // Two photo records go straight into the login profile's album, differing only in their
        // numbered paths.
        api("photo/add", session.getLoginApiKey(), "album_id", session.getProfileAlbumId(), "profile_id", pid,
                "full_path", "photos/" + pid + "/IMG_1.jpg", "thumb_path", "photos/" + pid + "/tn_1.jpg");
        api("photo/add", session.getLoginApiKey(), "album_id", session.getProfileAlbumId(), "profile_id", pid,
                "full_path", "photos/" + pid + "/IMG_2.jpg", "thumb_path", "photos/" + pid + "/tn_2.jpg");

        ProfileActivity activity = show(new GalleryFragment(pid));
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        // Waits until both records reach the grid's adapter.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // A 1080 by 1920 layout gives the second item a view, so findViewByPosition(1) returns it.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        View second = grid.getLayoutManager().findViewByPosition(1);
        // The cell is titled by the last segment of full_path: IMG_2.jpg for
        // photos/<pid>/IMG_2.jpg.
        assertEquals("IMG_2.jpg", ((TextView) second.findViewById(R.id.selfieTitle)).getText().toString());
        second.findViewById(R.id.selfieView).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens at the tapped index, 1, with the flag that marks it as opened from the
        // gallery.
        assertEquals(1, viewer.getIntExtra("current_item", -1));
        assertTrue(viewer.getBooleanExtra("isFromGallery", false));
        // The whole list travels in a bundle under BUNDLE, in grid order, so index 1 is IMG_2.jpg.
        Bundle bundle = viewer.getBundleExtra("BUNDLE");
        @SuppressWarnings("unchecked")
        List<GalleryImageItem> images = (List<GalleryImageItem>) bundle.getSerializable("image_list");
        assertEquals(2, images.size());
        assertEquals("photos/" + pid + "/IMG_2.jpg", images.get(1).getPhoto_remote_path());
    }
}
