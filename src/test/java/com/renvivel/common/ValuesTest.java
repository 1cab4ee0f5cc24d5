/*
 * Checks small value utilities by their outputs: CapacityUnit conversions, live read-only list
 * concatenation, splitting a list into segments, ValueChecker ranges and clamps, the notEmpty
 * predicate and Unchecked rethrowing.
 */
package com.renvivel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvivel.common.guava.predicate.StringPredicates;
import com.renvivel.common.utility.CapacityUnit;
import com.renvivel.common.utility.Lists;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.common.utility.ValueChecker;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValuesTest {

  @Test
  public void capacityUnitsConvertTruncatingUpwardAndSaturatingDownward() {
    assertEquals(16, CapacityUnit.BITS.convert(2, CapacityUnit.BYTES));
    // convert gives the amount in the receiver's unit: 15 bits divide to 1 byte with the fraction
    // dropped toward zero, as -15 bits giving -1 byte shows.
    assertEquals(1, CapacityUnit.BYTES.convert(15, CapacityUnit.BITS));
    assertEquals(-1, CapacityUnit.BITS.toBytes(-15));
    // 4095 KB is 3 MB with the remaining 1023 KB dropped.
    assertEquals(3, CapacityUnit.MBS.convert(3 * 1024 + 1023, CapacityUnit.KBS));
    assertEquals(2048, CapacityUnit.MBS.convert(2, CapacityUnit.GBS));
    // 1 GB is 2^30 bytes, and times 8 that is 2^33 bits.
    assertEquals(1L << 33, CapacityUnit.GBS.toBits(1));
    assertEquals(1, CapacityUnit.GBS.convert(1L << 30, CapacityUnit.BYTES));
    // Multiplying MAX/8+1 bytes by 8 would overflow, so the result saturates at Long.MAX_VALUE;
    // the next two lines saturate at MIN and MAX the same way.
    assertEquals(Long.MAX_VALUE, CapacityUnit.BYTES.toBits(Long.MAX_VALUE / 8 + 1));
    assertEquals(Long.MIN_VALUE, CapacityUnit.GBS.toBytes(-(Long.MAX_VALUE / (1L << 30)) - 1));
    assertEquals(Long.MAX_VALUE, CapacityUnit.KBS.convert(Long.MAX_VALUE, CapacityUnit.MBS));
  }

  @Test
  public void concatenatedListsReadAndIterateThroughTheirPartsInTurn() {
    final List<Integer> first = new ArrayList<>(List.of(1, 2));
    // The empty middle list adds nothing, so index 2 falls in the last part.
    final List<Integer> concat = Lists.concat(first, List.of(), List.of(3));
    assertEquals(3, concat.size());
    assertEquals(3, (int) concat.get(2));
    assertThrows(IndexOutOfBoundsException.class, () -> concat.get(3));
    final List<Integer> iterated = new ArrayList<>();
    for (Integer value : concat) {
      iterated.add(value);
    }
    assertEquals(List.of(1, 2, 3), iterated);
    first.add(9);
    // A view, not a copy: the element added to the first part shows up in place.
    assertEquals(List.of(1, 2, 9, 3), new ArrayList<>(concat));
    assertThrows(UnsupportedOperationException.class, () -> concat.add(4));
    final Iterator<Integer> iterator = concat.iterator();
    iterator.next();
    assertThrows(UnsupportedOperationException.class, iterator::remove);
    // removeIf throws before changing anything, as the next check shows.
    assertThrows(UnsupportedOperationException.class, () -> concat.removeIf(value -> value == 3));
    assertEquals(List.of(1, 2, 9, 3), new ArrayList<>(concat));
  }

  @Test
  public void subListSplitsIntoSegmentsWithTheRemainderLast() {
    final List<Integer> list = List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    // Ten elements in three segments of 10 / 3 = 3; segment 0 is 0 to 2 and the last, index 2,
    // takes the remainder 6 to 9.
    assertEquals(List.of(0, 1, 2), Lists.subList(list, 3, 0));
    assertEquals(List.of(6, 7, 8, 9), Lists.subList(list, 3, 2));
    // The segment index must be below the count, and a count of zero is refused; more segments
    // than elements gives IllegalArgumentException instead.
    assertThrows(IndexOutOfBoundsException.class, () -> Lists.subList(list, 3, 3));
    assertThrows(IndexOutOfBoundsException.class, () -> Lists.subList(list, 0, 0));
    assertThrows(IllegalArgumentException.class, () -> Lists.subList(list, 11, 0));
  }

  @Test
  public void valueCheckersAcceptTheirClosedRangesAndClampsLimit() {
    assertEquals(255, ValueChecker.checkColor(255, "red"));
    assertEquals("red isn't in 0~255",
        assertThrows(IllegalArgumentException.class, () -> ValueChecker.checkColor(256, "red")).getMessage());
    assertEquals(0, ValueChecker.checkIntensity(0, "i"));
    assertThrows(IllegalArgumentException.class, () -> ValueChecker.checkIntensity(101, "i"));
    assertEquals(-100, ValueChecker.checkShapeIntensity(-100, "s"));
    assertEquals(150, ValueChecker.checkLipLinerThickness(150, "t"));
    assertThrows(IllegalArgumentException.class, () -> ValueChecker.checkLipLinerSmoothness(301, "s"));
    assertThrows(IllegalArgumentException.class, () -> ValueChecker.checkNonNegative(-1, "n"));
    assertEquals(0.5f, ValueChecker.checkIrisRadiusRatio(0.5f, "iris"), 0f);
    assertEquals("iris isn't in 0.5f~1.5f",
        assertThrows(IllegalArgumentException.class, () -> ValueChecker.checkIrisRadiusRatio(1.6f, "iris")).getMessage());
    assertThrows(IllegalArgumentException.class, () -> ValueChecker.checkPlusMinus100(101, "p"));
    // NaN fails the range check rather than passing it.
    assertThrows(IllegalArgumentException.class, () -> ValueChecker.checkZeroToOne(Float.NaN, "z"));
    assertEquals(-1f, ValueChecker.checkPlusMinus1(-1f, "p"), 0f);
    // Clamps return the nearest end for out-of-range input and the value itself inside the range.
    assertEquals(1f, ValueChecker.clampZeroToOne(1.7f), 0f);
    assertEquals(0f, ValueChecker.clampZeroToOne(-0.2f), 0f);
    assertEquals(-1f, ValueChecker.clampPlusMinus1(-3f), 0f);
    assertEquals(0.3f, ValueChecker.clampPlusMinus1(0.3f), 0f);
  }

  @Test
  public void notEmptyRejectsNullAndEmptyStrings() {
    assertTrue(StringPredicates.notEmpty().apply("a"));
    assertFalse(StringPredicates.notEmpty().apply(""));
    assertFalse(StringPredicates.notEmpty().apply(null));
  }

  @Test
  public void uncheckedRethrowsCheckedExceptionsUnwrapped() {
    final IOException checked = new IOException("io");
    assertSame(checked, assertThrows(IOException.class, () -> {
      // What gets thrown is the original IOException instance, not a wrapper.
      throw Unchecked.of(checked);
    }));
    assertSame(checked, assertThrows(IOException.class, () -> Unchecked.call(() -> {
      throw checked;
    })));
    // With no failure, call returns the callable's value.
    assertEquals("v", Unchecked.call(() -> "v"));
  }
}
