/*
 * The main activity: a navigation drawer plus one fragment container. onCreate sets up the toolbar
 * and drawer, caches the logged-in profile id and sends a push token still waiting for the server.
 * It routes the launch intent on first creation only; onNewIntent routes later intents. route maps
 * intent extras to a fragment and title, and show swaps the container's content. Drawer items do
 * the same for the logged-in profile or open another activity or a dialog. Back closes the drawer
 * first, then asks the fragment registered through setSelectedFragment, and otherwise finishes.
 */
package com.belnovan.fb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.belnovan.fb.R;
import com.belnovan.fb.abstracts.BackHandledFragment;
import com.belnovan.fb.app.AppController;
import com.belnovan.fb.receiver.MyFcmListenerService;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

/**
 * The main screen: a drawer of every part of the app and one container that shows the chosen
 * screen. Other screens open it with the extra {@code which_fragment} (or {@code fragment}) to
 * choose what it shows first; with none it shows the family wall.
 */
public class ProfileActivity extends AppCompatActivity
        implements BackHandledFragment.BackHandlerInterface, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static and refreshed on every onCreate, so other classes can read the package name without a
     * Context.
     */
    public static String packageName;

    private DrawerLayout drawer;
    private BackHandledFragment selectedFragment;
    /**
     * Read once in onCreate; drawer items always use it, while route prefers the mProfileId extra.
     */
    private String loginProfileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        loginProfileId = AppController.getInstance().getLoginProfileId();
        uploadPushToken();
        // After recreation, for example a rotation, the fragment manager restores the shown
        // fragment; routing again would replace it.
        if (savedInstanceState == null) {
            route(getIntent());
        }
    }

    /** A push token that arrived before the login reaches the server once the user is logged in. */
    private void uploadPushToken() {
        LoginPreferences session = AppController.getInstance().getSessionManager();
        // Uploads only when a token is stored (non-empty) and the session says it has not reached
        // the server yet.
        if (!session.getGcmTokenKey().isEmpty() && !session.isSentTokenToServer()) {
            try {
                new MyFcmListenerService().uploadStoredToken();
            } catch (UnsupportedEncodingException e) {
                Log.d("ProfileActivity", "" + e.getMessage());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return these newest extras instead of the launch
        // intent's.
        setIntent(intent);
        route(intent);
    }

    /** Shows the screen that the intent's extras ask for. */
    private void route(Intent intent) {
        String which = intent.getStringExtra("which_fragment");
        // "fragment"="notification" counts only when which_fragment is absent; which_fragment wins
        // when both are present.
        if (which == null && "notification".equals(intent.getStringExtra("fragment"))) {
            which = "notification";
        }
        String profileId = intent.getStringExtra("mProfileId");
        // Without mProfileId the logged-in profile is used.
        if (profileId == null) {
            profileId = loginProfileId;
        }
        // Missing and unknown values both reach the default branch; for example,
        // which_fragment="photos" shows the family wall.
        if (which == null) {
            which = "familywall";
        }
        switch (which) {
            case "home":
                show(HomeFragment.newInstance(profileId), R.string.title_home);
                break;
            case "add_relative":
                show(AddRelativeFragment.newInstance(profileId), R.string.title_add_relative);
                break;
            case "ChatFragment":
                // Three chat cases, checked in order. A memberProfileId, such as a chat
                // notification's intent carries, opens that conversation. Otherwise
                // UploadedImageShared shares ImageRemotePath. Otherwise the image in ImageURl is
                // shared with its gallery flag.
                String memberProfileId = intent.getStringExtra("memberProfileId");
                if (memberProfileId != null) {
                    show(ChatFragment.startMessageDetail(this, profileId, memberProfileId, true,
                            intent.getStringExtra("senderName"), intent.getStringExtra("memberProfileImagePath")),
                            R.string.title_messages);
                } else if (intent.getBooleanExtra("UploadedImageShared", false)) {
                    show(ChatFragment.newInstanceWithImage(profileId, intent.getStringExtra("ImageRemotePath"),
                            false, true), R.string.title_messages);
                } else {
                    show(ChatFragment.newInstanceWithImage(profileId, intent.getStringExtra("ImageURl"),
                            intent.getBooleanExtra("ImageSharedFromGallery", false), false), R.string.title_messages);
                }
                break;
            case "NewPostFragment":
                show(NewPostFragment.newInstanceFromGallery(profileId, intent.getStringExtra("ImageURl"),
                        intent.getBooleanExtra("ImageSharedFromGallery", false)), R.string.title_new_post_fragment);
                break;
            case "notification":
                show(new NotificationFragment(), R.string.nav_item_notifications);
                break;
            default:
                show(FamilyWallFragment.newInstance(profileId), R.string.title_familywall);
                break;
        }
    }

    /**
     * Replaces without adding to the back stack, so back does not return to the previously shown
     * screen. The title is set before the commit.
     */
    private void show(Fragment fragment, int titleId) {
        getSupportActionBar().setTitle(titleId);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item closes the drawer first, including items that open another activity or a
        // dialog.
        drawer.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.nav_familywall) {
            show(FamilyWallFragment.newInstance(loginProfileId), R.string.title_familywall);
        } else if (id == R.id.nav_home) {
            show(HomeFragment.newInstance(loginProfileId), R.string.title_home);
        } else if (id == R.id.nav_familymembers) {
            show(FamilyMemberFragment.newInstance(loginProfileId, true), R.string.nav_item_familymembers);
        } else if (id == R.id.nav_familytree) {
            // The family tree is a separate activity, so the container keeps its current screen.
            startActivity(new Intent(this, FamilyTreeActivity.class).putExtra("mProfileId", loginProfileId));
        } else if (id == R.id.nav_messages) {
            show(MessageFragment.newInstance(loginProfileId), R.string.title_messages);
        } else if (id == R.id.nav_notifications) {
            show(new NotificationFragment(), R.string.nav_item_notifications);
        } else if (id == R.id.nav_photos) {
            show(PhotoAlbumFragment.newInstance(loginProfileId), R.string.nav_item_photos);
        } else if (id == R.id.nav_posts) {
            show(PostFragment.newInstanceForProfile(loginProfileId, false), R.string.title_posts_feed);
        } else if (id == R.id.nav_videos) {
            show(VideoLibraryFragment.newInstance(loginProfileId), R.string.nav_item_videos);
        } else if (id == R.id.nav_share) {
            // Share and rate appear as dialogs over the current screen.
            new ShareAppFragment(this).show(getSupportFragmentManager(), "share");
        } else if (id == R.id.nav_feedback) {
            new RateDialogFragment(this).show(getSupportFragmentManager(), "rate");
        } else if (id == R.id.nav_logout) {
            logout();
        }
        // Returning true marks every item as handled.
        return true;
    }

    /** Clears the session and the local data, then goes back to the login screen. */
    private void logout() {
        // Clears the session and the user and person tables first. NEW_TASK | CLEAR_TASK then
        // removes every activity of the task, so back from the login screen cannot return here.
        AppController app = AppController.getInstance();
        app.getSessionManager().clear();
        FamilyDatabaseHelper db = app.getSyncManager();
        db.clearUsers();
        db.clearPersons();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        selectedFragment = backHandledFragment;
    }

    @Override
    public void onBackPressed() {
        // Back order: an open drawer closes first; otherwise the registered fragment may consume
        // it; otherwise the activity finishes.
        if (drawer.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            drawer.closeDrawers();
        } else if (selectedFragment == null || !selectedFragment.handleBackPressed()) {
            finish();
        }
    }
}
