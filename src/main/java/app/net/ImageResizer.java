package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales an image down to fit a box, keeping its aspect ratio, and writes it as a JPEG into the
 * app's cache.
 */
public class ImageResizer {

    private final Context context;

    public ImageResizer(Context context) {
        this.context = context;
    }

    /** Returns the path of the smaller copy, or the original path when it cannot be read. */
    public String compressImage(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        float scale = Math.min(1f, Math.min(maxWidth / bounds.outWidth, maxHeight / bounds.outHeight));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, (int) (1 / scale));
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return path;
        }
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        File out = new File(context.getCacheDir(), "resized_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        }
    }
}
