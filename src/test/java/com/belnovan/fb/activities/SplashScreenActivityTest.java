/*
 * Starts SplashScreenActivity and reads which activity it launches next, checking that the route
 * follows the session's logged-in flag.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private String routeFromSplash() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The launched intent is looked for on the application's shadow; peek leaves it in place
        // for getNextStartedActivity to consume.
        ServerTestBase.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void loggedOutGoesToRegister() {
        assertEquals(RegisterActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void loggedInGoesToProfile() {
        // Set before the splash is built, so its routing sees a logged-in session.
        AppController.getInstance().getSessionManager().setLoggedIn(true);
        assertEquals(ProfileActivity.class.getName(), routeFromSplash());
    }
}
