/*
 * Exercises, under Robolectric so that Android types such as Uri and Rect work on the JVM, app
 * classes that sit on Glide, androidx pools, ExoPlayer and the AWS SDK, plus the crop-edge and
 * family-tree models. Each test builds its input inline and checks only observable results:
 * returned values, the identity of pooled objects, or what a callback recorded. RectSide keeps its
 * offsets on enum constants, which live as long as the test JVM, so the crop test sets every edge
 * before it reads any.
 */
package com.belnovan.fb.pieces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.net.Uri;

import com.amazonaws.DefaultRequest;
import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.util.AWSRequestMetrics;
import com.amazonaws.util.TimingInfo;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.d_2;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import androidx.core.util.Pools;
import app.snap.RectSide;
import extractors.ExtractorsProvider;
import pools.ObjectPools;
import request.callback.LegacyRequestListener;
import request.callback.RequestCallback;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private static final List<ImageHeaderParser> PARSERS =
            Collections.singletonList(new DefaultImageHeaderParser());

    /** A stream without mark/reset, so d_2.getType and d_2.getOrientation wrap it in Glide's buffered stream. */
    private static InputStream unmarkable(byte[] bytes) {
        // Only markSupported is overridden, so read and skip pass straight through to the byte
        // array and the bytes reach the caller unchanged.
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void imageHeadersGiveTypeAndOrientation() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0x00, 0x22,
                'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0x00, 0x2A, 0, 0, 0, 8,
                0x00, 0x01, 0x01, 0x12, 0x00, 0x03, 0, 0, 0, 1, 0x00, 0x06, 0, 0,
                0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D,
                'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 0, 0, 0, 0};
        LruArrayPool pool = new LruArrayPool();

        assertEquals(ImageHeaderParser.ImageType.JPEG, d_2.getType(PARSERS, unmarkable(jpeg), pool));
        assertEquals(6, d_2.getOrientation(PARSERS, unmarkable(jpeg), pool));
        assertEquals(ImageHeaderParser.ImageType.PNG_A, d_2.getType(PARSERS, unmarkable(png), pool));
        // -1 is Glide's ImageHeaderParser.UNKNOWN_ORIENTATION, so the PNG is expected to report no
        // orientation at all.
        assertEquals(-1, d_2.getOrientation(PARSERS, unmarkable(png), pool));
    }

    @Test
    public void aPoolHandsBackAReleasedListEmptied() {
        Pools.Pool<List<String>> pool = ObjectPools.createListPool(2);
        List<String> list = pool.acquire();
        list.add("x");
        // Pools.Pool.release returns false when it does not keep an instance, so true here means
        // the list went back into the pool.
        assertTrue(pool.release(list));
        List<String> again = pool.acquire();
        assertSame(list, again);
        // The "x" added before release is gone, so the list is cleared somewhere between release
        // and the second acquire; a reused list that kept old entries would fail here.
        assertTrue(again.isEmpty());
    }

    @Test
    public void extractorsAreExoPlayers() {
        Extractor[] extractors = ExtractorsProvider.INSTANCE.createExtractors();
        boolean mp4 = false;
        for (Extractor extractor : extractors) {
            mp4 |= extractor instanceof Mp4Extractor;
        }
        assertTrue(mp4);
        // Only the lengths are compared, so the Uri and empty-header overload must give as many
        // extractors as the plain call, though not necessarily of the same types.
        assertEquals(extractors.length, ExtractorsProvider.INSTANCE
                .createExtractors(Uri.parse("http://127.0.0.1/v.mp4"), Collections.emptyMap()).length);
    }

    @Test
    public void aLegacyListenerGetsTheRequestEvents() {
        // Slots the listener fills: 0 the request from onStart, 1 the result and 2 the timing from
        // onSuccess, 3 the exception from onFailure; each stays null until its callback runs.
        final Object[] seen = new Object[4];
        RequestCallback callback = RequestCallback.fromLegacyListener(new LegacyRequestListener() {
            @Override
            public void onStart(Request<?> request) {
                seen[0] = request;
            }

            @Override
            public void onFailure(Request<?> request, Exception e) {
                seen[3] = e;
            }

            @Override
            public void onSuccess(Request<?> request, Object result, TimingInfo timingInfo) {
                seen[1] = result;
                seen[2] = timingInfo;
            }
        });
        Request<String> request = new DefaultRequest<>("s3");
        AWSRequestMetrics metrics = new AWSRequestMetrics();
        // The metrics are attached before any callback so that the assert on seen[2] can require
        // this exact TimingInfo instance, which means the callback takes its timing from the
        // request's metrics.
        request.setAWSRequestMetrics(metrics);

        callback.onStart(request);
        callback.onSuccess(request, new Response<>("stored", null));
        callback.onFailure(request, null, new IllegalStateException("refused"));

        assertSame(request, seen[0]);
        assertEquals("stored", seen[1]);
        assertSame(metrics.getTimingInfo(), seen[2]);
        assertEquals("refused", ((Exception) seen[3]).getMessage());
        // seen[1] holds "stored" at this point, so the null that follows proves a call with a null
        // request and response still reached the listener's onSuccess, with a null result, and
        // threw nothing.
        callback.onSuccess(null, null);
        assertNull(seen[1]);
    }

    @Test
    public void aCropEdgeSnapsAndKeepsTheAspectRatio() {
        RectSide.LEFT.setOffset(0);
        RectSide.TOP.setOffset(0);
        RectSide.RIGHT.setOffset(200);
        RectSide.BOTTOM.setOffset(100);

        RectSide.RIGHT.snapTo(295, 0, new Rect(0, 0, 300, 300), 10, 1);
        RectSide.BOTTOM.computeOffset(2f);

        // 295 was passed, yet RIGHT is expected at 300, the right side of the 300x300 bounds, so
        // snapTo moved the edge onto that bound.
        assertEquals(300f, RectSide.RIGHT.getOffset(), 0f);
        // With LEFT at 0 and RIGHT at 300, a ratio of 2 puts BOTTOM at 150 if width and height are
        // the spans between the offsets; the 0.001 tolerance allows for float rounding.
        assertEquals(2f, RectSide.width() / RectSide.height(), 0.001f);
    }

    @Test
    public void modelsMeasureAndCompareTheSameOnEveryCall() {
        var leaves = new java.util.ArrayList<>(List.of(new com.belnovan.fb.model.TreeNode(), new com.belnovan.fb.model.TreeNode()));
        var parent = new com.belnovan.fb.model.TreeNode(null, null, leaves, 0);
        var root = new com.belnovan.fb.model.TreeNode(null, null, new java.util.ArrayList<>(List.of(parent)), 0);
        // Each getter is asserted twice, so a getter that changed a node's state while measuring
        // would give a different second value.
        assertEquals(4, root.getWidth());
        assertEquals(4, root.getWidth());
        assertEquals(3, root.getHeight());
        assertEquals(3, root.getHeight());

        // two posts without media
        var a = new com.belnovan.fb.model.PostItem("1", "Asha", "Hi", "u", "Hi", null, null, null, "7", "1500000000", "text", null, null);
        var b = new com.belnovan.fb.model.PostItem("1", "Asha", "Hi", "u", "Hi", null, null, null, "7", "1500000000", "text", null, null);
        assertTrue(a.equals(b));
        // Only the media id differs now, so this assert shows that equals takes media_id into
        // account.
        b.setMedia_id("9");
        assertTrue(!a.equals(b));
    }
}
