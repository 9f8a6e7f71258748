/*
 * Checks that an image sent with ACTION_SEND from another app is received by ImageShareActivity
 * alone, and that its add-post button hands the image, copied to a local file, to the new-post
 * screen of ProfileActivity before finishing. The shared content URI is served by Robolectric's
 * content resolver from JPEG bytes made in the test, so the copy can be compared byte for byte.
 */
package com.belnovan.fb.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.belnovan.fb.R;
import com.belnovan.fb.ServerTestBase;
import com.belnovan.fb.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** An image shared from another app goes on to a new post. */
@RunWith(RobolectricTestRunner.class)
public class ImageShareActivityTest extends ServerTestBase {

    @Test
    public void aSharedImageGoesToTheNewPostScreen() throws Exception {
        // The profile id set here must come back in the next screen's extras.
        AppController.getInstance().getSessionManager().setLoginProfileId("12");
        Uri shared = Uri.parse("content://com.example.gallery.files/pictures/77");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] image = jpeg.toByteArray();
        // Reads of the shared URI return the red JPEG's bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(shared, () -> new ByteArrayInputStream(image));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);

        // Resolves the send intent against the manifest: exactly one activity, ImageShareActivity,
        // must accept image/jpeg shares.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0);
        assertEquals(1, receivers.size());
        assertEquals(ImageShareActivity.class.getName(), receivers.get(0).activityInfo.name);

        ImageShareActivity activity = Robolectric.buildActivity(ImageShareActivity.class, send).setup().get();
        activity.findViewById(R.id.addNewPost).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NewPostFragment", next.getStringExtra("which_fragment"));
        assertEquals("12", next.getStringExtra("mProfileId"));
        assertTrue(next.getBooleanExtra("ImageSharedFromGallery", false));
        // The file named by ImageURl holds the same bytes as the shared image, so the copy is
        // exact.
        assertArrayEquals(image, Files.readAllBytes(new File(next.getStringExtra("ImageURl")).toPath()));
        // The share screen finishes once it has handed over.
        assertTrue(activity.isFinishing());
    }
}
