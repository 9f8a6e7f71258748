package com.belnovan.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnovan.fb.app.AppController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server from stubs/ once and points the app at it, as the start command does. */
public abstract class ServerTestBase {

    private static int port;

    @BeforeClass
    public static void startServer() {
        if (port == 0) {
            port = StubServer.start(0);
        }
        System.setProperty(AppController.SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }

    /** Robolectric, unlike a device, does not start the providers of the manifest by itself. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.belnovan.fb.FacebookInitProvider");
    }

    /** Runs the main looper until the condition holds; the server answers on Volley's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A picked file as the media store offers it: a content Uri with the file's path, size and type. */
    public static class PickedMedia extends android.content.ContentProvider {
        public static String path;
        public static String type;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_data", "_size"});
            cursor.addRow(new Object[]{path, new java.io.File(path).length()});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return type;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers a new user through the register screen; the session is then filled. */
    public static com.belnovan.fb.activities.RegisterActivity register(String phone, String first, String last) {
        com.belnovan.fb.activities.RegisterActivity register =
                org.robolectric.Robolectric.buildActivity(com.belnovan.fb.activities.RegisterActivity.class).setup().get();
        ((android.widget.EditText) register.findViewById(R.id.first_name_edit_text)).setText(first);
        ((android.widget.EditText) register.findViewById(R.id.last_name_edit_text)).setText(last);
        ((android.widget.EditText) register.findViewById(R.id.phone_edit_text)).setText(phone);
        register.findViewById(R.id.send_otp_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.EditText) register.findViewById(R.id.otp_edit_text)).setText(lastVerificationCode());
        register.findViewById(R.id.verify_otp_button).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        return register;
    }

    /** The last code that the sign-in stand-in wrote to its log, as the SMS would bring it. */
    public static String lastVerificationCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuthStandIn");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /**
     * Lays out a grid adapter's items, takes the first away and adds the given local item, which then shows in a
     * recycled cell, as a new upload does in a grid that was scrolled. That cell's ring shows the upload's progress;
     * bound to another item it hides the ring, which follows the uploading item into a new cell until finish runs.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T, A extends androidx.recyclerview.widget.RecyclerView.Adapter & app.net.SpacesUploader.ProgressSink>
            void uploadRingFollowsItsItem(android.app.Activity act, A adapter, List<T> items, T added, Runnable finish) {
        androidx.recyclerview.widget.RecyclerView grid = new androidx.recyclerview.widget.RecyclerView(act);
        grid.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(act));
        grid.setItemAnimator(null);
        grid.setAdapter(adapter);
        Runnable lay = () -> {
            grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 3000);
        };
        lay.run();
        items.remove(0);
        adapter.notifyItemRemoved(0);
        lay.run();
        items.add(added);
        adapter.notifyItemInserted(items.size() - 1);
        lay.run();
        androidx.recyclerview.widget.RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(items.size() - 1);
        com.github.lzyzsd.circleprogress.DonutProgress ring = cell.itemView.findViewById(com.belnovan.fb.R.id.photo_upload_progress);
        assertEquals(android.view.View.VISIBLE, ring.getVisibility());
        adapter.setUploadProgress(40);
        assertEquals(40, ring.getProgress());
        adapter.bindViewHolder(cell, 0);
        assertEquals(android.view.View.INVISIBLE, ring.getVisibility());
        androidx.recyclerview.widget.RecyclerView.ViewHolder moved = adapter.createViewHolder(grid, adapter.getItemViewType(items.size() - 1));
        adapter.bindViewHolder(moved, items.size() - 1);
        com.github.lzyzsd.circleprogress.DonutProgress movedRing = moved.itemView.findViewById(com.belnovan.fb.R.id.photo_upload_progress);
        assertEquals(android.view.View.VISIBLE, movedRing.getVisibility());
        adapter.setUploadProgress(60);
        assertEquals(60, movedRing.getProgress());
        finish.run();
        assertEquals(android.view.View.INVISIBLE, movedRing.getVisibility());
    }

    /**
     * Points the app at a second server on 127.0.0.1 that answers each request path as the test says, with replies
     * the server from stubs/ never gives; closing it points the app back.
     */
    public static AutoCloseable secondServer(java.util.function.Function<String, String> replyByPath) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer fake = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", x -> {
            byte[] b = replyByPath.apply(x.getRequestURI().getPath()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        fake.start();
        String real = System.getProperty(AppController.SERVER_PROPERTY);
        System.setProperty(AppController.SERVER_PROPERTY, "http://127.0.0.1:" + fake.getAddress().getPort());
        return () -> {
            System.setProperty(AppController.SERVER_PROPERTY, real);
            fake.stop(0);
        };
    }
}
