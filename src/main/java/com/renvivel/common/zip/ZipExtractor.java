package com.renvivel.common.zip;

import com.renvivel.common.io.IO;
import com.renvivel.common.io.TransactionalFileOutputStream;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extract and checks the entry in the {@link ZipFile}
 */
public class ZipExtractor {

  /**
   * Extract the specified entry from the zip file.
   *
   * @param zip              the zip file
   * @param entryName        the entry name to be extracted
   * @param dst              the output {@link File}
   *
   * @throws IOException if I/O error occurs
   */
  public static void extract(ZipFile zip, String entryName, File dst)
      throws IOException {
    UnzipEntryStream input = null;
    TransactionalFileOutputStream output = null;
    try {
      input = UnzipEntryStream.open(zip, entryName);
      output = new TransactionalFileOutputStream(dst);
      final long crc;
      // A CRC of -1 means the entry recorded none, so no check is registered and the file commits
      // unverified.
      if ((crc = input.getCrc()) != -1) {
        output.setCommitListener(new TransactionalFileOutputStream.CommitListener() {
          @Override
          public void onCommit(File tempFile) throws IOException {
            // The stored CRC is a 32-bit value held in a long; narrowing keeps its low 32 bits to
            // match the int hash.
            final int expectedCrc = (int) crc;
            final int actualCrc = Files.hash(tempFile, Hashing.crc32()).asInt();
            if (actualCrc != expectedCrc) {
              throw new ZipException("CRC mismatch. The disk is bad.");
            }
          }
        });
      }
      // The stream also checks the CRC at end of data, so a bad entry fails here before commit.
      IO.copyStream(input, output, false);
      // Only reached when the copy finished; if anything threw, close runs without this mark.
      output.markCommitted();
    } finally {
      // The input is closed first, quietly, so its failure cannot hide an exception from the
      // output close.
      IO.closeNoThrow(input);
      if (output != null) {
        output.close();
      }
    }
  }

}
