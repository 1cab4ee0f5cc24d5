/*
 * Reads GL_MAX_TEXTURE_SIZE once, during class initialization, by building a throwaway EGL setup
 * on a new thread: a display, an RGBA8888 ES 2 config, a context and a 1x1 pbuffer made current.
 * MaxTextureSizeQuery starts and joins that thread, and run() builds EglSetup, calls
 * glGetIntegerv, then releases it. Any failure there is logged as a warning and MAX_TEXTURE_SIZE
 * stays 0, the default of the fresh int array.
 */
package com.renvivel.common.opengl;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Provides commonly-used OpenGL information.
 */
public final class GLInfo {
    /**
     * Maximum texture dimension.
     */
    public static final int MAX_TEXTURE_SIZE;
    static {
        final MaxTextureSizeQuery query = new MaxTextureSizeQuery();
        // The constructor has already joined the query thread, so the value is written by the time
        // it is read here.
        MAX_TEXTURE_SIZE = query.values[0];
    }

    static final class MaxTextureSizeQuery implements Runnable {
        int[] values;

        MaxTextureSizeQuery() {
            this.values = new int[1];
            // A separate thread keeps eglMakeCurrent from binding this context to, or replacing a
            // context on, the calling thread.
            final Thread thread = new Thread(this);
            thread.start();
            try {
                thread.join();
            } catch (final Exception ex) {
                // An interrupt during join is rethrown unchecked, which fails GLInfo's class
                // initialization.
                throw Unchecked.of(ex);
            }
        }

        @Override
        public void run() {
            EglSetup setup = null;
            try {
                setup = new EglSetup();
                // Needs the context that the EglSetup constructor just made current.
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, this.values, 0);
            } catch (final Throwable t) {
                Log.w("GLInfo", "", t);
            } finally {
                if (null != setup) {
                    setup.release();
                }
            }
        }
    }

    static final class EglSetup {
        private EGL10 egl;
        private EGLContext context;
        private EGLDisplay display;
        private EGLSurface surface;

        EglSetup() {
            this.egl = (EGL10) EGLContext.getEGL();
            // release() compares each handle against these sentinels to skip the ones that were
            // never created.
            this.display = EGL10.EGL_NO_DISPLAY;
            this.surface = EGL10.EGL_NO_SURFACE;
            this.context = EGL10.EGL_NO_CONTEXT;

            this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (this.display == EGL10.EGL_NO_DISPLAY) {
                throw new RuntimeException();
            }

            final EGLConfig eglConfig;
            final EGLConfig[] configs;
            final int[] version = new int[2];
            if (!this.egl.eglInitialize(this.display, version)) {
                throw new RuntimeException();
            }

            // 8 bits per RGBA channel, no depth or stencil, renderable with OpenGL ES 2.
            int[] attributes = { EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE };
            final int[] numConfigs = new int[1];
            // The first pass passes no array and only fills numConfigs with the match count; the
            // second pass fills an array of that size.
            if (!this.egl.eglChooseConfig(this.display, attributes, null, 0, numConfigs)) {
                throw new RuntimeException();
            }
            configs = new EGLConfig[numConfigs[0]];
            if (!this.egl.eglChooseConfig(this.display, attributes, configs, configs.length, numConfigs)) {
                throw new RuntimeException();
            }
            // With zero matches the array is empty and this throws, which run() catches and logs.
            eglConfig = configs[0];

            attributes = new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            this.context = this.egl.eglCreateContext(this.display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
            if (EGL10.EGL_NO_CONTEXT == this.context) {
                throw new RuntimeException();
            }

            // A 1x1 off-screen pbuffer is enough surface to make the context current without any
            // window.
            attributes = new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE };
            this.surface = this.egl.eglCreatePbufferSurface(this.display, eglConfig, attributes);
            if (EGL10.EGL_NO_SURFACE == this.surface) {
                throw new RuntimeException();
            }

            if (!this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context)) {
                throw new RuntimeException();
            }
        }

        /**
         * Destroys the surface and context, unbinds them from this thread, and terminates the
         * display; each step is skipped while its handle still holds the sentinel.
         */
        final void release() {
            if (EGL10.EGL_NO_SURFACE != this.surface) {
                this.egl.eglDestroySurface(this.display, this.surface);
            }
            if (EGL10.EGL_NO_CONTEXT != this.context) {
                this.egl.eglDestroyContext(this.display, this.context);
            }
            if (EGL10.EGL_NO_DISPLAY != this.display) {
                this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                this.egl.eglTerminate(this.display);
            }
        }
    }

    private GLInfo() {
    }
}
