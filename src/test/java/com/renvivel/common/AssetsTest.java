package com.renvivel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.renvivel.common.android.Apk;
import com.renvivel.common.io.TransactionalFileOutputStream;
import com.renvivel.common.utility.AssetUtils;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.zip.UnzipEntryStream;
import com.renvivel.common.zip.ZipExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
  private static final String MODEL = "YMK_Venus_1.0.mnn";
  private Application app;
  private File dir;

  @Before
  public void init() {
    app = RuntimeEnvironment.getApplication();
    PfCommons.init(app, Collections.singletonList("perfect"));
    dir = app.getCacheDir();
  }

  private static String read(InputStream in) throws IOException {
    try (InputStream closing = in) {
      return new String(closing.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** A zip with one stored entry "a.txt" holding "hello", its data then overwritten by "jello". */
  private File zip(boolean corrupt) throws IOException {
    final File file = new File(dir, corrupt ? "bad.zip" : "good.zip");
    final byte[] data = "hello".getBytes(StandardCharsets.US_ASCII);
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
      final ZipEntry entry = new ZipEntry("a.txt");
      entry.setMethod(ZipEntry.STORED);
      entry.setSize(data.length);
      final CRC32 crc = new CRC32();
      crc.update(data);
      entry.setCrc(crc.getValue());
      out.putNextEntry(entry);
      out.write(data);
      out.closeEntry();
    }
    if (corrupt) {
      final String bytes = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
      Files.write(file.toPath(), bytes.replace("hello", "jello").getBytes(StandardCharsets.ISO_8859_1));
    }
    return file;
  }

  @Test
  public void apkAssetsAreExtractedAndOpenedFromTheAppsApk() throws Exception {
    assertTrue(app.getApplicationInfo().sourceDir.endsWith("test-host.apk"));
    final File out = new File(dir, "model");
    Apk.extractAsset(app, MODEL, out);
    assertEquals("placeholder model for the engine stand-in", FileUtils.readText(out.getPath()));
    assertEquals("first\n", read(Apk.openAsset(app, "copy/a.txt")));
    assertThrows(IOException.class, () -> Apk.openAsset(app, "missing"));
  }

  @Test
  public void assetsMissingFromEveryApkComeFromTheAssetManager() throws Exception {
    final String sourceDir = app.getApplicationInfo().sourceDir;
    ReflectionHelpers.<Collection<?>>getStaticField(Apk.class, "checkedApks").clear();
    app.getApplicationInfo().sourceDir = zip(false).getPath();
    try {
      final File out = new File(dir, "fallback");
      Apk.extractAsset(app, "copy/sub/b.txt", out);
      assertEquals("second", FileUtils.readText(out.getPath()));
      assertEquals("first\n", read(Apk.openAsset(app, "copy/a.txt")));
    } finally {
      app.getApplicationInfo().sourceDir = sourceDir;
    }
  }

  @Test
  public void zipEntriesAreCheckedAgainstTheirCrc() throws Exception {
    try (ZipFile good = new ZipFile(zip(false))) {
      assertEquals("hello", read(UnzipEntryStream.open(good, "a.txt")));
      assertThrows(UnzipEntryStream.EntryNotFoundException.class, () -> UnzipEntryStream.open(good, "b.txt"));
      final File out = new File(dir, "a.txt");
      ZipExtractor.extract(good, "a.txt", out);
      assertEquals("hello", FileUtils.readText(out.getPath()));
    }
    try (ZipFile bad = new ZipFile(zip(true))) {
      assertThrows(ZipException.class, () -> read(UnzipEntryStream.open(bad, "a.txt")));
      final File out = new File(dir, "bad.txt");
      assertThrows(ZipException.class, () -> ZipExtractor.extract(bad, "a.txt", out));
      assertFalse(out.exists());
    }
  }

  @Test
  public void transactionalOutputReplacesTheTargetOnlyWhenCommitted() throws Exception {
    final File target = new File(dir, "target.txt");
    Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));
    final TransactionalFileOutputStream rolledBack = new TransactionalFileOutputStream(target);
    rolledBack.write("new".getBytes(StandardCharsets.UTF_8));
    rolledBack.close();
    assertEquals("old", FileUtils.readText(target.getPath()));

    final TransactionalFileOutputStream committed = new TransactionalFileOutputStream(target);
    committed.write("new".getBytes(StandardCharsets.UTF_8));
    committed.markCommitted();
    assertThrows(IllegalStateException.class, () -> committed.write(1));
    committed.close();
    assertEquals("new", FileUtils.readText(target.getPath()));
    assertArrayEquals(new String[]{"target.txt"}, dir.list((d, name) -> name.startsWith("target")));
    assertThrows(IOException.class, () -> new TransactionalFileOutputStream(dir));
  }

  @Test
  public void assetFoldersAreCopiedRecursively() throws Exception {
    final File to = new File(dir, "copied");
    AssetUtils.copy(app, "copy", to);
    assertEquals("first", FileUtils.readText(new File(to, "copy/a.txt").getPath()));
    assertEquals("second", FileUtils.readText(new File(to, "copy/sub/b.txt").getPath()));
  }

  @Test
  public void loadImageDecodesAFileAndGivesNullWhenItCannot() throws Exception {
    final File png = new File(dir, "image.png");
    final Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    final Bitmap loaded = AssetUtils.loadImage(png.getPath());
    assertNotNull(loaded);
    assertEquals(3, loaded.getWidth());
    assertNull(AssetUtils.loadImage(AssetUtils.URI_SCHEME + "missing.png"));
    assertNull(AssetUtils.loadImage(new File(dir, "missing.png").getPath()));
  }
}
