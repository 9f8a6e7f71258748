package app.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content Uri into a path of a readable file. Where the media store gives no
 * readable path, the content is copied into the app's cache, named with its type's extension.
 */
public class FilePathResolver {

    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // no DATA column: copy the content below
        }
        String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (extension != null && !name.endsWith("." + extension)) {
            name = name.replace('.', '_') + "." + extension;
        }
        File copy = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** The extension of the path's file name with its dot: "/x/a.png" gives ".png", a name without a dot "". */
    public static String extensionOf(String path) {
        String name = new File(path).getName();
        return name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
    }
}
