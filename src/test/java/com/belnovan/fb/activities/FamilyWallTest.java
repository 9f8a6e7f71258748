/*
 * Drives the family wall, the new-post form and a profile's posts tab inside a real
 * ProfileActivity under Robolectric, against a live server whose address comes from the
 * AppController.SERVER_PROPERTY system property. Setup registers a new user and a brother over
 * HTTP and writes the returned keys into the session, so the screens load as that user. Helpers
 * post form data or JSON straight to the server to seed posts and to read back what it kept, while
 * shownTexts reads the "name: text" rows out of whichever fragment fills the container. The last
 * test answers from a second server whose replies come from two static strings that the test
 * changes between screens.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import belnovan.database.LoginPreferences;

/** The family wall, a new post, and the posts of one profile, against the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class FamilyWallTest extends ServerTestBase {

    /**
     * Next username to register; setup takes it and then increments it, so consecutive setups
     * register new numbers, e.g. 9876510000 and then 9876510001.
     */
    private static long phone = 9876510000L;

    /**
     * Profile ids of the registered user and of the brother added in setup; the tests post as
     * either one.
     */
    private String me, brother;
    /**
     * Host built by open and read by shownTexts and the tests.
     */
    private ProfileActivity activity;

    /** One call to the server, as setup: form fields in pairs. */
    private static JsonObject call(String route, String apiKey, String... kv) throws Exception {
        // Builds key=value pairs joined by '&', e.g. "text","Hello family" gives
        // text=Hello+family; only values are URL-encoded, and an odd number of kv strings fails
        // with an index error.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=')
                    .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Each call opens a new connection under /api/v1/ on the configured server.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY)
                + "/api/v1/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null key sends no api-auth-id header, as register and posts/add do here.
        if (apiKey != null) c.setRequestProperty("api-auth-id", apiKey);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole body is parsed as a JSON object; a reply without status fails the assertion,
        // with the reply as its message.
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(reply.toString(), reply.has("status"));
        return reply;
    }

    /**
     * Adds a text post for the profile id in by, sent without a key.
     */
    private static JsonObject post(String by, String text) throws Exception {
        return call("posts/add", null, "posted_by", by, "post_type", "text", "text", text);
    }

    /** The posts the server lists for the family of profileId, as the wall asks for them. */
    private static JsonArray serverPosts(String profileId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY)
                + "/api/v1/posts/familyPosts").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The profile id is pasted into the JSON body as is, so it must not contain quotes.
            out.write(("{\"itemDetail\":[{\"posted_by_id\":\"" + profileId + "\"}]}").getBytes(StandardCharsets.UTF_8));
        }
        // Only the reply's data array is returned.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * Maps each listed post to its text field, in the order the server lists them.
     */
    private static List<String> serverTexts(String profileId) throws Exception {
        List<String> texts = new ArrayList<>();
        for (JsonElement e : serverPosts(profileId)) texts.add(e.getAsJsonObject().get("text").getAsString());
        return texts;
    }

    /** Registers a user with a brother, logs the user in as the login screen does. */
    @Before
    public void family() throws Exception {
        // Takes the current number, then advances the counter.
        String number = "" + (phone++);
        // The registration reply's data carries profile_id, api_key, api_secret and the posts
        // album and library ids used below.
        JsonObject s = call("register", null, "username", number, "fullname", "Asha Rao", "gender", "Female",
                "confirm_toc", "Y").getAsJsonObject("data");
        me = s.get("profile_id").getAsString();
        // The brother is added with the new user's key as a relative of me; only his profile id is
        // kept.
        brother = call("relative/add", s.get("api_key").getAsString(), "relation_name", "Brother",
                "relative_profile_id", me, "first_name", "Ravi", "last_name", "Rao", "gender", "Male")
                .getAsJsonObject("data").get("profile_id").getAsString();
        // Writes into the session what a login would leave there, so screens opened afterwards act
        // as this user.
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoggedIn(true);
        session.setLoginProfileId(me);
        session.setLoginFullname("Asha Rao");
        session.setLoginApiKey(s.get("api_key").getAsString());
        session.setLoginApiSecret(s.get("api_secret").getAsString());
        session.setProfilePostsAlbumId(s.get("posts_album_id").getAsString());
        session.setProfilePostsLibraryId(s.get("posts_library_id").getAsString());
    }

    private void open(Fragment fragment) {
        // A new ProfileActivity per call; commitNow attaches the fragment at once, and idling the
        // main looper then runs the work it posted.
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The post texts shown in the list now in the container. */
    private List<String> shownTexts() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        List<String> texts = new ArrayList<>();
        // Returns an empty list while no fragment or view is there yet, so a waiting condition
        // just stays false instead of throwing.
        if (shown == null || shown.getView() == null) return texts;
        RecyclerView list = shown.getView().findViewById(R.id.post_list_item);
        if (list == null || list.getAdapter() == null) return texts;
        // Lays the list out at 1080 by 20000 pixels so each row of a short list gets a view
        // holder; rows still without one are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row == null) continue;
            TextView text = row.itemView.findViewById(R.id.tv_post_text);
            TextView name = row.itemView.findViewById(R.id.postUserName);
            // Each row becomes "name: text", e.g. "Asha Rao: Hello family".
            texts.add(name.getText() + ": " + text.getText());
        }
        return texts;
    }

    @Test
    public void theWallShowsThePostsOfTheFamily() throws Exception {
        // Both posts are on the server before the wall opens.
        post(me, "Hello family");
        post(brother, "Back from the hills");

        open(FamilyWallFragment.newInstance(null));

        // Exactly two rows are expected, one post from each family member.
        waitFor(() -> shownTexts().size() == 2);
        List<String> texts = shownTexts();
        assertTrue(texts.toString(), texts.contains("Asha Rao: Hello family"));
        assertTrue(texts.toString(), texts.contains("Ravi Rao: Back from the hills"));
    }

    @Test
    public void aTextPostIsKeptAndAppearsOnTheWall() throws Exception {
        open(FamilyWallFragment.newInstance(null));
        // Waits until the post button is visible before tapping it.
        waitFor(() -> activity.findViewById(R.id.post_btn).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.post_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Posting with the status box still empty only raises a toast.
        activity.findViewById(R.id.btnPost).performClick();
        assertEquals("Write something to post", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editTextStatus)).setText("Dinner on Sunday");
        activity.findViewById(R.id.btnPost).performClick();

        waitFor(() -> shownTexts().contains("Asha Rao: Dinner on Sunday"));
        // After a successful post the container holds the wall again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof FamilyWallFragment);
        // The server kept exactly one post for me, with the typed text.
        assertEquals(List.of("Dinner on Sunday"), serverTexts(me));
        // A text post must not show the photo-post success toast.
        assertFalse(ShadowToast.showedToast("Photo post created Successfully"));
    }

    @Test
    public void anImagePostIsUploadedKeptAndShown() throws Exception {
        open(FamilyWallFragment.newInstance(null));
        waitFor(() -> activity.findViewById(R.id.post_btn).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.post_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // what the picker hands back: a photo on the device
        File picture = new File(activity.getFilesDir(), "garden.jpg");
        byte[] bytes;
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 bitmap written as JPEG plays the photo on the device; its exact bytes are
            // kept to compare with what the server stores.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        bytes = Files.readAllBytes(picture.toPath());
        // The picked file path and MIME type are set before the provider is registered under the
        // "media" authority that the returned content URI uses.
        PickedMedia.path = picture.getPath();
        PickedMedia.type = "image/jpeg";
        Robolectric.setupContentProvider(PickedMedia.class, "media");
        // as on SDK 35: no storage permission, the tap opens the chooser at once
        activity.findViewById(R.id.addMedia).performClick();
        // The tap starts a chooser for a result, which the test answers as the picker would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.editTextStatus)).setText("Our garden");
        activity.findViewById(R.id.btnPost).performClick();

        waitFor(() -> shownTexts().contains("Asha Rao: Our garden"));
        // The first post listed for me is the image post, the only one made in this test.
        JsonObject kept = serverPosts(me).get(0).getAsJsonObject();
        assertEquals("image", kept.get("post_type").getAsString());
        String key = kept.get("media_url").getAsString();
        // Expected key layout: photos/<profile id>/IMG_…jpg.
        assertTrue(key, key.startsWith("photos/" + me + "/IMG_") && key.endsWith(".jpg"));
        HttpURLConnection stored = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY)
                + "/belnovan-fb/" + key).openConnection();
        // The object stored under that key has the same bytes as the picked file, so the upload
        // sends the file unchanged.
        assertTrue(Arrays.equals(bytes, stored.getInputStream().readAllBytes()));
    }

    @Test
    public void thePostsTabShowsOnlyThatProfilesPosts() throws Exception {
        post(me, "Hello family");
        post(brother, "Back from the hills");
        // A third brother post, shared with me, so the tab must list both of his posts but not my
        // "Hello family".
        call("post/share", null, "post_id", post(brother, "A photo of us").getAsJsonObject("data")
                .get("post_id").getAsString(), "shared_by", brother, "shared_with_ids", me);

        open(PostFragment.newInstanceForProfile(brother, true));

        waitFor(() -> shownTexts().size() == 2);
        List<String> texts = shownTexts();
        assertTrue(texts.toString(), texts.contains("Ravi Rao: Back from the hills"));
        assertTrue(texts.toString(), texts.contains("Ravi Rao: A photo of us"));
        // On this tab the post button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.post_btn).getVisibility());
    }

    /**
     * Replies the second server hands out; static so the lambda below reads their current values,
     * letting the test change replies between screens, which a reassigned local could not do.
     */
    private static String tree, feed;

    /**
     * Replies the stub never gives, from a second server: a failed tree, a tree whose first member has no
     * birth_date, then posts, one without media_duration.
     */
    @Test
    public void aFailedTreeOrABrokenPostLeavesTheWallUsable() throws Exception {
        post(me, "Hello");
        // Feed holding only the "Hello" post, taken before two more posts are added.
        feed = "{\"status\":\"success\",\"data\":" + serverPosts(me) + "}";
        post(me, "Bye");
        post(me, "Later");
        // A live listing after all three posts; its second entry then loses media_duration.
        JsonArray broken = serverPosts(me);
        broken.get(1).getAsJsonObject().remove("media_duration");
        // Requests whose path contains activetree get the tree reply, all others the feed; the
        // second server is closed when the block ends.
        try (AutoCloseable second = secondServer(path -> path.contains("activetree") ? tree : feed)) {
            // Member template: id, first name, then extra fields appended inside the profile
            // object; Nia gets none, Ben an empty birth_date.
            String member = "{\"profile\":{\"profile_id\":\"%s\",\"first_name\":\"%s\",\"last_name\":\"Rao\",\"profile_thumbnail_url\":\"\"%s}}";
            tree = "{\"status\":\"success\",\"data\":[" + String.format(member, "91", "Nia", "") + ","
                    + String.format(member, "92", "Ben", ",\"birth_date\":\"\"") + "]}";
            open(FamilyWallFragment.newInstance(null));
            // The wall's posts come from the feed, so only "Hello" is expected.
            waitFor(() -> shownTexts().equals(List.of("Asha Rao: Hello")));
            View share = ((RecyclerView) activity.findViewById(R.id.post_list_item)).findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.rl_btn_share);
            // The share list comes from the list's own tree request: the dialog opens again until it has answered.
            waitFor(() -> {
                share.performClick();
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                dialog.dismiss();
                // Two share candidates are expected, one per tree member, Nia included though she
                // has no birth_date.
                return dialog.getRecyclerView().getAdapter().getItemCount() == 2;
            });

            // From here the tree request fails; the wall must still load its posts.
            tree = "{\"status\":\"failed\"}";
            open(FamilyWallFragment.newInstance(null));
            waitFor(() -> shownTexts().equals(List.of("Asha Rao: Hello")));
            // No dialog is left showing after the failed tree.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Later feed requests get the listing with the broken second entry.
            feed = "{\"status\":\"success\",\"data\":" + broken + "}";
            // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh
            // directly, which refreshes the wall without a swipe gesture.
            java.lang.reflect.Field refresh = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            refresh.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                    refresh.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
            // After the refresh only "Later" is expected on the wall.
            waitFor(() -> shownTexts().equals(List.of("Asha Rao: Later")));
        }
    }
}
