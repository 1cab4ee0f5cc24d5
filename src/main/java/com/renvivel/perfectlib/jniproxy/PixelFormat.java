/*
 * Lists the two pixel formats passed to native code as ints, numbered in declaration order, with a
 * lookup back from int to constant.
 */
package com.renvivel.perfectlib.jniproxy;

public enum PixelFormat {
  Format32bppRGBA,
  Format32bppBGRA;

  /**
   * Each constant draws the next IdCounter value in declaration order, giving Format32bppRGBA 0
   * and Format32bppBGRA 1. The nested class is needed because an enum initializer cannot read a
   * non-constant static field of its own enum.
   */
  private final int value = IdCounter.nextValue++;

  public final int swigValue() {
    return this.value;
  }

  public static PixelFormat swigToEnum(int swigValue) {
    PixelFormat[] enums = PixelFormat.class.getEnumConstants();
    // Fast path: if the value equals an ordinal, index straight in, so 1 returns Format32bppBGRA.
    // Otherwise scan all constants, and throw if none matches.
    if ((swigValue < enums.length) && (swigValue >= 0) && (enums[swigValue].value == swigValue)) {
      return enums[swigValue];
    }
    for (PixelFormat e : enums) {
      if (e.value == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + PixelFormat.class + " with value " +
      swigValue);
  }

  private static class IdCounter {
    private static int nextValue = 0;
  }
}
