package com.renvivel.common.zip;

import com.renvivel.common.io.IO;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * {@link InputStream} implementation that supports reading data from a specific {@link ZipEntry} in a zip file
 */
public class UnzipEntryStream extends InputStream {

  /**
   * Indicate the file entry (specified by the name argument) does not exist in the zip file
   */
  public static final class EntryNotFoundException extends ZipException {
    EntryNotFoundException(String message) {
      super(message);
    }
  }

  /**
   * The {@link ZipEntry} name
   */
  private final String entryName;

  /**
   * The crc value of the zip entry
   */
  private final long crc;

  /**
   * The internal source of this stream
   */
  protected InputStream source;

  /**
   * Open the specified entry in the zip file. The method also automatically validates the CRC of
   * the data. Note that when CRC mismatched, a {@link ZipException} will be thrown.
   *
   * @throws EntryNotFoundException if the specified entry name isn't found
   * @throws IOException            if I/O operations failed
   */
  public static UnzipEntryStream open(ZipFile zipFile, String entryName)
      throws IOException {
    return openOwning(zipFile, entryName, false);
  }

  /**
   * Open the specified entry in the zip file. The method also automatically validates the CRC of
   * the data. Note that when CRC mismatched, a {@link ZipException} will be thrown.
   *
   * @param zipFile     the zip file
   * @param entryName   the entry name to be opened
   * @param wantToClose whether wants to close the zip file automatically
   *
   * @throws EntryNotFoundException if the specified entry name isn't found
   * @throws IOException            if I/O operations failed
   */
  public static UnzipEntryStream openOwning(ZipFile zipFile, String entryName, boolean wantToClose)
      throws IOException {
    if (wantToClose) {
      return new OwningUnzipEntryStream(zipFile, entryName);
    }
    return new UnzipEntryStream(zipFile, entryName);
  }

  /**
   * Throws before any field is set when the entry is absent, so no half-built stream escapes.
   */
  private UnzipEntryStream(ZipFile zipFile, String entryName) throws IOException {
    final ZipEntry entry = zipFile.getEntry(entryName);
    if (entry == null) {
      throw new EntryNotFoundException(entryName + " entry does not exist.");
    }
    final InputStream unzipStream = Objects.requireNonNull(zipFile.getInputStream(entry), "FATAL: zip.getInputStream(entry) == null.");
    this.entryName = entryName;
    this.crc = entry.getCrc();
    // Wraps the source in a CRC32 checker only when the entry records a CRC; checkCrc casts back
    // on that same rule.
    this.source = (this.crc != -1) ? new CheckedInputStream(unzipStream, new CRC32()) : unzipStream;
  }

  @Override
  public int read() throws IOException {
    // After close the source is null, so a read then fails with a NullPointerException.
    return checkCrc(source.read());
  }

  @Override
  public int read(byte[] dst) throws IOException {
    return checkCrc(source.read(dst));
  }

  @Override
  public int read(byte[] dst, int offset, int byteCount) throws IOException {
    return checkCrc(source.read(dst, offset, byteCount));
  }

  @Override
  public void close() throws IOException {
    // The source is set to null once closed.
    if (source != null) {
      IO.closeNoThrow(source);
      source = null;
    }
  }

  @Override
  public int available() throws IOException {
    return source.available();
  }

  /**
   * Get the crc value of input zip entry
   */
  public final long getCrc() {
    return crc;
  }

  /**
   * The checksum is compared only at end of stream (a negative result), when every byte has passed
   * through. A partly read stream is never verified.
   */
  private int checkCrc(int result) throws ZipException {
    if (result < 0) {
      if (crc != -1) {
        final CheckedInputStream in = (CheckedInputStream) source;
        final long actualCrc = in.getChecksum().getValue();
        if (crc != actualCrc) {
          // Carries the entry name and the expected CRC in hex through toString.
          throw new ZipException("CRC mismatch. " + this);
        }
      }
    }
    return result;
  }

  @Override
  public String toString() {
    // Formats the low 32 bits as eight hex digits; a CRC of 0x1A2B would print as 00001A2B.
    return "UnzipEntryStream [entryName='" + entryName + '\'' + ", crc32=" + String.format(Locale.US, "%08X", (int) this.crc) + ']';
  }

  /**
   * Helper class used to allow users to close the zip file automatically
   */
  static final class OwningUnzipEntryStream extends UnzipEntryStream {
    private final ZipFile zipFile;

    private OwningUnzipEntryStream(ZipFile zipFile, String entryName) throws IOException {
      super(zipFile, entryName);
      this.zipFile = zipFile;
    }

    @Override
    public final void close() throws IOException {
      // The source is set to null once closed, so the zip file is closed only once.
      if (source != null) {
        IO.closeNoThrow(source);
        source = null;
        // Only the owning variant closes the zip file, and only on the first close, since source
        // is nulled first.
        zipFile.close();
      }
    }

  }

}
