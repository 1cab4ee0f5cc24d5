/*
 * Wraps Bitmap.createBitmap so that a null result becomes a BitmapCreationException whose message
 * holds the requested size and options. Also adds helpers that check, copy and describe bitmaps.
 */
package com.renvivel.common.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * This class provides utility methods for handling bitmaps.
 */
public final class Bitmaps {
    private Bitmaps() {
    }

    public static Bitmap createBitmap(final Bitmap source, final int x, final int y, final int width, final int height, final Matrix m, final boolean filter) {
        // The message reads like "100x50+10+20 matrix:null filter:true" for a 100x50 region at
        // 10,20.
        return validateBitmap(Bitmap.createBitmap(source, x, y, width, height, m, filter), width + "x" + height + "+" + x + "+" + y + " matrix:" + m + " filter:" + filter);
    }

    public static Bitmap createBitmap(final int width, final int height, final Bitmap.Config config) {
        return validateBitmap(Bitmap.createBitmap(width, height, config), width + "x" + height + " " + config);
    }

    // throws BitmapCreationException
    private static Bitmap validateBitmap(final Bitmap bitmap, final String msg) {
        if (bitmap == null) {
            throw new BitmapCreationException("Bitmap.createBitmap() returns null: " + msg);
        }
        return bitmap;
    }

    public static boolean isValid(final Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static Bitmap copyBitmap(final Bitmap bitmap) {
        // The copy is always ARGB_8888, whatever the source config. Drawing at 0,0 with no paint
        // copies the pixels unscaled.
        Bitmap clonedBitmap = createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(clonedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return clonedBitmap;
    }

    public static String toString(final Bitmap bitmap) {
        return bitmap == null ? "null" : "" + bitmap +
                " [" + bitmap.getWidth() + 'x' + bitmap.getHeight() +
                ", config=" + bitmap.getConfig() +
                ", hasAlpha=" + bitmap.hasAlpha() +
                ", isRecycled=" + bitmap.isRecycled() +
                ", isMutable=" + bitmap.isMutable() +
                ']';
    }

    /**
     * Because it extends OutOfMemoryError, it is an Error, so catch (Exception) blocks do not
     * catch it.
     */
    public static final class BitmapCreationException extends OutOfMemoryError {
        public BitmapCreationException(final String msg) {
            super(msg);
        }
    }
}
