/*
 * Checks the video player activity and the video detail pager. The first test builds a VideoItem
 * holding a presigned object-store URL and starts ExpoPlayerActivity with it. It then checks that
 * the player is attached to the view, loaded with that URL, and that play-when-ready follows the
 * activity lifecycle until destroy releases it. The second test puts VideoDetailFragment into
 * ProfileActivity with a two-item list and checks the page it opens on.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;


import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.VideoItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.net.SpacesUploader;

@RunWith(RobolectricTestRunner.class)
public class ExpoPlayerActivityTest extends ServerTestBase {

    @Test
    public void playsTheVideoPausesWithTheActivityAndReleasesOnDestroy() {
        // A listed video carries the presigned URL of its stored file, as VideoFragment builds it.
        String url = new SpacesUploader().getPresignedUrl("videos/7/VID_1700000000abcdefghij.mp4").toString();
        VideoItem item = new VideoItem();
        item.setTitle("clip.mp4");
        item.setFullVideoUrl(url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpoPlayerActivity.class)
                .putExtra("videoItem", item);

        ActivityController<ExpoPlayerActivity> controller =
                Robolectric.buildActivity(ExpoPlayerActivity.class, intent).setup();
        ExpoPlayerActivity activity = controller.get();
        // A local reference is kept because the activity's player field is cleared on destroy, as
        // the last assertion checks.
        SimpleExoPlayer player = activity.player;
        assertSame(player, ((StyledPlayerView) activity.findViewById(R.id.exoplayer)).getPlayer());
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());

        // Pausing and stopping clears play-when-ready, and restarting and resuming sets it again,
        // so playback follows visibility.
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.restart().resume();
        assertTrue(player.getPlayWhenReady());

        controller.pause().stop().destroy();
        assertNull(activity.player);
    }

    @Test
    public void theDetailPagerOpensOnTheGivenVideoOfItsList() {
        AppController.getInstance().getSessionManager().setLoggedIn(true);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Bundle args = new Bundle();
        // The two items are empty because the test only checks the pager's count and its starting
        // position.
        args.putSerializable("video_list", new ArrayList<>(Arrays.asList(new VideoItem(), new VideoItem())));
        // A current_item of 1 opens the pager on the second page, not the first.
        args.putInt("current_item", 1);
        VideoDetailFragment detail = new VideoDetailFragment();
        detail.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detail).commitNow();
        ViewPager pager = detail.requireView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
