package com.renvivel.common.android;

import android.content.Context;

import com.renvivel.common.io.IO;
import com.renvivel.common.io.TransactionalFileOutputStream;
import com.renvivel.common.zip.UnzipEntryStream;
import com.renvivel.common.zip.ZipExtractor;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipFile;

/**
 * Access asset files inside the apk and its split apks.
 * Asset paths given to Apk methods are relative to the 'assets/' folder.
 * If no apk contains the asset, the application's AssetManager is used.
 */
public final class Apk {
    /** Apks in which an asset was found; they are searched first. */
    private static final Collection<String> checkedApks = new ConcurrentLinkedQueue<String>();

    private static List<String> listApkPaths(Context context) {
        // Snapshot so concurrent additions don't change the order during one lookup.
        ImmutableSet<String> checked = ImmutableSet.copyOf(checkedApks);
        FluentIterable<String> unchecked = FluentIterable.of(
                context.getApplicationInfo().sourceDir);
        // splitSourceDirs is null when the app has no split apks.
        if (null != context.getApplicationInfo().splitSourceDirs && context.getApplicationInfo().splitSourceDirs.length > 0) {
            unchecked = unchecked.append(context.getApplicationInfo().splitSourceDirs);
        }
        // Apks that already held an asset come first, then base and split apks not yet seen. For
        // checked [split2] and unchecked [base, split1, split2] the order is [split2, base,
        // split1].
        return FluentIterable.concat(checked, unchecked.filter(Predicates.not(Predicates.in(checked)))).toList();
    }

    private static String assetPath(String assetPath) {
        return "assets/" + assetPath;
    }

    /**
     * Extract specific asset file to tofile.
     *
     * @param assetPath path relative to the 'assets/' folder
     * @param tofile destination file
     * @throws IOException
     */
    public static void extractAsset(Context context, String assetPath, File tofile) throws IOException {
        List<String> apkPaths = listApkPaths(context);
        String assetFilePath = assetPath(assetPath);
        for (int i = 0; i < apkPaths.size(); i += 1) {
            try {
                String apkPath = apkPaths.get(i);
                try (ZipFile zip = new ZipFile(apkPath)) {
                    // Only EntryNotFoundException moves on to the next apk; other IOExceptions
                    // abort the whole lookup.
                    ZipExtractor.extract(zip, assetFilePath, tofile);
                    // Recorded only after a successful extraction, and may be added more than
                    // once.
                    checkedApks.add(apkPath);
                }
                return;
            } catch (UnzipEntryStream.EntryNotFoundException ex) {
                // Not in this apk; try the next one.
            }
        }

        InputStream in = null;
        TransactionalFileOutputStream out = null;
        try {
            in = context.getApplicationContext().getAssets().open(assetPath);
            out = new TransactionalFileOutputStream(tofile);
            IO.copyStream(in, out, false);
            // Committed only after a full copy; closing without this discards the partial output.
            out.markCommitted();
        } finally {
            IO.closeNoThrow(in);
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Access asset and return InputStream for reading the content.
     *
     * @param assetPath path relative to the 'assets/' folder
     * @throws IOException
     */
    public static InputStream openAsset(Context context, String assetPath) throws IOException {
        List<String> apkPaths = listApkPaths(context);
        String assetFilePath = assetPath(assetPath);
        for (int i = 0; i < apkPaths.size(); i += 1) {
            try {
                return openZipAsset(apkPaths.get(i), assetFilePath);
            } catch (UnzipEntryStream.EntryNotFoundException ex) {
                // Not in this apk; try the next one.
            }
        }
        return context.getApplicationContext().getAssets().open(assetPath);
    }

    private static InputStream openZipAsset(String apkPath, String assetFilePath) throws IOException {
        // The returned stream owns the zip and closes it; the zip is closed here only if opening
        // fails.
        ZipFile zip = new ZipFile(apkPath);
        boolean owned = false;
        try {
            InputStream ret = UnzipEntryStream.openOwning(zip, assetFilePath, true);
            // Set before checkedApks.add so the zip is not closed once the stream owns it.
            owned = true;

            checkedApks.add(apkPath);

            return ret;
        } finally {
            if (!owned) {
                try {
                    zip.close();
                } catch (Throwable ignored) {
                    // the original failure is rethrown instead.
                }
            }
        }
    }

    private Apk() {} // no instance.
}
