/*
 * Runs frame processing on its own looper thread while holding at most one waiting frame in an
 * atomic slot. sendNewFrame swaps the new frame in and posts the processing task only when the
 * slot was empty, so frames arriving before that task runs replace the waiting one and count as
 * dropped. The task empties the slot and hands its frame to the subclass's processing method. The
 * constructor starts the thread and builds the handler, which is why start is refused and
 * getLooper returns null to outside callers.
 */
package com.renvivel.perfectlib.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper thread to process {@link Frame} and support drop old frames.
 * The thread is started after constructing object.
 * <p>
 * Derivative should call {@link #quit()} to stop the thread.
 */
public abstract class FrameProcessingThread extends HandlerThread {

    private final AtomicReference<Frame> pendingFrame = new AtomicReference<>();
    private final Handler handler;
    private final Runnable processPendingFrame;

    private long totalFrameCount;
    private long droppedFrameCount;

    public FrameProcessingThread(String name) {
        super(name);
        // Taking and clearing the slot in one step lets the next sendNewFrame see an empty slot
        // and post a fresh task.
        processPendingFrame = () -> processing(pendingFrame.getAndSet(null));
        super.start();
        handler = new Handler(super.getLooper());
    }

    @Override
    public final synchronized void start() {
        // The thread is already running once the constructor returns, so a second start is
        // rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public final Looper getLooper() {
        return null;
    }

    /**
     * Asks the thread to quit.
     */
    public final boolean quit() {
        final Looper looper = super.getLooper();
        if (looper != null) {
            looper.quit();
            return true;
        }
        return false;
    }

    public final void post(Runnable runnable) {
        handler.post(runnable);
    }


    public final void sendNewFrame(Frame frame) {
        // A non-null previous value means a task is already queued and will pick up the newest
        // frame, so the replaced frame is never processed.
        if (pendingFrame.getAndSet(frame) == null) {
            handler.post(processPendingFrame);
        } else {
            ++droppedFrameCount;
        }
        ++totalFrameCount;
    }

    protected abstract void processing(Frame frame);

    public static final class Frame {

        public byte[] data;
        public int width;
        public int height;
        public int frameOrientation = -1;
        public boolean needToResetTracking;
        public long timestamp = -1L;
    }
}
