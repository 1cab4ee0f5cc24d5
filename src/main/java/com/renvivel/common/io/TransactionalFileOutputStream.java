package com.renvivel.common.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps write operations with transaction to keep atomic.
 */

public final class TransactionalFileOutputStream extends OutputStream {
    public interface CommitListener {
        void onCommit(File dataFile) throws IOException;
    }

    private CommitListener listener;

    private final File targetFile;
    private final File tempFile;
    private FileOutputStream out;

    private boolean committed;

    /**
     * @param targetFile the file to put all the written bytes.
     */
    public TransactionalFileOutputStream(final File targetFile) throws IOException {
        if (targetFile.isDirectory()) {
            throw new IOException(targetFile + " is a directory.");
        }

        this.targetFile = targetFile;
        // The temp file sits in the target's directory so the later rename stays on one file
        // system, e.g. "data.bin" becomes "data.bin123.part".
        this.tempFile = File.createTempFile(targetFile.getName(), ".part", targetFile.getParentFile());
        this.out = new FileOutputStream(this.tempFile);
    }

    /**
     * @return this object.
     */
    public TransactionalFileOutputStream setCommitListener(final CommitListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Mark the transaction succeeded.
     */
    public void markCommitted() {
        this.committed = true;
    }

    @Override
    public void write(final byte[] buffer) throws IOException {
        ensureNotCommitted();
        this.out.write(buffer);
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count) throws IOException {
        ensureNotCommitted();
        this.out.write(buffer, offset, count);
    }

    @Override
    public void write(final int oneByte) throws IOException {
        ensureNotCommitted();
        this.out.write(oneByte);
    }

    @Override
    public void flush() throws IOException {
        ensureNotCommitted();
        this.out.flush();
    }

    /**
     * This method will check if the transaction succeeded.
     * 
     * <p>
     * It notifies the transaction flags, and decide the action to be taken:
     * <ul>
     * <li>Commit - It will rename the temp file to target file</li>
     * <li>Rollback - It will delete the temp file</li>
     * </ul>
     */
    @Override
    public void close() throws IOException {
        if (null == this.out) {
            return;
        }

        boolean rollback = true;
        try {
            this.out.close();
            this.out = null;

            // Without markCommitted, close falls through to the finally block and deletes the temp
            // file, leaving any existing target untouched.
            if (this.committed) {
                if (null != this.listener) {
                    // The listener sees the temp file first; throwing here aborts before the
                    // target is deleted.
                    this.listener.onCommit(this.tempFile);
                }

                // The old target is removed first because renameTo may fail when the destination
                // exists.
                this.targetFile.delete();
                if (!this.tempFile.renameTo(this.targetFile)) {
                    throw new IOException("Could not rename " + this.tempFile + " to " + this.targetFile);
                }
                // From here the temp file no longer exists, so rollback must not run.
                rollback = false;

                if (null != this.listener) {
                    try {
                        // Second callback with the final file; on failure the new target is
                        // deleted, so neither old nor new data remains.
                        this.listener.onCommit(this.targetFile);
                    } catch (final Throwable ex) {
                        // Clean up the target file when the listener fails.
                        this.targetFile.delete();
                        throw ex;
                    }
                }
            }
        } finally {
            if (rollback) {
                this.tempFile.delete();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Clearing the flag makes an unclosed stream roll back instead of committing partial
            // data.
            this.committed = false;
            close();
        } finally {
            super.finalize();
        }
    }

    private void ensureNotCommitted() {
        // Once committed, writes and flush are refused; only close may follow.
        if (this.committed) {
            throw new IllegalStateException(
                    "No method can be called except close() after setTransactionSuccessful() being invoked.");
        }
    }
}
