/*
 * Plays the full video of a VideoItem received in the launching intent in a StyledPlayerView.
 * onCreate reads the item and calls startPlayback, which builds the player once in
 * initializePlayer and then loads the URI in preparePlayer. onPause and onResume toggle
 * playWhenReady, and onDestroy releases the player. The intent must carry a videoItem extra, since
 * its URL is read without a null check.
 */
package com.belnovan.fb.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.belnovan.fb.R;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.model.VideoItem;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExpoPlayerActivity extends AppCompatActivity implements StyledPlayerControlView.VisibilityListener {

  StyledPlayerView playerView;
  Runnable hideControlsRunnable;
  Handler handler;
  SimpleExoPlayer player;

  private Intent intent;
  private VideoItem videoItem;
  String videoUrl;
  Uri videoUri;

  
  /**
   * Wraps the URI in a ProgressiveMediaSource, which reads a single media file rather than an
   * adaptive stream, through a data source that sends the app name as user agent; playback begins
   * as soon as enough is buffered.
   */
  private void preparePlayer(Uri videoUri) {
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);

    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

    player.prepare(mediaSource);
    player.setPlayWhenReady(true);
  }

  private void initializePlayer() {
    // Guarded so a repeated call keeps the existing player; once releasePlayer sets the field to
    // null, a new one is built.
    if (player == null) {
      DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

      // Keeps between 25 and 50 seconds buffered, starts playback after 1.5 s of media and resumes
      // after 2 s following a rebuffer.
      DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
        .setBufferDurationsMs(25000, 50000, 1500, 2000)
        .build();

      // PREFER places extension decoders ahead of the platform ones when both can play a track.
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

      player = new SimpleExoPlayer.Builder(getApplicationContext(), renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl)
        .build();

      playerView.setPlayer(player);
    }
  }

  /**
   * Pausing keeps the prepared media, so resumePlayer continues from the same position.
   */
  private void pausePlayer() {
    if (player != null) {
      player.setPlayWhenReady(false);
      player.getPlaybackState();
    }
  }

  /**
   * Nulling the field makes the pause, resume and initialize guards treat the player as gone.
   */
  private void releasePlayer() {
    if (player != null) {
      player.release();
      player = null;
    }
  }

  private void resumePlayer() {
    if (player != null) {
      player.setPlayWhenReady(true);
      player.getPlaybackState();
    }
  }

  private void startPlayback() {
    initializePlayer();
    if (videoUri == null) {
      return;
    }
    preparePlayer(videoUri);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_expo_player);

    androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    playerView = findViewById(R.id.exoplayer);
    final ProgressBar progressBar = findViewById(R.id.progressBar);
    ImageView pauseVideoBtn = findViewById(R.id.pause_video_button);

    intent = getIntent();
    Bundle bundle = intent.getExtras();

    if (bundle != null) {
      videoItem = (VideoItem) bundle.getSerializable("videoItem");
    }

    int videoCurrentPosition = intent.getIntExtra("video_current_position", 0);
    boolean isFromPosts = intent.getBooleanExtra("isFromPosts", false);

    videoUrl = videoItem.getFullVideoUrl();
    videoUri = Uri.parse(videoUrl);

    AppController.getInstance().trackScreen("Expo Player Activity");
    
    startPlayback();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }

  @Override
  protected void onPause() {
    super.onPause();
    pausePlayer();

    // Pending hide-controls callbacks are removed so they do not run while the activity is paused.
    if (hideControlsRunnable != null) {
      handler.removeCallbacks(hideControlsRunnable);
    }
  }
 
  @Override
  protected void onResume() {
    super.onResume();
    // Playback resumes after every pause, with or without a stop between.
    resumePlayer();
  }

  @Override
  public void onVisibilityChange(int visibility) {

  }
}
