/*
 * Runs the app end to end without a device or emulator. start first brings up the stub server and
 * stores its address in the system property the app reads, then builds the launcher activity. Each
 * activity a screen starts is built in turn; nextStarted polls for that next intent, and the walk
 * stops when none comes within three seconds. print then walks the view tree of the last screen
 * built and writes out its visible texts.
 */
package com.belnovan.fb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovan.fb.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/**
 * The start command (see README): starts the server from stubs/ on 127.0.0.1, launches the app in
 * Robolectric from the manifest's launcher activity, follows the screens it opens and prints the
 * one it reached. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 0 when fb.port is unset or not a number. Whatever port
        // StubServer.start returns is the one put in the address.
        int port = StubServer.start(Integer.getInteger("fb.port", 0));
        // Set before any activity is built, so code that reads this property during setup already
        // sees the stub address.
        System.setProperty(AppController.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        System.out.println("Server from stubs/ on http://127.0.0.1:" + port);
        // Robolectric does not start the manifest's providers by itself, so the Facebook init
        // provider is set up here by hand.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.belnovan.fb.FacebookInitProvider");

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // The first launcher activity found is used. If the manifest declares none, get(0) throws.
        Intent intent = launch.setClassName(app, launchers.get(0).activityInfo.name);

        Activity screen = null;
        while (intent != null) {
            // Class.forName needs a component class name. nextStarted only returns intents that
            // have a component, so this line has one to read.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so work posted on start is queued.
            screen = Robolectric.buildActivity(next, intent).setup().get();
            System.out.println("Screen: " + next.getSimpleName());
            // A null intent ends the loop and leaves screen as the last activity built.
            intent = nextStarted(app, screen);
        }
        // screen is never null here, because the launch intent is non-null and the loop body runs
        // at least once.
        System.out.println("Reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    /** The next screen the app opens within a few seconds, or null. */
    private static Intent nextStarted(Application app, Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs the tasks the screen posted, which is where a delayed
            // startActivity happens.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started == null) {
                // Activities started from the application context are recorded on the
                // application's shadow, not the activity's.
                started = shadowOf(app).getNextStartedActivity();
            }
            // getNextStartedActivity removes the intent from the queue. Implicit intents without a
            // component are dropped and polling goes on.
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so empty inputs still print their label.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so nested views print at the same depth.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
