/*
 * Wraps GLES20 calls with a glGetError check right after each call. If an error is set, the check
 * logs the call's name with the error code and throws GLException, so failures surface at the call
 * that caused them.
 */
package com.renvivel.common.debug.opengl;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLException;

import com.renvivel.common.utility.Log;

/**
 * Provide debug version for standard gles20 operations.
 */
@SuppressLint("NewApi")
public final class DebugGles20 extends GLES20
{
	private static void checkGlError(String op)
	{
		int error;
		if ((error = glGetError()) != GL_NO_ERROR)
		{
			Log.e("GLES20DebugWrapper", op + ": glError " + error);
			throw new GLException(error);
		}
	}

	public static int checkFramebufferStatus(int target)
	{
		// The status is read before the check, so a GL error becomes an exception instead of a
		// returned status.
		int status = GLES20.glCheckFramebufferStatus(target);
		checkGlError("glCheckFramebufferStatus");
		return status;
	}

	public static void getIntegerChecked(int pname, int[] params, int offset)
	{
		GLES20.glGetIntegerv(pname, params, offset);
		checkGlError("glGetIntegerv");
	}
}
