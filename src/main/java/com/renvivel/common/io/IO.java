/*
 * Static helpers for streams: closing without throwing, UTF-8 readers and writers, draining or
 * copying a stream, and ending a path prefix with a slash. Every close overload funnels into the
 * single-object closeNoThrow, which logs and returns false on failure; copyStream reuses the
 * varargs form to close both of its streams.
 */
package com.renvivel.common.io;

import android.text.TextUtils;

import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class IO {
    /**
     * Holder class, so the shared 4 KB drain buffer is allocated only when skipFullyByReading
     * first touches it; the bytes read into it are never examined.
     */
    private static final class SkipBuffer {
        private static final byte[] buffer = new byte[4096];
    }

    /**
     * Null counts as success; any Throwable from close is logged and turned into false.
     */
    public static boolean closeNoThrow(final Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (final Throwable ex) {
                Log.e("IO", "closeNoThrow", ex);
                return false;
            }
        }
        return true;
    }

    public static boolean closeNoThrow(final Closeable... arr) {
        return closeNoThrow(Arrays.asList(arr));
    }

    public static boolean closeNoThrow(Iterable<? extends Closeable> iterable) {
        boolean ok = true;
        for (final Closeable closeable : iterable) {
            // &= still calls closeNoThrow for every element after a failure, so one bad close
            // doesn't leave the rest open.
            ok &= closeNoThrow(closeable);
        }
        return ok;
    }

    public static InputStreamReader newReader(final InputStream in) {
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public static OutputStreamWriter newWriter(OutputStream out) {
        return new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    public static void skipFullyByReading(final InputStream is) throws IOException {
        final byte[] buf = SkipBuffer.buffer;
        while (is.read(buf) > 0) {
            ;/* do nothing */
        }
    }

    public static boolean copyStream(final InputStream is, final OutputStream os) {
        return copyStream(is, os, true);
    }

    public static boolean copyStream(final InputStream is, final OutputStream os, final boolean close) {
        boolean copied = false;
        try {
            final byte[] buf = new byte[8192];
            for (int step; (step = is.read(buf, 0, buf.length)) >= 0;) {
                os.write(buf, 0, step);
            }
            copied = true;
        } catch (final Throwable ex) {
            throw Unchecked.of(ex);
        } finally {
            // Runs on failure too, so with close set both streams are closed before the unchecked
            // exception leaves.
            if (close) {
                closeNoThrow(is, os);
            }
        }
        return copied;
    }

    /**
     * Example: null or "" gives "", "assets/" comes back unchanged, and "assets" gives "assets/".
     */
    public static String makeDirPrefix(final String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return "";
        }

        if (prefix.endsWith("/")) {
            return prefix;
        }

        return prefix + '/';
    }

    /**
     * It won't be used to create any object.
     */
    private IO() {
    }
}
