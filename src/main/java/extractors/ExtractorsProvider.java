/*
 * Supplies ExoPlayer with its default extractors through one shared instance; the URI-aware method
 * uses the interface's default, which calls the no-argument method.
 */
package extractors;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

public final class ExtractorsProvider implements ExtractorsFactory {

    public static final ExtractorsProvider INSTANCE = new ExtractorsProvider();

    private ExtractorsProvider() {
    }

    @Override
    public final Extractor[] createExtractors() {
        // A new default factory is built on every call, so each caller gets its own extractor
        // objects.
        return new DefaultExtractorsFactory().createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
    }
}
