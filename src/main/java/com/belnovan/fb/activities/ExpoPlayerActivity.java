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
import com.google.android.exoplayer2.c1_2;
import com.google.android.exoplayer2.source.p_2;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import n6.q_2;
import n6.s_2;

import o6.p0_2;

import w4.d_2;
import w4.e_2;

public class ExpoPlayerActivity extends AppCompatActivity implements StyledPlayerControlView.m_2 {

  StyledPlayerView playerView;
  Runnable hideControlsRunnable;
  Handler handler;
  c1_2 player;

  private Intent intent;
  private VideoItem videoItem;
  String videoUrl;
  Uri videoUri;

  
  private void preparePlayer(Uri videoUri) {
    q_2 extractorsFactory = new q_2();
    s_2 mediaSourceFactory = new s_2(this, p0_2.c0(this, getString(R.string.app_name)), extractorsFactory);

    p_2 mediaSource = new p_2.b_2(mediaSourceFactory).b(videoUri);

    player.c1(mediaSource);
    player.i(true);
  }

  private void initializePlayer() {
    // The player is built once. Later calls keep the existing instance.
    if (player == null) {
      DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

      d_2 loadControl = new d_2.a_2()
        .c(25000, 50000, 1500, 2000)
        .b();

      e_2 renderersFactory = new e_2(this).i(2);

      player = new c1_2.b_2(getApplicationContext(), renderersFactory)
        .B(trackSelector)
        .A(loadControl)
        .z();

      playerView.setPlayer(player);
    }
  }

  private void pausePlayer() {
    if (player != null) {
      player.i(false);
      player.s();
    }
  }

  private void releasePlayer() {
    if (player != null) {
      player.e1();
      // Cleared so that pausePlayer and resumePlayer do nothing after release.
      player = null;
    }
  }

  private void resumePlayer() {
    if (player != null) {
      player.i(true);
      player.s();
    }
  }

  private void startPlayback() {
    initializePlayer();
    // The player exists even when there is no URI; only preparation is skipped.
    if (videoUri == null) {
      return;
    }
    preparePlayer(videoUri);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_expo_player);

    androidx.appcompat.app.e_2.C(true);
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

    // Requires a Serializable VideoItem under "videoItem". Without one, videoItem is null here.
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

    if (hideControlsRunnable != null) {
      handler.removeCallbacks(hideControlsRunnable);
    }
  }
 
  @Override
  protected void onRestart() {
    super.onRestart();
    // Playback resumes only after the activity was stopped. A pause that ends without onStop never
    // calls resumePlayer, so the video stays paused.
    resumePlayer();
  }

  @Override
  public void f(int visibility) {

  }
}
