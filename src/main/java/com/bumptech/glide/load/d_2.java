package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Utils for reading orientation and image type from an
 * {@link ImageHeaderParser}.
 */
public final class d_2 {

    /**
     * @return the image type reported by the first parser that recognizes it,
     *     or <code>UNKNOWN</code>.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            // Every parser reads the same stream from its start, so mark/reset is needed; a stream
            // without it is wrapped first.
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            // MARK_READ_LIMIT is 5 MiB. If a parser reads more than this before reset(), reset() may
            // throw IOException.
            is.mark(ImageHeaderParserUtils.MARK_READ_LIMIT);

            int parsersSize = parsers.size();

            // List order is priority: the first result other than UNKNOWN wins. An empty list
            // gives UNKNOWN.
            for(int i = 0; i < parsersSize; ++i) {
                ImageHeaderParser parser = parsers.get(i);

                ImageHeaderParser.ImageType type;
                try {
                    type = parser.getType(is);
                } finally {
                    // Runs even when the parser throws, so the stream is rewound to the mark
                    // before the next parser or the caller reads it.
                    is.reset();
                }

                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }
  
    /**
     * Parses orientation and returns the value if available.
     *
     * @return the orientation reported by the first parser that finds one,
     *     <code>-1</code> if none exist.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        } else {
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            is.mark(ImageHeaderParserUtils.MARK_READ_LIMIT);

            int parsersSize = parsers.size();

            int orientation;
            for(int i = 0; i < parsersSize; ++i) {
                ImageHeaderParser parser = parsers.get(i);

                try {
                    orientation = parser.getOrientation(is, byteArrayPool);
                } finally {
                    is.reset();
                }

                // UNKNOWN_ORIENTATION (-1) means no orientation, so the next parser is tried.
                if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                    return orientation;
                }
            }

            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
    }
    
    /**
     * Same first-match rule for a buffer. A null buffer or an empty list gives UNKNOWN. No mark or
     * reset is done here.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            int parsersSize = parsers.size();

            for(int i = 0; i < parsersSize; ++i) {
                ImageHeaderParser parser = parsers.get(i);
                ImageHeaderParser.ImageType type = parser.getType(buffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }
}
