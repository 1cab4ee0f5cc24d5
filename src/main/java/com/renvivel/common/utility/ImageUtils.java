/*
 * Bitmap helpers that recycle without throwing and mirror images left to right, either into a new
 * Bitmap or back over a pixel array.
 */
package com.renvivel.common.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class ImageUtils
{
    private ImageUtils() {}

    public static final void recycleBitmap(final Bitmap _bitmap)
    {
        // Null and already recycled bitmaps are skipped and any exception from recycle is
        // swallowed, so repeated calls on one bitmap are harmless.
        if (_bitmap != null && !_bitmap.isRecycled())
        {
            try
            {
                _bitmap.recycle();
            }
            catch (Exception ex)
            {
                // ignore
            }
        }
    }

    public static Bitmap flipHorizontal(final Bitmap _srcBitmap)
    {
        final Matrix flipMatrix = new Matrix();
        // A scale of -1 on x mirrors the columns, so the leftmost pixel ends up rightmost.
        flipMatrix.preScale(-1.0f, 1.0f);
        return Bitmaps.createBitmap(_srcBitmap, 0, 0, _srcBitmap.getWidth(), _srcBitmap.getHeight(), flipMatrix, true);
    }

    public static void flipPixelsHorizontally(final int[] _pixelData,
                                              final int _width,
                                              final int _height,
                                              final Bitmap.Config _config,
                                              final int _offset,
                                              final int _stride,
                                              final int _x,
                                              final int _y)
    {
        final Bitmap bitmap = Bitmaps.createBitmap(_width, _height, _config);
        bitmap.setPixels(_pixelData, _offset, _stride, _x, _y, _width, _height);
        final Bitmap flippedBitmap = ImageUtils.flipHorizontal(bitmap);
        // The mirrored pixels go back into _pixelData from index 0 with a row stride of the width,
        // whatever _offset and _stride were; both temporary bitmaps are then recycled.
        flippedBitmap.getPixels(_pixelData, 0, flippedBitmap.getWidth(), 0, 0,
                flippedBitmap.getWidth(), flippedBitmap.getHeight());
        ImageUtils.recycleBitmap(flippedBitmap);
        ImageUtils.recycleBitmap(bitmap);
    }
}
