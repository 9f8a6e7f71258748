/*
 * Shows a full-screen splash layout, waits about one second on a background thread, then opens the
 * profile screen when the app's session manager reports a login and the registration screen
 * otherwise. The thread then finishes the splash. onPause also clears the session and thread
 * fields and finishes the activity, so leaving the splash early closes it too.
 */
package com.belnovan.fb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.belnovan.fb.R;
import com.belnovan.fb.app.AppController;

import belnovan.database.LoginPreferences;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Kept so it can be cleared in onPause or once routing is done; nothing here interrupts or
     * joins it.
     */
    private Thread splashThread;
    private LoginPreferences userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.getInstance().trackScreen("Splash Screen Activity");

        // requestWindowFeature must run before setContentView, which is why the title removal and
        // fullscreen flag come before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        // The wait runs off the main thread so the splash layout can draw during the delay.
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        // wait 1 second
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                        Log.d("SplashScreenActivity", ex.getMessage());
                    } catch (Exception e) {
                        Log.d("SplashScreenActivity", e.getMessage());
                    }
                } finally {

                    // Sits in finally, so routing still happens if the sleep is interrupted or
                    // throws.
                    // A local copy: onPause may null the field meanwhile.
                    LoginPreferences session = userSession = AppController.getInstance().getSessionManager();

		            // Exactly one branch runs, so each run opens one next screen: logged-in users
		            // go to the profile, everyone else goes to registration.
		            if (session.isLoggedIn()) {
		                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
		                startActivity(intent);
		                
		                userSession = null;
                        splashThread = null;

		                // Finishing removes the splash from the back stack, so Back from the next
		                // screen does not return here.
		                finish();
		            }
		            else {
		                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                        startActivity(intent);
		                
		                userSession = null;
                        splashThread = null;

		                finish();
		            }
                }
            }
        };

        splashThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any pause finishes the splash, including the one caused by the newly started screen
        // covering it.
        userSession = null;
        splashThread = null;

        finish();
    }
}
