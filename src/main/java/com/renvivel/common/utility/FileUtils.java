/*
 * Static helpers for local files and streams: reading a lower-cased extension, summing sizes under
 * a directory, deleting and copying trees recursively, copying one stream to another and reading
 * UTF-8 text. The recursive methods call themselves once per child entry, and copying a single
 * file ends in the three-argument copyFile. deleteRecursive and readText log through Log.e and
 * return false or an empty or partial string, while copy and copyFile pass IOException on.
 */
package com.renvivel.common.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Objects;

public final class FileUtils
{

    public static String getExtension(File _file) {
        final String fileName = _file.getName();
        // The last dot decides, and a dot at index 0 or at the end gives no extension: "Photo.JPG"
        // gives "jpg", "a.tar.gz" gives "gz", ".profile" and "notes." give "". Locale.US keeps
        // lower-casing the same whatever the device locale.
        final int i = fileName.lastIndexOf('.');
        if (i > 0 && i < fileName.length() - 1) {
            return fileName.substring(i + 1).toLowerCase(Locale.US);
        }
        return "";
    }

    /**
     * Returns the size of all files under the assigned directory.
     */
    public static long getDirSize(File _dir)
    {
        if (_dir == null) {
            return 0;
        }

        long dirSize = 0;
        File[] subFiles;
        // listFiles returns null when the path is not a readable directory, so a plain file or a
        // missing path sums to 0.
        if ( (subFiles = _dir.listFiles() ) != null) {
            for (final File child : subFiles) {
                if (child != null && child.isDirectory()) {
                    dirSize += getDirSize(child);
                } else if (child != null && child.isFile()){
                    dirSize += child.length();
                }
            }
        }

        return dirSize;
    }

    public static boolean deleteRecursive(final File fileOrDirectory) {
        try {
            // A null argument throws inside the try, so it is logged and reported as false like
            // any other failure.
            Objects.requireNonNull(fileOrDirectory, "fileOrDirectory == null");
            boolean wellDone = true;
            File[] subFiles;
            // Children go first because a directory can only be deleted once it is empty; &=
            // records each failure but still tries every sibling and the parent.
            if (fileOrDirectory.isDirectory() && (subFiles = fileOrDirectory.listFiles()) != null) {
                for (final File child : subFiles) {
                    wellDone &= deleteRecursive(child);
                }
            }
            wellDone &= fileOrDirectory.delete();
            return wellDone;
        } catch (final Throwable ex) {
            Log.e("FileUtils", "[deleteRecursive] failed.", ex);
            return false;
        }
    }

    public static void copy(final File src, final File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dst.mkdir();
            }
            final String[] children = src.list();
            for (final String child : children) {
                copy(new File(src, child), new File(dst, child));
            }
        } else {
            // The three-argument copyFile closes both streams; the try also closes the source when
            // the destination cannot be opened.
            try (FileInputStream in = new FileInputStream(src)) {
                copyFile(in, new FileOutputStream(dst), true);
            }
        }
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        copyFile(in, out, true);
    }

    /**
     * Copy data from a source stream to destination stream. Closes the source stream when it's done, and the
     * destination stream too if requested.
     */
    public static void copyFile(InputStream in, OutputStream out, boolean _isCloseOut)
            throws IOException {
        try {
            final byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // The source is closed even when read or write throws; the destination only when
            // _isCloseOut is true.
            in.close();
            if (_isCloseOut) {
                out.close();
            }
        }
    }

    public static String readText(String pathName) {
        try {
            // Any failure, including a missing path, is logged and becomes an empty string.
            return readText(new FileInputStream(pathName));
        } catch (Throwable ex) {
            Log.e("FileUtils", "[readText] failed.", ex);
            return "";
        }
    }

    public static String readText(InputStream in) {
        final StringBuilder text = new StringBuilder();
        // Naming in as close makes try-with-resources close the stream too. readLine strips line
        // endings and lines are appended back to back, so "a\nb" reads as "ab"; an IOException
        // midway is logged and the text read so far is returned.
        try (final InputStream close = in;
                final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException ex) {
            Log.e("FileUtils", "[readText] failed.", ex);
        }
        return text.toString();
    }

    private FileUtils()
    {
    }
}
