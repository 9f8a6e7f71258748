/*
 * The Application subclass: onCreate stores a static instance and the screen dimensions. The
 * Volley queue, image loader, session preferences and database helper are each created on first
 * use, then reused. Every request sent through the queue has its URL passed through serverUrl by
 * the HurlStack rewriter. One system property can therefore redirect every host ending in
 * .example, as SpacesUploader's endpoint is redirected too. Public static and instance fields
 * carry state that screens read and write directly.
 */
package com.belnovan.fb.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import belnovan.database.FamilyDatabaseHelper;
import belnovan.database.LoginPreferences;

/**
 * The application: holds the request queue, the session and the local database for every screen.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * The setting that points the app at a server: the system property {@code fb.server}, e.g.
     * {@code http://127.0.0.1:8080}. When set, every request to a placeholder host
     * ({@code https://*.example}) goes to it instead, path and query kept.
     */
    public static final String SERVER_PROPERTY = "fb.server";

    // Profile ids of members with unread chat messages.
    public static List<Integer> idList = new ArrayList<>();
    /**
     * screenWidth is the shorter side and screenHeight the longer, whatever the orientation.
     * Example: a 2340×1080 landscape display still gives 1080 and 2340.
     */
    public static int screenWidth;
    public static int screenHeight;

    public int selectedItem;
    public int tabIndex;
    public int scrollOffset;

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private LoginPreferences sessionManager;
    private FamilyDatabaseHelper syncManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** The URL as the setting says: a placeholder host is replaced by the configured server. */
    public static String serverUrl(String url) {
        // When the property is missing, the empty default leaves every URL unchanged.
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (url == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+\\.example(?=/|$)", server);
    }

    public void trackScreen(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public LoginPreferences getSessionManager() {
        // Built once with the application context, so the instance outlives any activity.
        if (sessionManager == null) {
            sessionManager = new LoginPreferences(getApplicationContext());
        }
        return sessionManager;
    }

    public FamilyDatabaseHelper getSyncManager() {
        if (syncManager == null) {
            syncManager = new FamilyDatabaseHelper(getApplicationContext());
        }
        return syncManager;
    }

    /** The profile id of the user logged in. */
    public String getLoginProfileId() {
        return getSessionManager().getLoginProfileId();
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The rewriter passes each request URL through serverUrl before the connection opens.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(),
                    new HurlStack(AppController::serverUrl));
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // With LruCache's default sizing, each entry counts as one: up to 20 bitmaps are kept,
            // and the least recently used is evicted first.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
        // requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing when the queue was never created, since no request can be pending.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
