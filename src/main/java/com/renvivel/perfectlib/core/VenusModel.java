/*
 * Resolves filesystem paths for model files. Assets copies a named model out of the APK's assets
 * into a fixed folder under the app's files directory the first time it is requested, removing
 * other files that share its prefix and postfix before copying, and returns the copy's absolute
 * path. Files only checks whether a file already exists at a caller-given directory plus name.
 * Both types offer a variant that throws when the model is missing and a variant that returns
 * null.
 */
package com.renvivel.perfectlib.core;

import android.content.Context;
import android.text.TextUtils;

import com.renvivel.common.android.Apk;
import com.renvivel.common.utility.Log;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.ZipException;

public final class VenusModel {

    public static final class Assets {

        private final String prefix;
        private final String postfix;
        private final String versionedName;

        /**
         * Leaving prefix and postfix empty makes deleteOldVersions skip cleanup for this model.
         */
        public Assets(String versionedName) {
            Preconditions.checkArgument(!TextUtils.isEmpty(versionedName), "versionedName can't be null or empty");
            this.prefix = "";
            this.postfix = "";
            this.versionedName = versionedName;
        }

        public Assets(
                String prefix,
                String postfix,
                String versionedName) {
            Preconditions.checkArgument(!TextUtils.isEmpty(prefix), "prefix can't be null or empty");
            Preconditions.checkArgument(!TextUtils.isEmpty(postfix), "postfix can't be null or empty");
            Preconditions.checkArgument(!TextUtils.isEmpty(versionedName), "versionedName can't be null or empty");
            this.prefix = prefix;
            this.postfix = postfix;
            this.versionedName = versionedName;
        }

        public static String getPath(
                Context context,
                String assetsFolder,
                Assets model) {

            final Context client = context.getApplicationContext();
            // The asset folder and name are joined without a separator, so assetsFolder needs its
            // own trailing slash when it names a folder.
            final String modelPath = assetsFolder + model.versionedName;
            final String qualifiedPath = getExternalFolder(client) + model.versionedName;
            final File modelFile = new File(qualifiedPath);
            // A file already present under this name is reused as is, with no check of its
            // contents, so extraction and cleanup happen only on the first request.
            if (!modelFile.exists()) {
                try {
                    deleteOldVersions(client, model);
                    extractAssetToFile(client, modelPath, modelFile);
                } catch (IOException e) {
                    // IOException from cleanup or extraction is rethrown unchecked, so callers of
                    // getPath need not declare it.
                    throw new RuntimeException("Cannot copy model. fileName=" + model.versionedName, e);
                }
            }
            return qualifiedPath;
        }

        public static String getPathIfExist(
                Context context,
                String assetsFolder,
                Assets model) {

            final Context client = context.getApplicationContext();
            final String modelPath = assetsFolder + model.versionedName;
            final String qualifiedPath = getExternalFolder(client) + model.versionedName;
            final File modelFile = new File(qualifiedPath);
            if (!modelFile.exists()) {
                try {
                    deleteOldVersions(client, model);
                    // Opening the asset once and closing it tests whether it exists; any failure
                    // returns null. Old versions are deleted before this probe, so they are
                    // removed even when null is returned.
                    try {
                        InputStream inputStream = Apk.openAsset(client, modelPath);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Throwable throwable) {
                        Log.d("VenusModel", "Doesn't have model " + modelPath);
                        return null;
                    }
                    extractAssetToFile(client, modelPath, modelFile);
                } catch (IOException e) {
                    throw new RuntimeException("Cannot copy model. fileName=" + model.versionedName, e);
                }
            }

            return qualifiedPath;
        }

        private static void deleteOldVersions(Context context, Assets model) throws IOException {
            if (TextUtils.isEmpty(model.prefix) || TextUtils.isEmpty(model.postfix)) return;
            // Example: prefix "face_", postfix ".bin" and versionedName "face_3.bin" delete
            // "face_2.bin" but keep "face_3.bin" and any file with another prefix.
            deleteMatchingFiles(new File(getExternalFolder(context)), (dir, name) -> name.startsWith(model.prefix)
                    && name.endsWith(model.postfix) && !name.equals(model.versionedName));
        }

        private static void deleteMatchingFiles(
                File baseDirectory,
                FilenameFilter filter) throws IOException {

            // listFiles returns null when the folder does not exist or cannot be read, and then
            // nothing is deleted.
            final File[] matches = baseDirectory.listFiles(filter);
            if (matches != null) {
                deleteFiles(matches);
            }
        }

        private static void deleteFiles(File... files) throws IOException {
            for (File file : files) {
                // A failed delete counts as success when the file is gone anyway; otherwise the
                // loop stops at the first file that cannot be removed.
                if (!file.delete() && file.exists()) {
                    throw new IOException("Delete file failed. file=" + file.getAbsolutePath());
                }
            }
        }

        public static String getExternalFolder(Context context) {
            return context.getFilesDir().getAbsolutePath() + "/mcsdk/makeup_model/";
        }

        private static void extractAssetToFile(Context context, String path, File toFile) throws IOException {
            final File directory = Objects.requireNonNull(toFile.getParentFile());
            // The target folder is created on demand; a failed mkdirs is accepted only if the
            // folder exists afterwards.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Could not create directory at " + directory.getAbsolutePath());
            }
            final int maxAttempts = 5;

            // Up to five attempts swallow ZipException, and a sixth call outside the loop lets any
            // exception through; other IOExceptions end the loop at once.
            for (int i = 0; i < maxAttempts; i++) {
                try {
                    Apk.extractAsset(context, path, toFile);
                    return;
                } catch (ZipException ex) {
                    // retry
                }
            }
            // last attempt, let the exception propagate
            Apk.extractAsset(context, path, toFile);
        }
    }

    public static final class Files {
        private final String fileName;

        /**
         * fileName is not validated and is appended directly to the caller's folder path.
         */
        public Files(String fileName) {
            this.fileName = fileName;
        }

        public static String getPath(
                String filePath,
                Files model) {

            // filePath is joined to the name without a separator, so it must end with one if it
            // names a folder.
            final String qualifiedPath = filePath + model.fileName;
            final File modelFile = new File(qualifiedPath);
            if (!modelFile.exists()) {
                throw new RuntimeException("Cannot find model. fileName=" + model.fileName);
            }
            return qualifiedPath;
        }

        public static String getPathIfExist(
                String filePath,
                Files model) {

            final String qualifiedPath = filePath + model.fileName;
            final File modelFile = new File(qualifiedPath);
            if (!modelFile.exists()) {
                Log.d("VenusModel", "Doesn't have model " + qualifiedPath);
                return null;
            }
            return qualifiedPath;
        }
    }
}
