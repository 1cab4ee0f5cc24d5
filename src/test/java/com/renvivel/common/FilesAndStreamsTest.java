package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.common.io.IO;
import com.renvivel.common.utility.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FilesAndStreamsTest {
  @Rule
  public final TemporaryFolder temp = new TemporaryFolder();

  private static File write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void extensionsAreTheLowercasedTextAfterTheLastDot() {
    assertEquals("jpg", FileUtils.getExtension(new File("Photo.JPG")));
    assertEquals("gz", FileUtils.getExtension(new File("a.tar.gz")));
    assertEquals("", FileUtils.getExtension(new File(".nomedia")));
    assertEquals("", FileUtils.getExtension(new File("name.")));
    assertEquals("", FileUtils.getExtension(new File("README")));
  }

  @Test
  public void foldersAreMeasuredCopiedAndDeletedRecursively() throws Exception {
    final File src = temp.newFolder("src");
    write(new File(src, "a.txt"), "abc");
    write(new File(src, "sub/b.txt"), "line one\nline two");
    assertEquals(3 + 17, FileUtils.getDirSize(src));
    assertEquals(0, FileUtils.getDirSize(new File(src, "missing")));

    final File dst = new File(temp.getRoot(), "dst");
    FileUtils.copy(src, dst);
    assertEquals("line oneline two", FileUtils.readText(new File(dst, "sub/b.txt").getPath()));
    assertEquals("", FileUtils.readText(new File(dst, "missing").getPath()));

    assertTrue(FileUtils.deleteRecursive(dst));
    assertFalse(dst.exists());
    assertFalse(FileUtils.deleteRecursive(dst));
  }

  private static final class Counting implements Closeable {
    final boolean fails;
    boolean closed;

    Counting(boolean fails) {
      this.fails = fails;
    }

    @Override
    public void close() throws IOException {
      closed = true;
      if (fails) {
        throw new IOException("close failed");
      }
    }
  }

  @Test
  public void streamsAreCopiedSkippedAndClosedQuietly() throws Exception {
    final byte[] data = new byte[20_000];
    data[19_999] = 7;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertTrue(IO.copyStream(new ByteArrayInputStream(data), out));
    assertEquals(20_000, out.size());
    assertEquals(7, out.toByteArray()[19_999]);

    final InputStream in = new ByteArrayInputStream(data);
    IO.skipFullyByReading(in);
    assertEquals(-1, in.read());

    final Counting failing = new Counting(true);
    final Counting after = new Counting(false);
    assertFalse(IO.closeNoThrow(failing, after));
    assertTrue(after.closed);
    assertTrue(IO.closeNoThrow((Closeable) null));

    final InputStream broken = new InputStream() {
      @Override
      public int read() throws IOException {
        throw new IOException("broken");
      }
    };
    assertThrows(IOException.class, () -> IO.copyStream(broken, new ByteArrayOutputStream()));

    assertEquals("", IO.makeDirPrefix(""));
    assertEquals("models/", IO.makeDirPrefix("models"));
    assertEquals("models/", IO.makeDirPrefix("models/"));
  }

  static final class Settings {
    String name;
    int count;
    List<String> tags = new ArrayList<>();
  }

  @Test
  public void gsonHelperSavesLoadsAndFallsBackToDefaults() throws Exception {
    final Settings settings = new Settings();
    settings.name = "kit";
    settings.count = 3;
    settings.tags.add("a");
    final File file = temp.newFile("settings.json");
    GsonHelper.save(Files.newOutputStream(file.toPath()), settings);
    final Settings loaded = GsonHelper.load(Files.newInputStream(file.toPath()), Settings.class);
    assertEquals("kit", loaded.name);
    assertEquals(3, loaded.count);
    assertEquals(List.of("a"), loaded.tags);

    final ByteArrayOutputStream nothing = new ByteArrayOutputStream();
    GsonHelper.save(nothing, null);
    assertEquals("null", nothing.toString("UTF-8"));

    final JsonObject json = JsonParser.parseString("{\"s\":\"x\",\"i\":\"12\",\"f\":1.5,\"o\":{}}").getAsJsonObject();
    assertEquals("x", GsonHelper.getString(json, "s", "d"));
    assertEquals("d", GsonHelper.getString(json, "o", "d"));
    assertEquals(12, GsonHelper.getInt(json, "i", 0));
    assertEquals(-1, GsonHelper.getInt(json, "s", -1));
    assertEquals(1.5f, GsonHelper.getFloat(json, "f", 0f), 0f);
    assertEquals(2f, GsonHelper.getFloat(json, "absent", 2f), 0f);

    settings.name = "";
    assertEquals("{\"count\":3,\"tags\":[\"a\"]}", GsonHelper.GSON_NO_EMPTY_STRING.toJson(settings));
    assertEquals("{\"name\":\"\",\"count\":3,\"tags\":[\"a\"]}", GsonHelper.GSON.toJson(settings));
  }
}
