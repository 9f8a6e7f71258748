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

    private static boolean select(ProfileActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        boolean handled = activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        LoginPreferences session = AppController.getInstance().getSessionManager();
        session.setLoggedIn(true);
        session.setLoginProfileId("7");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        assertTrue(select(activity, R.id.nav_logout));

        assertFalse(session.isLoggedIn());
        assertEquals("", session.getLoginProfileId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        select(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.belnovan.fb"));
    }
}
