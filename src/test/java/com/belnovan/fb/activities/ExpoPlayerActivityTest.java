package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;


import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.model.VideoItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        SimpleExoPlayer player = activity.player;
        assertSame(player, ((StyledPlayerView) activity.findViewById(R.id.exoplayer)).getPlayer());
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());

        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        controller.restart().resume();
        assertTrue(player.getPlayWhenReady());

        controller.pause().stop().destroy();
        assertNull(activity.player);
    }
}
