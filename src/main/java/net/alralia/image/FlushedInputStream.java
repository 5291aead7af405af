/*
 * Wraps an input stream so that skip repeats the wrapped skip until the requested count is reached
 * or a call skips nothing.
 */
package net.alralia.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes skip keep calling the wrapped stream until n bytes are skipped. Decoding from a
 * network stream can fail when a single skip returns a short count.
 */
public class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            // Asks only for the remainder each time, e.g. n = 100 with a first skip of 60 asks for
            // 40 next; an n of 0 or less returns 0 without calling the wrapped stream.
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero count ends the loop, so at end of stream fewer than n bytes may be
            // reported.
            if (bytesSkipped == 0L) {
                break;
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
