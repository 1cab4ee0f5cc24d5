package com.renvivel.common.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvivel.common.PfCommons;
import com.renvivel.common.io.IO;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides utility methods for handling assets.
 */
public final class AssetUtils {

    public static final String URI_SCHEME = "assets://";

    private AssetUtils() {}

    /**
     * Note: this method could return null when loading failure, but we should never throw an exception.
     */
    public static Bitmap loadImage(final String imagePath) {
        InputStream inputStream = null;
        try {
            final AssetManager assets = PfCommons.getApplicationContext().getAssets();
            inputStream = imagePath.startsWith(URI_SCHEME) ? assets.open(imagePath.substring(URI_SCHEME.length())) : new FileInputStream(imagePath);
            // decodeStream also returns null for data it cannot decode, so a null result covers
            // both load and decode failures.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Throwable e) {
            Log.e("AssetUtils", "loadImage", e);
            return null;
        } finally {
            // inputStream is still null here if opening failed.
            IO.closeNoThrow(inputStream);
        }
    }

    public static void copy(final Context context, final String from, final File to) {
        android.util.Log.d("AssetUtils", "Asset folder : " + from);
        final AssetManager assets = context.getApplicationContext().getAssets();
        final String[] list;
        try {
            list = assets.list(from);
        } catch (final Throwable throwable) {
            android.util.Log.e("AssetUtils", "List asset files failed.", throwable);
            return;
        }
        for (final String name : list) {
            final String assetName = from + '/' + name;
            // The destination mirrors the asset path under to: with to=/data/x, from "fonts" and
            // name "a.ttf", the file is /data/x/fonts/a.ttf.
            final File file = new File(toBaseDir(to) + assetName);

            final File fileParent = file.getParentFile();
            if (fileParent != null) {
                fileParent.mkdirs();
            }

            try {
                try {
                    // The probe open sends entries that cannot be opened as files, such as
                    // folders, to the FileNotFoundException branch.
                    assets.open(assetName).close();
                    try (final InputStream input = assets.open(assetName);
                         final FileOutputStream output = new FileOutputStream(file)) {
                        ByteStreams.copy(input, output);
                    }
                } catch (FileNotFoundException ignored) {
                    // Not a file: treat it as a folder and copy its content recursively.
                    if (!file.mkdirs() && !file.isDirectory()) {
                        throw new IOException("Create folder failed. folder=" + file);
                    }
                    // Passes the asset-relative name and the same root, so each nested level keeps
                    // building its path from to.
                    copy(context, assetName, to);
                }
            } catch (Throwable throwable) {
                // A failure is logged for that entry only, and the loop goes on with the next
                // name.
                android.util.Log.e("AssetUtils", "Copy asset files failed.", throwable);
            }
        }
    }

    private static String toBaseDir(final File dir) {
        final String path = dir.getAbsolutePath();
        // Adds a trailing slash so that appending an asset name gives a valid path; an empty path
        // gives "".
        return TextUtils.isEmpty(path) ? "" : path.endsWith("/") ? path : path + '/';
    }
}
