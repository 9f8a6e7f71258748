/*
 * Uploads files to an S3-compatible bucket on a shared two-thread pool and builds week-long
 * presigned URLs for stored keys. Every operation builds a fresh client whose endpoint passes
 * through AppController.serverUrl and which uses path-style addressing. During an upload, the
 * percentage of bytes sent against the file length goes to whichever of a DonutProgress or a
 * ProgressSink the constructor received. Each update and the success callback are posted to the
 * main thread. On failure the key is logged and only the donut view is hidden; the listener is not
 * called.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belnovan.fb.app.AppController;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores files in the S3-style object store ("Spaces") and hands out presigned URLs to show them.
 * The store's placeholder host is reached through AppController's server setting.
 */
public class SpacesUploader {

    private static final String TAG = "SpacesUploader";
    private static final String ENDPOINT = "https://spaces.example";
    private static final String BUCKET = "belnovan-fb";
    private static final String ACCESS_KEY = "spaces-access-key";
    private static final String SECRET_KEY = "spaces-secret-key";
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long PRESIGN_MILLIS = 7L * 24 * 60 * 60 * 1000;
    /**
     * Static, so all instances share it: at most two uploads run at the same time, and further
     * ones wait in the pool's queue.
     */
    private static final ExecutorService UPLOADS = Executors.newFixedThreadPool(2);

    /** Told once the file is stored. */
    public interface UploadListener {
        void onSuccess();
    }

    /** A list that shows the upload's progress in its new cell. */
    public interface ProgressSink {
        void setUploadProgress(int percent);
    }

    /**
     * At most one of progressView and progressSink is set by the public constructors, and both may
     * be null; showProgress updates whichever is present.
     */
    private final DonutProgress progressView;
    private final ProgressSink progressSink;
    /**
     * When true, the put request carries the public-read canned ACL; otherwise the request sets no
     * ACL.
     */
    private final boolean publicRead;
    private final UploadListener listener;

    /**
     * With no progress target and no listener, this form suits getPresignedUrl, as
     * PostFragment.encodeUrl uses it.
     */
    public SpacesUploader() {
        this(null, null, false, null);
    }

    public SpacesUploader(DonutProgress progressView, UploadListener listener) {
        this(progressView, null, false, listener);
    }

    public SpacesUploader(DonutProgress progressView, boolean publicRead, UploadListener listener) {
        this(progressView, null, publicRead, listener);
    }

    public SpacesUploader(ProgressSink progressSink, UploadListener listener) {
        this(null, progressSink, false, listener);
    }

    public SpacesUploader(ProgressSink progressSink, boolean publicRead, UploadListener listener) {
        this(null, progressSink, publicRead, listener);
    }

    /**
     * Every public constructor ends here, filling the target it was not given with null.
     */
    private SpacesUploader(DonutProgress progressView, ProgressSink progressSink, boolean publicRead,
                           UploadListener listener) {
        this.progressView = progressView;
        this.progressSink = progressSink;
        this.publicRead = publicRead;
        this.listener = listener;
    }

    private static AmazonS3Client client() {
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY));
        s3.setEndpoint(AppController.serverUrl(ENDPOINT));
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return s3;
    }

    /** A URL that shows the stored object under key for a week. */
    public URL getPresignedUrl(String key) {
        // The expiry is fixed at signing time as now plus PRESIGN_MILLIS, so a URL made now stops
        // working one week later.
        return client().generatePresignedUrl(BUCKET, key,
                new Date(System.currentTimeMillis() + PRESIGN_MILLIS));
    }

    /** Stores the file under key in the background; progress and success come on the main thread. */
    public void uploadFile(File file, String key, Context context) {
        // Work runs on a pool thread, so all view updates and the listener must be posted through
        // this main-looper handler.
        final Handler main = new Handler(context.getMainLooper());
        // Floored at 1 so that the percentage division below never divides by zero for an empty
        // file, whose length is 0.
        final long total = Math.max(1, file.length());
        UPLOADS.execute(() -> {
            try {
                PutObjectRequest request = new PutObjectRequest(BUCKET, key, file);
                if (publicRead) {
                    request.setCannedAcl(CannedAccessControlList.PublicRead);
                }
                // A one-element array, because a lambda cannot reassign a captured local; only the
                // upload's progress callbacks add to it.
                final long[] sent = {0};
                request.setGeneralProgressListener((ProgressEvent event) -> {
                    sent[0] += event.getBytesTransferred();
                    // Example: with total 2,000,000 and 500,000 bytes reported so far, 500000 *
                    // 100 / 2000000 = 25. The result is capped at 100 should the reported bytes
                    // exceed the file length.
                    int percent = (int) Math.min(100, sent[0] * 100 / total);
                    main.post(() -> showProgress(percent));
                });
                // Blocks this pool thread until the object is stored, or throws into the catch
                // below.
                client().putObject(request);
                // Posted after every progress post, so the final 100 and onSuccess reach the main
                // thread after the earlier updates.
                main.post(() -> {
                    showProgress(100);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                });
            } catch (Exception e) {
                // Only the donut view reacts to a failure; a ProgressSink keeps its last
                // percentage.
                Log.e(TAG, "upload of " + key + " failed: " + e.getMessage());
                main.post(() -> {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Called only through main.post, so the views are touched on the main thread.
     */
    private void showProgress(int percent) {
        if (progressView != null) {
            progressView.setProgress(percent);
        }
        if (progressSink != null) {
            progressSink.setUploadProgress(percent);
        }
    }
}
