/*
 * Tests video libraries, a library's videos and the player launch inside ProfileActivity against
 * the test server. Screens are swapped into fragment_container directly, and loaded treats the add
 * or upload button becoming visible as the signal that a list has finished loading, then lays the
 * list out so its cells exist. Video picks go through the upload button's chooser: pick writes a
 * path into PickedMedia, whose content provider serves it under "picked.videos", and delivers a
 * content Uri as the chooser's result. Uploads are checked by polling for the success toast and
 * then reopening the screen to read what the server kept.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.adapter.VideoGridAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Video libraries, the videos of a library and the player, as the videos entry opens them. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibrariesTest extends ServerTestBase {

    /** Registers and logs in through the app's own screens; returns the new profile id. */
    private static String register(String phone) {
        // The inherited register helper logs the new profile in, so the session's profile id is
        // read back as the return value.
        register(phone, "Mira", "Sen");
        return AppController.getInstance().getSessionManager().getLoginProfileId();
    }

    /** ProfileActivity showing the video libraries in its container, as the videos entry does. */
    private static ProfileActivity openLibraries(String profileId) {
        // Built without an intent; the libraries screen is placed in the container directly
        // instead of through the drawer entry.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        show(activity, VideoLibraryFragment.newInstance(profileId));
        return activity;
    }

    /**
     * commitNow is synchronous, so the fragment's views are in place when this returns.
     */
    private static void show(ProfileActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitNow();
    }

    /** Waits until the list of the current screen was loaded (its add/upload button shows). */
    private static RecyclerView loaded(ProfileActivity activity, int listId, int buttonId) {
        waitFor(() -> activity.findViewById(buttonId) != null
                && activity.findViewById(buttonId).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        // Measuring and laying the list out at an exact 960 by 1600 makes the RecyclerView bind
        // its visible cells; without this getChildCount stays 0 and cell finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 1600);
        return list;
    }

    /**
     * Returns null when no bound cell shows the title, which the assertNull checks rely on.
     */
    private static View cell(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.item_text)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static boolean menuItemVisible(ProfileActivity activity, int itemId) {
        // Idles first so a pending options-menu refresh has been applied before the item's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(itemId).isVisible();
    }

    private static String title(ProfileActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void createsOpensAndDeletesALibrary() {
        String profileId = register("9876511001");
        ProfileActivity activity = openLibraries(profileId);
        RecyclerView list = loaded(activity, R.id.video_lib_list, R.id.video_lib_add_button);
        // A new profile starts with "Post Videos" and without "Chat Videos".
        assertNotNull(cell(list, "Post Videos"));
        assertNull(cell(list, "Chat Videos"));

        activity.findViewById(R.id.video_lib_add_button).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Holidays");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The created library makes two items; the list is laid out again so the new item has a
        // bound cell to find.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.layout(0, 0, 960, 1600);
        View holidays = cell(list, "Holidays");
        assertNotNull(holidays);

        holidays.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof VideoFragment);
        // Opening a library titles the bar with its name followed by ": Videos".
        assertEquals("Holidays: Videos", title(activity));
        loaded(activity, R.id.recycler_view, R.id.upload_btn);

        // The library was kept by the server: a fresh list shows it, and it can be deleted.
        show(activity, VideoLibraryFragment.newInstance(profileId));
        RecyclerView again = loaded(activity, R.id.video_lib_list, R.id.video_lib_add_button);
        // A long click selects the library and shows the delete action; after deleting, the cell
        // is gone at once, and the wait is for the action to hide and the add button to return.
        assertTrue(cell(again, "Holidays").performLongClick());
        assertTrue(menuItemVisible(activity, R.id.video_delete));
        shadowOf(activity).clickMenuItem(R.id.video_delete);
        assertNull(cell(again, "Holidays"));
        waitFor(() -> !menuItemVisible(activity, R.id.video_delete)
                && activity.findViewById(R.id.video_lib_add_button).getVisibility() == View.VISIBLE);

        show(activity, VideoLibraryFragment.newInstance(profileId));
        RecyclerView after = loaded(activity, R.id.video_lib_list, R.id.video_lib_add_button);
        // A fresh screen shows one library, so the server no longer has the deleted one.
        assertEquals(1, after.getAdapter().getItemCount());
        assertNotNull(cell(after, "Post Videos"));
    }

    @Test
    public void uploadsPlaysAndDeletesAVideo() throws Exception {
        String profileId = register("9876511002");
        ProfileActivity activity = openLibraries(profileId);
        RecyclerView libraries = loaded(activity, R.id.video_lib_list, R.id.video_lib_add_button);
        cell(libraries, "Post Videos").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = loaded(activity, R.id.recycler_view, R.id.upload_btn);
        assertEquals(0, videos.getAdapter().getItemCount());

        // A picked video: its file, one frame for the thumbnail, and the content Uri the picker gives.
        File file = new File(activity.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file only needs to exist and be readable; its 4096 zero bytes are never decoded.
            out.write(new byte[4096]);
        }
        // Both are static fields read by the provider, so they must be set before the chooser's
        // result is delivered.
        PickedMedia.type = "video/mp4";
        Robolectric.setupContentProvider(PickedMedia.class, "picked.videos");
        // A pick that cannot be read adds nothing.
        pick(activity, new File(activity.getFilesDir(), "gone.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, videos.getAdapter().getItemCount());
        String path = file.getAbsolutePath();
        // Registers width, height, duration and one frame for this path so the shadow retriever
        // can produce a thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        pick(activity, file);
        // The count is checked only after the success toast appears.
        waitFor(() -> "Video Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, videos.getAdapter().getItemCount());

        // The server kept the video and its thumbnail: a fresh list shows it with the stored thumbnail.
        String libraryId = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getArguments().getString("library_id");
        show(activity, VideoFragment.newInstance(profileId, libraryId));
        RecyclerView listed = loaded(activity, R.id.recycler_view, R.id.upload_btn);
        assertEquals(1, listed.getAdapter().getItemCount());
        View clip = listed.getChildAt(0);
        String title = ((TextView) clip.findViewById(R.id.item_text)).getText().toString();
        // The stored title starts with "VID_" and ends with ".mp4"; the title itself is the
        // assertion message.
        assertTrue(title, title.startsWith("VID_") && title.endsWith(".mp4"));
        clip.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoItem opened = (VideoItem) play.getSerializableExtra("videoItem");
        assertTrue(opened.getThumbUrl().contains("videos/" + profileId + "/thumbnail/VID_"));
        // status issues a real GET, so both the thumbnail and the video must be served with HTTP
        // 200.
        assertEquals(200, status(opened.getThumbUrl()));
        assertEquals(200, status(opened.getFullVideoUrl()));

        // Deleting works like the library case: the item is removed from the adapter at once, then
        // the wait is for the upload button to show and the delete action to hide.
        assertTrue(clip.performLongClick());
        assertTrue(menuItemVisible(activity, R.id.action_delete));
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals(0, listed.getAdapter().getItemCount());
        waitFor(() -> activity.findViewById(R.id.upload_btn).getVisibility() == View.VISIBLE
                && !menuItemVisible(activity, R.id.action_delete));

        // On a fresh screen, a video with no frame for a thumbnail is kept without one.
        show(activity, VideoFragment.newInstance(profileId, libraryId));
        assertEquals(0, loaded(activity, R.id.recycler_view, R.id.upload_btn).getAdapter().getItemCount());
        File plain = new File(activity.getFilesDir(), "plain.mp4");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(new byte[4096]);
        }
        // Clearing the toasts keeps the first upload's success toast from satisfying the next wait
        // before the second upload finishes.
        ShadowToast.reset();
        pick(activity, plain);
        waitFor(() -> "Video Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        show(activity, VideoFragment.newInstance(profileId, libraryId));
        loaded(activity, R.id.recycler_view, R.id.upload_btn).getChildAt(0).performClick();
        VideoItem kept = (VideoItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra("videoItem");
        // No metadata or frame was registered for plain.mp4, so the test expects the thumbnail URL
        // to equal the video URL once each is cut at its first "?".
        assertEquals(kept.getFullVideoUrl().split("\\?")[0], kept.getThumbUrl().split("\\?")[0]);
    }

    /** Picks the file through the upload button's chooser, as the content Uri the picker gives. */
    private static void pick(ProfileActivity activity, File file) {
        // The path is set before the click so the provider serves this file for the Uri delivered
        // below.
        PickedMedia.path = file.getAbsolutePath();
        activity.findViewById(R.id.upload_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The result is delivered against the chooser intent the activity started for result,
        // carrying the same content Uri each time.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.videos/video/1")));
    }

    private static int status(String url) throws Exception {
        // Returns the response status of a GET; disconnect runs in finally even if reading the
        // status throws.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void aVideoBeingUploadedShowsItsProgressInItsOwnCell() {
        // A plain Activity hosts the adapter, with three blank items and a local, not-yet-uploaded
        // video whose path is in the cache directory.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) items.add(new VideoItem());
        VideoGridAdapter adapter = new VideoGridAdapter(act, items);
        VideoItem local = new VideoItem();
        local.setIsLocalVideo(true);
        local.setLocalPath(new File(act.getCacheDir(), "new").getPath());
        local.setIsUploaded(false);
        // The callback passed last reports the upload as finished, through onUploadFinished with a
        // null argument and 0.
        uploadRingFollowsItsItem(act, adapter, items, local, () -> adapter.onUploadFinished(null, 0));
    }
}
