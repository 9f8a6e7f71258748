/*
 * Exercises albums, an album's photo grid, photo upload and the full-screen viewer inside
 * ProfileActivity under Robolectric, against the server named by AppController.SERVER_PROPERTY. UI
 * steps go through taps, input dialogs, chooser results and menu items; after each change, helpers
 * that post straight to the server with the session's key check what it kept, and storedObject
 * checks that uploaded files exist in the object store. settleUntil advances the main looper in
 * small steps so frames and menus run while a condition is awaited. Further tests cover the upload
 * progress ring in the photo adapter, viewer recreation, deleting a relative's album and unusual
 * picks.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.adapter.PhotoAlbumGridAdapter;
import com.belnovan.fb.adapter.PhotoGridAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.PhotoItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import belnovan.database.LoginPreferences;

/** Albums, the photos of an album, and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumsTest extends ServerTestBase {

    /** Lets frames (layout, the toolbar's menu) run, then waits for the condition. */
    private static void settleUntil(BooleanSupplier condition) {
        // Each check first advances the main looper clock by 20 ms, so layout and posted menu work
        // keep running between checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * Reads the title of attached children only, so items not laid out are missing from the list.
     */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds an attached cell by its title; when none matches it fails with the titles present.
     */
    private static View cell(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.item_text)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + title + " in " + titles(grid));
    }

    private static void createAlbum(RecyclerView grid, View addButton, String name) {
        // Count taken before the add, so the wait below needs one more item and the new title.
        int before = grid.getAdapter().getItemCount();
        addButton.performClick();
        // The button opens an input dialog, which is then the latest dialog shown.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(name);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        settleUntil(() -> grid.getAdapter().getItemCount() == before + 1 && titles(grid).contains(name));
    }

    private static void pickPhoto(ProfileActivity activity, String name, int color) throws Exception {
        // Writes a 320x240 JPEG of one color to the cache dir; the file name is what the grid
        // shows as the cell title.
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Counting toasts first makes the wait need a new success toast, not one left over from an
        // earlier upload.
        int uploaded = ShadowToast.shownToastCount();
        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settleUntil(() -> ShadowToast.shownToastCount() > uploaded
                && "Photo Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A signed-in call the app makes, sent straight to the server to read what it kept. */
    private static JsonArray serverList(String endpoint, String... pairs) throws Exception {
        // Form body from name/value pairs with URL-encoded values, e.g.
        // profile_id=5&photo_album_id=9.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        LoginPreferences session = AppController.getInstance().getSessionManager();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY)
                + "/api/v1/" + endpoint).openConnection();
        c.setDoOutput(true);
        // Signed with the logged-in user's key from the session.
        c.setRequestProperty("api-auth-id", session.getLoginApiKey());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing a body with doOutput set makes HttpURLConnection send a POST.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("data");
        }
    }

    /**
     * HTTP status of the object under key in the belnovan-fb path; 200 means it is stored.
     */
    private static int storedObject(String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY)
                + "/belnovan-fb/" + key).openConnection();
        // getResponseCode gives the status of an error reply too, so a missing object yields a
        // code other than 200 rather than an exception.
        return c.getResponseCode();
    }

    @Test
    public void albumsPhotosAndTheViewer() throws Exception {
        // Registers through the register screen, which fills the session serverList reads.
        register("9876500301", "Mira", "Sen");
        LoginPreferences session = AppController.getInstance().getSessionManager();
        String profileId = session.getLoginProfileId();
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PhotoAlbumFragment.newInstance(null)).commitNow();

        // Albums: the list, then two new ones.
        View addAlbum = activity.findViewById(R.id.add_album_button);
        RecyclerView albums = activity.findViewById(R.id.recycler_view);
        // Waits for the add button and at least one album cell.
        settleUntil(() -> addAlbum.getVisibility() == View.VISIBLE && albums.getChildCount() > 0);
        // The Chat Photos album is not shown in the list.
        assertFalse(titles(albums).contains("Chat Photos"));
        // Two albums created through the dialog, each then listed.
        createAlbum(albums, addAlbum, "Holidays");
        createAlbum(albums, addAlbum, "Birthdays");

        // Open one: its photo grid, empty so far.
        cell(albums, "Holidays").performClick();
        // The album's photo grid is up once its add button is visible.
        settleUntil(() -> activity.findViewById(R.id.fab) != null
                && activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        // The title pairs the album name with Photos, and the empty view shows while the album
        // holds nothing.
        assertEquals("Holidays: Photos", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // Upload two photos; each goes to the object store and is recorded in the album.
        pickPhoto(activity, "beach.jpg", Color.BLUE);
        pickPhoto(activity, "hills.jpg", Color.GREEN);
        RecyclerView photos = activity.findViewById(R.id.photo_list);
        // Two cells, titled by file name in upload order.
        settleUntil(() -> photos.getChildCount() == 2);
        assertEquals(List.of("beach.jpg", "hills.jpg"), titles(photos));
        // The album's id is looked up on the server by its title.
        String albumId = albumIdOf(profileId, "Holidays");
        JsonArray stored = photosOf(profileId, albumId);
        assertEquals(2, stored.size());
        // The second stored record's full_path, later compared with the chat extras.
        String secondKey = stored.get(1).getAsJsonObject().get("full_path").getAsString();
        // Expected key layout: photos/<profile id>/IMG_…jpg.
        assertTrue(secondKey, secondKey.startsWith("photos/" + profileId + "/IMG_") && secondKey.endsWith(".jpg"));
        // Both the full image and its thumbnail are present in the object store.
        assertEquals(200, storedObject(secondKey));
        assertEquals(200, storedObject(stored.get(1).getAsJsonObject().get("thumb_path").getAsString()));

        // View the second photo, page back and forth, then send it to chat.
        cell(photos, "hills.jpg").performClick();
        // The tap starts ImageDetailActivity; its intent is then used to build the viewer
        // directly.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
        View previous = viewer.findViewById(R.id.btn_previous), next = viewer.findViewById(R.id.btn_next);
        // Opened on the last of two photos, previous shows and next is hidden; one step back
        // reverses both.
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        previous.performClick();
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // Next returns the pager to index 1.
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) viewer.findViewById(R.id.image_detail_viewpager)).getCurrentItem());
        // The chat menu item sends the shown photo's remote key to the chat screen and finishes
        // the viewer.
        shadowOf(viewer).clickMenuItem(R.id.profile_chat);
        Intent toChat = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("ChatFragment", toChat.getStringExtra("which_fragment"));
        assertEquals(secondKey, toChat.getStringExtra("ImageRemotePath"));
        assertTrue(toChat.getBooleanExtra("UploadedImageShared", false));
        assertTrue(viewer.isFinishing());

        // Delete the first photo.
        cell(photos, "beach.jpg").performLongClick();
        // The long press selects the cell and the delete menu item removes it.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        settleUntil(() -> photos.getChildCount() == 1);
        assertEquals(List.of("hills.jpg"), titles(photos));
        // The server drops the record too; the one left is the second photo.
        waitFor(() -> photosOf(profileId, albumId).size() == 1);
        assertEquals(secondKey, photosOf(profileId, albumId).get(0).getAsJsonObject().get("full_path").getAsString());

        // Back to the albums, and delete one.
        activity.onBackPressed();
        // Back returns to the album list; its views are new, so they are looked up again.
        settleUntil(() -> activity.findViewById(R.id.add_album_button) != null
                && activity.findViewById(R.id.add_album_button).getVisibility() == View.VISIBLE);
        RecyclerView albumsAgain = activity.findViewById(R.id.recycler_view);
        settleUntil(() -> titles(albumsAgain).contains("Birthdays"));
        // a tap on a marked album only clears the mark
        View birthdays = cell(albumsAgain, "Birthdays");
        // The long press marks Birthdays; the following tap only clears the mark, so the container
        // still holds the album list.
        birthdays.performLongClick();
        birthdays.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PhotoAlbumFragment);
        // a marked cell bound to another album shows no mark, and its own when bound back
        birthdays.performLongClick();
        // Binding the marked holder to Holidays' position hides the mark, and binding it back to
        // its own shows it: the mark follows the album's position, not the view.
        PhotoAlbumGridAdapter.PhotoAlbumViewHolder h = (PhotoAlbumGridAdapter.PhotoAlbumViewHolder) albumsAgain.getChildViewHolder(birthdays);
        // Saved before rebinding so the holder can be bound back.
        int own = h.getAdapterPosition();
        ((PhotoAlbumGridAdapter) albumsAgain.getAdapter()).onBindViewHolder(h, albumsAgain.getChildAdapterPosition(cell(albumsAgain, "Holidays")));
        assertEquals(View.GONE, birthdays.findViewById(R.id.video_item_selected_view).getVisibility());
        ((PhotoAlbumGridAdapter) albumsAgain.getAdapter()).onBindViewHolder(h, own);
        assertEquals(View.VISIBLE, birthdays.findViewById(R.id.video_item_selected_view).getVisibility());
        // With Birthdays marked again, the delete icon removes it from the list and from the
        // server, while Holidays stays.
        shadowOf(activity).clickMenuItem(R.id.delete_icon);
        settleUntil(() -> !titles(albumsAgain).contains("Birthdays"));
        waitFor(() -> albumIdOf(profileId, "Birthdays") == null);
        assertTrue(titles(albumsAgain).contains("Holidays"));
    }

    /**
     * Wraps checked exceptions in AssertionError so the call can run inside a BooleanSupplier,
     * which cannot throw them.
     */
    private static JsonArray photosOf(String profileId, String albumId) {
        try {
            return serverList("album/photos", "profile_id", profileId, "photo_album_id", albumId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the id of the first album with exactly that title, or null when none is listed.
     */
    private static String albumIdOf(String profileId, String title) {
        try {
            for (JsonElement a : serverList("profile/albums", "profile_id", profileId)) {
                if (a.getAsJsonObject().get("title").getAsString().equals(title)) {
                    return a.getAsJsonObject().get("photo_album_id").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPhotoBeingUploadedShowsItsProgressInItsOwnCell() {
        // A plain Activity is enough to host the adapter.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<PhotoItem> items = new ArrayList<>();
        // Three blank items, then a local item not yet uploaded, whose cache path has no file.
        for (int i = 0; i < 3; i++) items.add(new PhotoItem());
        PhotoGridAdapter adapter = new PhotoGridAdapter(act, items);
        PhotoItem local = new PhotoItem();
        local.setIsLocalImage(true);
        local.setLocalPath(new File(act.getCacheDir(), "new").getPath());
        local.setIsUploaded(false);
        // The last argument ends the upload through onUploadFinished(null, 0).
        uploadRingFollowsItsItem(act, adapter, items, local, () -> adapter.onUploadFinished(null, 0));
    }

    @Test
    public void theViewerKeepsItsImageWhenRecreated() {
        // Three photo items with only their full image keys set.
        ArrayList<com.belnovan.fb.model.PhotoItem> items = new ArrayList<>();
        for (String key : new String[]{"photos/1/a.jpg", "photos/1/b.jpg", "photos/1/c.jpg"}) {
            com.belnovan.fb.model.PhotoItem item = new com.belnovan.fb.model.PhotoItem();
            item.setFullImageKey(key);
            items.add(item);
        }
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("image_list", items);
        // Started with the list but without a current_item extra.
        org.robolectric.android.controller.ActivityController<ImageDetailActivity> viewer = Robolectric.buildActivity(
                ImageDetailActivity.class, new Intent().putExtra("BUNDLE", bundle)).setup();
        // One step forward shows b.jpg; recreate rebuilds the activity, and the chat key checks
        // that this index survived.
        viewer.get().findViewById(R.id.btn_next).performClick();
        viewer.recreate();
        shadowOf(viewer.get()).clickMenuItem(R.id.profile_chat);
        assertEquals("photos/1/b.jpg", shadowOf(viewer.get()).getNextStartedActivity().getStringExtra("ImageRemotePath"));
    }

    /** One call to the server as the member with apiKey; the reply's "data" object. */
    private static com.google.gson.JsonObject data(String endpoint, String apiKey, String... pairs) throws Exception {
        // Values URL-encoded, pairs joined by '&'.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY)
                + "/api/v1/" + endpoint).openConnection();
        c.setDoOutput(true);
        // A null key, as for register, sends no api-auth-id header.
        if (apiKey != null) c.setRequestProperty("api-auth-id", apiKey);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // Returns the reply's data object rather than an array.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** Mira opens her registered brother's albums and deletes one: the server, knowing who asks, keeps it. */
    @Test
    public void aRegisteredRelativesAlbumStaysWhenAnotherDeletesIt() throws Exception {
        // Ravi registers, adds Mira as his sister with relative_email set to the username Mira
        // registers with next, and creates Trips.
        com.google.gson.JsonObject ravi = data("register", null, "username", "9876500311", "fullname", "Ravi Sen", "confirm_toc", "Y");
        String raviId = ravi.get("profile_id").getAsString(), raviKey = ravi.get("api_key").getAsString();
        data("relative/add", raviKey, "relation_name", "Sister", "relative_profile_id", raviId, "first_name", "Mira",
                "last_name", "Sen", "gender", "Female", "relative_email", "9876500312");
        data("album/create", raviKey, "profile_id", raviId, "album_name", "Trips");
        // Mira registers afterwards; her keys go into the session so the app acts as her.
        com.google.gson.JsonObject mira = data("register", null, "username", "9876500312", "fullname", "Mira Sen", "confirm_toc", "Y");
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoggedIn(true);
        session.setLoginProfileId(mira.get("profile_id").getAsString());
        session.setLoginApiKey(mira.get("api_key").getAsString());
        session.setLoginApiSecret(mira.get("api_secret").getAsString());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PhotoAlbumFragment.newInstance(raviId)).commitNow();
        RecyclerView albums = activity.findViewById(R.id.recycler_view);
        settleUntil(() -> titles(albums).contains("Trips"));
        // Mira marks Trips and deletes it.
        cell(albums, "Trips").performLongClick();
        shadowOf(activity).clickMenuItem(R.id.delete_icon);
        // Waits until the latest dialog has closed.
        settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Trips is still on the server.
        assertTrue(albumIdOf(raviId, "Trips") != null);
    }

    /** In an album, an unreadable pick adds nothing and a file named without an extension is stored under a plain key. */
    @Test
    public void anUnreadablePickOrAFileWithoutExtensionInAnAlbum() throws Exception {
        com.google.gson.JsonObject uma = data("register", null, "username", "9876500321", "fullname", "Uma Sen", "confirm_toc", "Y");
        String id = uma.get("profile_id").getAsString(), key = uma.get("api_key").getAsString();
        // A new album made directly, its id taken from the reply.
        String albumId = data("album/create", key, "profile_id", id, "album_name", "Skies").get("photo_album_id").getAsString();
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoggedIn(true);
        session.setLoginProfileId(id);
        session.setLoginApiKey(key);
        session.setLoginApiSecret(uma.get("api_secret").getAsString());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Opens that album's photo grid directly for Uma.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PhotoFragment.newInstance(id, albumId)).commitNow();
        settleUntil(() -> activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        // The picked path names a file that is never written, so the content URI returned below
        // leads to nothing readable.
        PickedMedia.path = new File(activity.getCacheDir(), "gone.jpg").getPath();
        PickedMedia.type = "image/jpeg";
        Robolectric.setupContentProvider(PickedMedia.class, "media");
        activity.findViewById(R.id.fab).performClick();
        // The chooser is answered with a content URI under the media authority registered just
        // above.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Then a real photo whose file name has no extension.
        pickPhoto(activity, "sunset", Color.RED);
        // The first record listed is that upload, its key like photos/<id>/IMG_ followed by word
        // characters, with no dot or extension.
        String full = photosOf(id, albumId).get(0).getAsJsonObject().get("full_path").getAsString();
        assertTrue(full, full.matches("photos/" + id + "/IMG_\\w+"));
    }
}
