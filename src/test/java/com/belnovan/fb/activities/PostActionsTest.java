/*
 * Robolectric tests drive ProfileActivity against the server named by the
 * AppController.SERVER_PROPERTY system property. Each test registers a user, seeds posts through
 * call(), builds the activity, taps views in the real post rows, then checks both the screen and
 * the server's stored state. The screen helpers list(), row(), count() and choose() all read the
 * shared activity field, so a test must build the activity before using them. The last test needs
 * no server and no activity: it drives FamilyMemberSelectionAdapter alone.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.adapter.FamilyMemberSelectionAdapter;
import com.belnovan.fb.adapter.PostListAdapter;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.customviews.CustomVideoView;
import com.belnovan.fb.model.FamilyMemberItem;
import com.belnovan.fb.model.VideoItem;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.net.SpacesUploader;
import belnovan.database.LoginPreferences;

/** Like, comment, share, hide and delete a post, and play a post's video, on the wall after login. */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest extends ServerTestBase {

    /**
     * Set by each test that reads rows; the helpers below dereference it, so they fail if it has
     * not been assigned yet.
     */
    private ProfileActivity activity;

    /** One call to the server from stubs/, as setup or to check what it kept: form fields in pairs. */
    private static JsonObject call(String route, String apiKey, String body) throws Exception {
        // The base URL comes from the system property, followed by "/api/v1/" and the route, e.g.
        // "posts/add".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(AppController.SERVER_PROPERTY)
                + "/api/v1/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The content type follows the body's first character: serverPost's "{...}" body goes as
        // JSON, and anything built by form() goes as URL-encoded form data.
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        // The api-auth-id header is sent only when a key is given; posts/add, posts/familyPosts
        // and post/delete are called here without one.
        if (apiKey != null) c.setRequestProperty("api-auth-id", apiKey);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read as UTF-8 and must be a JSON object, otherwise getAsJsonObject
        // throws.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * Takes keys and values alternately and encodes only the values, e.g. form("a", "x y", "b",
     * "1") gives "a=x+y&b=1"; an odd number of arguments overruns the array.
     */
    private static String form(String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return b.toString();
    }

    /** The post with this text in the feed that reader sees of author's posts, or null. */
    private static JsonObject serverPost(String author, String reader, String text) throws Exception {
        // The reader's id is sent with the author's, so the result reflects what that reader may
        // see; posts hidden by the reader drop out.
        JsonArray data = call("posts/familyPosts", null, "{\"itemDetail\":[{\"posted_by_id\":\"" + author
                + "\"}],\"logged_in_profile_id\":\"" + reader + "\"}").getAsJsonArray("data");
        // Returns the first post whose text matches exactly, so tests give each post distinct
        // text.
        for (JsonElement e : data) if (e.getAsJsonObject().get("text").getAsString().equals(text)) return e.getAsJsonObject();
        return null;
    }

    /** The post list of the screen in the container, laid out so that every row is bound. */
    private RecyclerView list() {
        // Running pending main-looper work first lets fragment transactions and adapter updates
        // land before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Whichever fragment currently fills the container is used, wall or own posts; both are
        // expected to hold a list with this id.
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.post_list_item);
        // Laying out again on every call means the children reflect the adapter's latest data.
        lay(list);
        return list;
    }

    private static void lay(View v) {
        // An exact 1080 by 20000 layout makes the RecyclerView attach a row for every post in a
        // short feed, since row() only searches attached children.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The row showing this post text, or null. */
    private View row(String text) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_post_text);
            // The first attached child whose post text equals the given text wins.
            if (t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Reads the counter label in the post's row, e.g. "1 Likes"; it throws if no row shows that
     * text.
     */
    private String count(String text, int id) {
        return ((TextView) row(text).findViewById(id)).getText().toString();
    }

    /** Opens the row's overflow menu and picks the entry with this title; returns the titles offered. */
    private ArrayList<String> choose(View row, String title) {
        // The overflow tap opens a popup window; idling the looper lets it show before the latest
        // popup is fetched.
        row.findViewById(R.id.iv_overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = findList(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        ArrayList<String> titles = new ArrayList<>();
        // Titles are gathered in adapter order, which is the order the tests assert.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(menu.getAdapter().getItem(i).toString());
        int at = titles.indexOf(title);
        // indexOf gives -1 for an absent title, and fetching that view then fails, so callers must
        // pass an offered title.
        menu.performItemClick(menu.getAdapter().getView(at, null, menu), at, at);
        return titles;
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static MaterialDialog openDialog(View button) {
        // The newest dialog before the click is remembered, so an older dialog that is still
        // showing cannot satisfy the wait.
        Object before = ShadowDialog.getLatestDialog();
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The cast fails if the newest dialog is not a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list is laid out like the post list so that its rows exist as children the
        // test can reach.
        lay(dialog.getRecyclerView());
        return dialog;
    }

    @Test
    public void likeCommentShareAndHideOnTheWallDeleteAmongOwnPosts() throws Exception {
        // After registering, the session holds the new profile id and API key used for the calls
        // below.
        register("9876530001", "Asha", "Rao");
        LoginPreferences session = AppController.getInstance().getSessionManager();
        String me = session.getLoginProfileId(), key = session.getLoginApiKey();
        // Adds a relative under the keyed route; the new relative's own profile id is read from
        // data.profile_id and used as a second author and reader.
        String brother = call("relative/add", key, form("relation_name", "Brother", "relative_profile_id", me,
                "first_name", "Ravi", "last_name", "Rao", "gender", "Male"))
                .getAsJsonObject("data").get("profile_id").getAsString();
        call("posts/add", null, form("posted_by", me, "post_type", "text", "text", "Hello family"));
        call("posts/add", null, form("posted_by", brother, "post_type", "text", "text", "Back from the hills"));

        // setup() runs the activity up to resumed, and the wall is expected to be the first
        // fragment shown.
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof FamilyWallFragment);
        waitFor(() -> row("Hello family") != null && row("Back from the hills") != null);

        // like: counted once, the second tap is answered "already liked"
        row("Back from the hills").findViewById(R.id.rl_btn_like).performClick();
        waitFor(() -> count("Back from the hills", R.id.tv_like_count).equals("1 Likes"));
        row("Back from the hills").findViewById(R.id.rl_btn_like).performClick();
        waitFor(() -> "Already liked!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1 Likes", count("Back from the hills", R.id.tv_like_count));
        // The server count of 1 confirms the second tap added no like.
        assertEquals("1", serverPost(brother, me, "Back from the hills").get("like_count").getAsString());

        // comment: written in the comments dialog, then listed there
        MaterialDialog comments = openDialog(row("Back from the hills").findViewById(R.id.rl_btn_comment));
        // The last child of the comments list is the footer holding the input field and send
        // button.
        RecyclerView entries = comments.getRecyclerView();
        ((EditText) entries.getChildAt(entries.getChildCount() - 1).findViewById(R.id.commentInput)).setText("Lovely view");
        entries.getChildAt(entries.getChildCount() - 1).findViewById(R.id.sendButton).performClick();
        // Sending updates the row's comment counter and closes the dialog, which the next line
        // checks.
        waitFor(() -> count("Back from the hills", R.id.tv_comment_count).equals("1 Comments"));
        assertFalse(comments.isShowing());
        // Reopening the dialog lists the stored comment as its first row, ahead of the footer.
        comments = openDialog(row("Back from the hills").findViewById(R.id.rl_btn_comment));
        assertEquals("Lovely view", ((TextView) comments.getRecyclerView().getChildAt(0)
                .findViewById(R.id.commentTextView)).getText().toString());
        comments.dismiss();
        // The server's post id lets the comment be read back directly from post/comments.
        String postId = serverPost(brother, me, "Back from the hills").get("post_id").getAsString();
        assertEquals("Lovely view", call("post/comments", key, form("post_id", postId))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("text").getAsString());

        // share: the relatives offered leave out the author; the chosen one gets the post
        MaterialDialog share = openDialog(row("Hello family").findViewById(R.id.rl_btn_share));
        // Exactly one candidate row: the user has one relative, the brother.
        assertEquals(1, share.getRecyclerView().getChildCount());
        // Tapping the row selects that relative; the positive button sends the share.
        share.getRecyclerView().getChildAt(0).performClick();
        share.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> count("Hello family", R.id.tv_share_count).equals("1 Shares"));
        assertEquals("1", serverPost(me, me, "Hello family").get("share_count").getAsString());
        // The brother now finds a post with this text among his own posts, so a share is stored
        // under the recipient.
        assertNotNull(serverPost(brother, brother, "Hello family"));

        // hide: the wall offers no delete; the row goes and the server leaves the post out for me
        assertEquals(List.of("Hide Post"), choose(row("Back from the hills"), "Hide Post"));
        waitFor(() -> row("Back from the hills") == null);
        assertNull(serverPost(brother, me, "Back from the hills"));
        // Hiding is per reader: the post is gone from the user's feed but still in the author's
        // own.
        assertNotNull(serverPost(brother, brother, "Back from the hills"));

        // delete: offered among one's own posts (the drawer's posts entry)
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the navigation listener directly with the drawer's posts item; idling then commits
        // the fragment switch.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_posts));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PostFragment);
        waitFor(() -> row("Hello family") != null);
        // Among one's own posts both titles are offered, delete first.
        assertEquals(List.of("Delete Post", "Hide Post"), choose(row("Hello family"), "Delete Post"));
        waitFor(() -> row("Hello family") == null);
        assertNull(serverPost(me, me, "Hello family"));
        // Deletion removes the post for every reader, the owner and the relative alike.
        assertNull(serverPost(me, brother, "Hello family"));
    }

    @Test
    public void aVideoPostPlaysInlineMutedAndOpensThePlayer() throws Exception {
        register("9876530002", "Mira", "Sen");
        LoginPreferences session = AppController.getInstance().getSessionManager();
        String me = session.getLoginProfileId();
        // The same media path is compared later with the path of the player's URL.
        String media = "videos/" + me + "/VID_1700000000abcdefghij.mp4";
        call("posts/add", null, form("posted_by", me, "post_type", "video", "text", "At the river",
                "media_url", media, "thumbnail_url", "videos/" + me + "/VID_1700000000abcdefghij.jpg",
                "media_duration", "00:05", "library_id", session.getProfilePostsLibraryId()));

        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> row("At the river") != null);
        View row = row("At the river");
        // The adapter exposes videoView and videoController as fields, which the checks below
        // read.
        PostListAdapter adapter = (PostListAdapter) list().getAdapter();

        // inline: the play button swaps the thumbnail for the video view, which starts silent
        row.findViewById(R.id.iv_play_button).performClick();
        CustomVideoView video = row.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.thumbImg).getVisibility());
        // The adapter keeps a reference to the video view that is currently playing.
        assertSame(video, adapter.videoView);
        MediaPlayer player = new MediaPlayer();
        // Robolectric does not prepare media on its own, so the test fires the prepared listener
        // with its own player; the adapter then attaches the controller and sets the volume.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertSame(row.findViewById(R.id.fl_video_container), adapter.videoController.getParent());
        // A left volume of 0 means the video starts muted.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        // the controller's toggle unmutes and mutes through the adapter
        ArrayList<View> toggle = new ArrayList<>();
        // The toggle is found by its content description; the same view object is clicked again to
        // mute after unmuting.
        adapter.videoController.findViewsWithText(toggle, "Unmute", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        toggle.get(0).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        // tapping the video opens the full player with the post's video
        video.performClick();
        // The activity shadow records the intent started by the tap instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoItem item = (VideoItem) started.getSerializableExtra("videoItem");
        // Only the URL path is compared, which leaves out the query part where a presigned URL
        // carries its signing parameters.
        assertEquals(new SpacesUploader().getPresignedUrl(media).getPath(), new URL(item.getFullVideoUrl()).getPath());
    }

    @Test
    public void aRowReboundToAPostWithoutThumbnailShowsNoneAndAFailedCommentStaysTyped() throws Exception {
        register("9876530003", "Tara", "Roy");
        LoginPreferences session = AppController.getInstance().getSessionManager();
        // The library id goes with video posts and the album id with image posts.
        String me = session.getLoginProfileId(), lib = session.getProfilePostsLibraryId(), album = session.getProfilePostsAlbumId();
        call("posts/add", null, form("posted_by", me, "post_type", "text", "text", "Gone soon"));
        // Four media posts: one video and one image with a thumbnail, and one of each without.
        call("posts/add", null, form("posted_by", me, "post_type", "video", "text", "video with", "media_url",
                "videos/" + me + "/a.mp4", "thumbnail_url", "videos/" + me + "/a.jpg", "library_id", lib));
        call("posts/add", null, form("posted_by", me, "post_type", "video", "text", "video without", "media_url",
                "videos/" + me + "/b.mp4", "library_id", lib));
        call("posts/add", null, form("posted_by", me, "post_type", "image", "text", "image with", "media_url",
                "photos/" + me + "/a.jpg", "thumbnail_url", "photos/" + me + "/a_t.jpg", "album_id", album));
        call("posts/add", null, form("posted_by", me, "post_type", "image", "text", "image without", "media_url",
                "photos/" + me + "/b.jpg", "album_id", album));
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> row("Gone soon") != null && row("image without") != null && row("video without") != null);

        // the post goes before the comment is sent: the server refuses it and the text stays
        MaterialDialog comments = openDialog(row("Gone soon").findViewById(R.id.rl_btn_comment));
        RecyclerView entries = comments.getRecyclerView();
        // The footer view is kept so that the same input is read after the failed send.
        View footer = entries.getChildAt(entries.getChildCount() - 1);
        ((EditText) footer.findViewById(R.id.commentInput)).setText("Lovely view");
        // The post is deleted on the server between typing and sending, so the send is refused.
        call("post/delete", null, form("post_id", serverPost(me, me, "Gone soon").get("post_id").getAsString()));
        footer.findViewById(R.id.sendButton).performClick();
        // String.valueOf turns a missing toast into "null", so the check cannot throw before any
        // toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No post"));
        // A refused send leaves the typed text in the input.
        assertEquals("Lovely view", ((EditText) footer.findViewById(R.id.commentInput)).getText().toString());
        comments.dismiss();

        // a row bound again to a post without thumbnail shows no picture and no play button
        RecyclerView list = list();
        PostListAdapter adapter = (PostListAdapter) list.getAdapter();
        for (String kind : new String[] {"video", "image"}) {
            View shown = row(kind + " with");
            // Binds the holder that shows "X with" to the position of "X without", as recycling
            // would, to check that the old thumbnail and play button do not linger.
            adapter.onBindViewHolder(list.getChildViewHolder(shown), list.getChildAdapterPosition(row(kind + " without")));
            assertEquals(View.GONE, shown.findViewById(R.id.thumbImg).getVisibility());
            if (kind.equals("video")) assertEquals(View.GONE, shown.findViewById(R.id.iv_play_button).getVisibility());
        }
    }

    @Test
    public void shareRowsShowTheirOwnChecksWhileTheListScrolls() {
        // A bare Activity is enough because the adapter is driven directly, with no server.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<FamilyMemberItem> members = new ArrayList<>();
        // The last argument, i + 1, is what getSelectedIds reports, so member 0 appears as "1".
        for (int i = 0; i < 12; i++) members.add(new FamilyMemberItem(i, "Kin " + i, "Brother", "p.jpg", "", "", "", "" + (i + 1)));
        FamilyMemberSelectionAdapter adapter = new FamilyMemberSelectionAdapter(act, act, members);
        // Item clicks toggle selection, which is the behaviour under test.
        adapter.setListener(new FamilyMemberSelectionAdapter.SelectionListener() {
            public void onItemClick(int p) { adapter.toggleSelection(p); }
            public void onImageClick(int p) { }
        });
        RecyclerView list = new RecyclerView(act);
        list.setLayoutManager(new LinearLayoutManager(act));
        // Without an item animator, changes show on the next layout with no pending animations.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        // A height of 200 keeps only a few rows attached, so scrolling reuses row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);

        // the first member is checked, then the list scrolls on: no row below shows a check
        list.getChildAt(0).performClick();
        // Eight scrolls of 50 pixels move 400 pixels down, past the checked first row, so its
        // recycled views get rebound to other members.
        for (int i = 0; i < 8; i++) list.scrollBy(0, 50);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.selectCheckBox)).isChecked());
        }
        // a tap on the last row shown checks that member
        View last = list.getChildAt(list.getChildCount() - 1);
        int p = list.getChildAdapterPosition(last);
        last.performClick();
        // Laying out again rebinds the tapped row, so its checkbox reflects the toggled state.
        lay(list);
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.selectCheckBox)).isChecked());
        // Ids are joined with commas, member 0 first; e.g. a last visible row at position 5 gives
        // "1,6".
        assertEquals("1," + (p + 1), adapter.getSelectedIds());
    }
}
