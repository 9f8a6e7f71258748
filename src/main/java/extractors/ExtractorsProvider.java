package extractors;

import android.net.Uri;

import extractor.Extractor;
import extractor.ExtractorsFactory;
import extractor.ExtractorsFactoryDefaults;

import java.util.Map;

/**
 * The shared, stateless factory. Use INSTANCE, since the constructor is private.
 */
public final class ExtractorsProvider implements ExtractorsFactory {

    public static final ExtractorsProvider INSTANCE = new ExtractorsProvider();

    private ExtractorsProvider() {
    }

    @Override
    public final Extractor[] getExtractors() {
        return DefaultExtractors.createExtractors();
    }

    @Override
    public Extractor[] getExtractorsForUri(Uri uri, Map responseHeaders) {
        // Passes this provider in, so the per-URI lookup uses this factory.
        return ExtractorsFactoryDefaults.getExtractorsForUri(this, uri, responseHeaders);
    }
}
