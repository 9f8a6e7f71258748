/*
 * Drives ProfileActivity under Robolectric and checks the fragment or activity that each drawer
 * entry, launch extra, back press, logout, rate, share and recreate leads to. The session lives in
 * the AppController singleton's session manager, which the test and the activity share, so
 * loggedIn writes it before the activity is built and its creation path can read it. select calls
 * the navigation handler directly and drains the main looper, so the fragment transactions it
 * posts are committed before shown reads the class now held in fragment_container.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import belnovan.database.LoginPreferences;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerTestBase {

    /**
     * Looks the item up in the drawer's own menu and hands it to onNavigationItemSelected without
     * opening the drawer; the returned boolean is the handler's, and the looper is idled
     * afterwards so the posted fragment swap has run when the caller inspects the screen.
     */
    private static boolean select(ProfileActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        boolean handled = activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * The session must be marked logged in with profile "7" before buildActivity, because setup()
     * runs create, start and resume at once. A null intent builds the activity with no extras,
     * which opens the default wall screen.
     */
    private static ProfileActivity loggedIn(Intent intent) {
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoggedIn(true);
        session.setLoginProfileId("7");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * If the container holds no fragment, findFragmentById gives null and getClass throws a
     * NullPointerException, so the test fails with an error rather than a class mismatch.
     */
    private static Class<?> shown(ProfileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        ProfileActivity activity = loggedIn(null);
        // entries, screens and titles are parallel arrays read by the same index: for example,
        // index 7 pairs nav_familywall with FamilyWallFragment and the title "Home".
        int[] entries = {R.id.nav_home, R.id.nav_familymembers, R.id.nav_messages, R.id.nav_notifications,
                R.id.nav_photos, R.id.nav_posts, R.id.nav_videos, R.id.nav_familywall};
        Class<?>[] screens = {HomeFragment.class, FamilyMemberFragment.class, MessageFragment.class,
                NotificationFragment.class, PhotoAlbumFragment.class, PostFragment.class,
                VideoLibraryFragment.class, FamilyWallFragment.class};
        // the wall, home and posts set their own title
        String[] titles = {"Home", "Family Members", "Messages", "Notifications", "Photos", "Posts", "Videos", "Home"};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(select(activity, entries[i]));
            assertEquals(screens[i], shown(activity));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
            // each screen gets its server answers while it is shown, as it would for a person
            long loaded = System.currentTimeMillis() + 700;
            waitFor(() -> System.currentTimeMillis() > loaded);
        }
        // The family tree is not a fragment: the entry starts FamilyTreeActivity and passes the
        // session's profile id "7" as mProfileId.
        select(activity, R.id.nav_familytree);
        Intent tree = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamilyTreeActivity.class.getName(), tree.getComponent().getClassName());
        assertEquals("7", tree.getStringExtra("mProfileId"));
    }

    @Test
    public void theExtrasChooseTheFirstScreenAndBackLeavesFromTheWall() {
        // Two launch-extra forms are checked: "fragment" = "notification" opens notifications, and
        // "which_fragment" = "home" with a profile id opens home.
        assertEquals(NotificationFragment.class,
                shown(loggedIn(new Intent().putExtra("fragment", "notification"))));
        assertEquals(HomeFragment.class,
                shown(loggedIn(new Intent().putExtra("which_fragment", "home").putExtra("mProfileId", "7"))));

        ProfileActivity activity = loggedIn(null);
        assertEquals(FamilyWallFragment.class, shown(activity));
        select(activity, R.id.nav_home);
        // The add-relative button on home stacks AddRelativeFragment above Home, which is above
        // the wall, so the loop expects the back presses to reveal Home and then the wall, in that
        // order, with the activity still open.
        activity.findViewById(R.id.add_relative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddRelativeFragment.class, shown(activity));
        for (Class<?> screen : new Class<?>[]{HomeFragment.class, FamilyWallFragment.class}) {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen, shown(activity));
            assertFalse(activity.isFinishing());
        }
        // With only the wall left, one more back press finishes the activity instead of popping a
        // fragment.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoggedIn(true);
        session.setLoginProfileId("7");
        // Built without loggedIn's final idle; select still drains the looper after the logout
        // item is handled.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        assertTrue(select(activity, R.id.nav_logout));

        assertFalse(session.isLoggedIn());
        // After logout the stored profile id reads back as an empty string, not null.
        assertEquals("", session.getLoginProfileId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateAsksForAReviewAndClosesWithoutAStore() {
        // No session is written here. waitFor is given a condition that holds once the dialog
        // tagged "rate" is gone, and the toast then shows that the in-app request failed in the
        // test environment.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        select(activity, R.id.nav_feedback);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("rate") == null);
        assertEquals("In-App Request Failed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        select(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share entry starts a chooser that wraps a send intent, and that intent's text
        // carries the store link with the package id.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.belnovan.fb"));
    }

    @Test
    public void homeMessagesAndTheShareDialogSurviveARecreateAndDetailsOpenAnActiveProfile() {
        // Called only to write the logged-in session; the activity it builds is not used again.
        loggedIn(null);
        org.robolectric.android.controller.ActivityController<ProfileActivity> controller = Robolectric.buildActivity(
                ProfileActivity.class, new Intent().putExtra("which_fragment", "home").putExtra("mProfileId", "7")).setup();
        // The share dialog is left open across the recreate, and home must still fill the
        // container afterwards.
        select(controller.get(), R.id.nav_share);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileActivity activity = controller.get();
        assertEquals(HomeFragment.class, shown(activity));

        // commitNow swaps in a HomeFragment for profile "8" with its active flag set, so
        // details_profile is present to click and opens EditProfileFragment.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, HomeFragment.newInstanceWithActive("8", true)).commitNow();
        activity.findViewById(R.id.details_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditProfileFragment.class, shown(activity));

        select(activity, R.id.nav_messages);
        // A second recreate, this time with messages selected, must bring messages back rather
        // than the home screen named in the launch intent.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageFragment.class, shown(controller.get()));
    }
}
