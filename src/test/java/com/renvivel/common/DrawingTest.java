package com.renvivel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.Gravity;
import android.widget.Toast;

import com.renvivel.common.opengl.GLInfo;
import com.renvivel.common.opengl.GLMoreUtils;
import com.renvivel.common.utility.Bitmaps;
import com.renvivel.common.utility.ImageUtils;
import com.renvivel.common.utility.ToastUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

  @Before
  public void init() {
    PfCommons.init(RuntimeEnvironment.getApplication(), Collections.singletonList("perfect"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void bitmapsAreCreatedCopiedAndFlipped() {
    final Bitmap bitmap = Bitmaps.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
    bitmap.setPixel(0, 0, Color.RED);
    bitmap.setPixel(1, 0, Color.BLUE);
    final Bitmap copy = Bitmaps.copyBitmap(bitmap);
    assertEquals(Color.RED, copy.getPixel(0, 0));
    assertTrue(Bitmaps.isValid(copy));
    final Bitmap flipped = ImageUtils.flipHorizontal(bitmap);
    assertEquals(Color.BLUE, flipped.getPixel(0, 0));
    assertEquals(Color.RED, flipped.getPixel(1, 0));
    ImageUtils.recycleBitmap(copy);
    assertFalse(Bitmaps.isValid(copy));
    assertFalse(Bitmaps.isValid(null));

    final int[] pixels = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE, Color.GRAY};
    ImageUtils.flipPixelsHorizontally(pixels, 3, 2, Bitmap.Config.ARGB_8888, 0, 3, 0, 0);
    assertArrayEquals(new int[]{Color.BLUE, Color.GREEN, Color.RED, Color.GRAY, Color.WHITE, Color.BLACK}, pixels);
  }

  @Test
  public void centerToastShowsTheMessageInTheMiddle() {
    ToastUtils.showCenterToast("hello");
    assertEquals("hello", ShadowToast.getTextOfLatestToast());
    final Toast toast = ShadowToast.getLatestToast();
    assertEquals(Gravity.CENTER, toast.getGravity());
    assertEquals(Toast.LENGTH_LONG, toast.getDuration());
  }

  @Test
  public void glHelpersReportWithoutARenderer() {
    assertEquals(0, GLInfo.MAX_TEXTURE_SIZE);
    assertTrue(GLMoreUtils.reportErrors());
    GLMoreUtils.checkErrors("test");
    assertArrayEquals(new int[4], GLMoreUtils.getViewport());
    assertEquals(0, GLMoreUtils.getIntegerValue(GLES20.GL_MAX_TEXTURE_SIZE));
    assertTrue(GLMoreUtils.reportFramebufferStatus("test"));
    GLMoreUtils.checkFramebufferStatus("test");
    assertEquals("GL_FRAMEBUFFER_UNSUPPORTED", GLMoreUtils.getFramebufferStatusString(GLES20.GL_FRAMEBUFFER_UNSUPPORTED));
    assertEquals("GL_STACK_OVERFLOW", GLMoreUtils.getErrorString(1283));
    assertNull(GLMoreUtils.getErrorString(1));
  }
}
