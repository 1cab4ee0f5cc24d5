package com.renvivel.common.opengl;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.renvivel.common.debug.opengl.DebugGles20;
import com.renvivel.common.utility.Log;

/**
 * OpenGL routines.
 * 
 */
public final class GLMoreUtils {
    /**
     * Throws IllegalStateException if framebuffer status is not GL_FRAMEBUFFER_COMPLETE.
     */
    public static void checkFramebufferStatus(final String tag) {
        if (!reportFramebufferStatus(tag)) {
            throw new IllegalStateException("There had an invalid framebuffer status.");
        }
    }

    /**
     * Return true if framebuffer status is GL_FRAMEBUFFER_COMPLETE.
     */
    public static boolean reportFramebufferStatus(final String tag) {
        final int status = DebugGles20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Any status other than complete is logged with its hex code and name; unknown codes log
        // "null".
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            final String statusString = getFramebufferStatusString(status);
            Log.e(tag, "Invalid framebuffer status: 0x" + Integer.toHexString(status) + ": " + statusString);
            return false;
        }
        return true;
    }

    /**
     * Retrieves pre-defined string with the framebuffer status constant specified.
     */
    public static String getFramebufferStatusString(final int status) {
        switch (status) {
            case GLES20.GL_FRAMEBUFFER_COMPLETE:
                return "GL_FRAMEBUFFER_COMPLETE";
            case GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
                return "GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT";
            case GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
                return "GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT";
            case GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
                return "GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS";
            case GLES20.GL_FRAMEBUFFER_UNSUPPORTED:
                return "GL_FRAMEBUFFER_UNSUPPORTED";
        }
        // Returns null for codes not listed above.
        return null;
    }

    /**
     * Retrieves the viewport information (x-offset, y-offset, width and height) of the current viewport.
     */
    public static int[] getViewport() {
        final int[] values = new int[4];
        // Fills four ints in order: x, y, width, height.
        DebugGles20.getIntegerChecked(GLES20.GL_VIEWPORT, values, 0);
        return values;
    }

    /**
     * Retrieves the current setting with the parameter name specified.
     */
    public static int getIntegerValue(final int pname) {
        final int[] values = new int[1];
        DebugGles20.getIntegerChecked(pname, values, 0);
        return values[0];
    }

    /**
     * Return true if no OpenGL errors.
     */
    public static boolean reportErrors() {
        return reportErrors("GLMoreUtils");
    }

    /**
     * Return true if no OpenGL errors.
     */
    public static boolean reportErrors(final String tag) {
        // glGetError returns one queued flag per call, so the loop drains them until GL_NO_ERROR.
        int err = DebugGles20.glGetError();
        if (err == GLES20.GL_NO_ERROR) {
            return true;
        }

        do {
            // There were some errors. Report them all.
            final String errString = getErrorString(err);
            Log.e(tag, "Unchecked OpenGL error: 0x" + Integer.toHexString(err) + ": " + errString);

            // This error usually comes from an incomplete framebuffer, so its status is logged
            // too.
            if (err == GLES20.GL_INVALID_FRAMEBUFFER_OPERATION) {
                // Also report the framebuffer status for debugging.
                reportFramebufferStatus(tag);
            }
        } while ((err = DebugGles20.glGetError()) != GLES20.GL_NO_ERROR);

        // False means at least one error was drained; the error queue is now empty.
        return false;
    }

    /**
     * Retrieves pre-defined string with the corresponding error code.
     */
    public static String getErrorString(final int err) {
        switch (err) {
            case GLES20.GL_NO_ERROR:
                return "GL_NO_ERROR";
            case GLES20.GL_INVALID_ENUM:
                return "GL_INVALID_ENUM";
            case GLES20.GL_INVALID_VALUE:
                return "GL_INVALID_VALUE";
            case GLES20.GL_INVALID_OPERATION:
                return "GL_INVALID_OPERATION";
            // GLES20 defines no constants for these stack errors, so GLES10's are used.
            case GLES10.GL_STACK_OVERFLOW:
                return "GL_STACK_OVERFLOW";
            case GLES10.GL_STACK_UNDERFLOW:
                return "GL_STACK_UNDERFLOW";
            case GLES20.GL_OUT_OF_MEMORY:
                return "GL_OUT_OF_MEMORY";
            case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                return "GL_INVALID_FRAMEBUFFER_OPERATION";
        }
        // Returns null for codes not listed above.
        return null;
    }

    /**
     * Check for any unchecked OpenGL errors.
     */
    public static void checkErrors() {
        checkErrors("GLMoreUtils");
    }

    /**
     * Check for any unchecked OpenGL errors.
     */
    public static void checkErrors(String tag) {
        // Throws only after every pending error has been logged and cleared.
        if (!reportErrors(tag)) {
            throw new IllegalStateException("There were unchecked GL errors.");
        }
    }

    private GLMoreUtils() {
    }
}
