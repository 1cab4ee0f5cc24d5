/*
 * Argument checks for numeric settings against fixed closed ranges, plus clamps into [0,1] and
 * [-1,1]. Each check method returns its input unchanged so it can be used inline in an assignment,
 * and throws IllegalArgumentException with the given name in the message when the value falls
 * outside its range.
 */
package com.renvivel.common.utility;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

public final class ValueChecker
{
    /**
     * All ranges are closed, so both ends pass: 0 and 255 pass checkColor, while -1 and 256 throw.
     */
    private static final Range<Integer> colorRange = Range.closed(0, 255);
    private static final Range<Integer> intensityRange = Range.closed(0, 100);
    private static final Range<Integer> lipLinerThicknessRange = Range.closed(0, 150);
    private static final Range<Integer> lipLinerSmoothnessRange = Range.closed(0, 300);
    private static final Range<Integer> shapeIntensityRange = Range.closed(-100, 100);
    /**
     * Float ranges compare through Float.compareTo, which orders NaN above every value, so NaN
     * fails every float check.
     */
    private static final Range<Float> irisRadiusRatioRange = Range.closed(0.5f, 1.5f);
    private static final Range<Integer> plusMinus100Range = Range.closed(-100, 100);
    private static final Range<Float> zeroToOneRange = Range.closed(0.0f, 1.0f);
    private static final Range<Float> plusMinus1Range = Range.closed(-1.0f, 1.0f);

    public static int checkColor(int value, String name) {
        Preconditions.checkArgument(colorRange.contains(value), name + " isn't in 0~255");
        return value;
    }

    public static int checkIntensity(int value, String name) {
        Preconditions.checkArgument(intensityRange.contains(value), name + " isn't in 0~100");
        return value;
    }

    public static int checkShapeIntensity(int value, String name){
        Preconditions.checkArgument(shapeIntensityRange.contains(value), name + " isn't in -100~100");
        return value;
    }

    public static int checkLipLinerThickness(int value, String name){
        Preconditions.checkArgument(lipLinerThicknessRange.contains(value), name + " isn't in 0~150");
        return value;
    }

    public static int checkLipLinerSmoothness(int value, String name){
        Preconditions.checkArgument(lipLinerSmoothnessRange.contains(value), name + " isn't in 0~300");
        return value;
    }

    public static int checkNonNegative(int value, String name){
        // Unlike the others this has no upper bound, and zero passes.
        Preconditions.checkArgument(value >= 0, name + " can't less than 0");
        return value;
    }

    public static float checkIrisRadiusRatio(float value, String name){
        Preconditions.checkArgument(irisRadiusRatioRange.contains(value), name + " isn't in 0.5f~1.5f");
        return value;
    }

    public static int checkPlusMinus100(int _value, String name){
        Preconditions.checkArgument(plusMinus100Range.contains(_value), name + " isn't in -100~100");
        return _value;
    }

    public static float checkZeroToOne(float value, String name) {
        Preconditions.checkArgument(zeroToOneRange.contains(value), name + " isn't in 0~1");
        return value;
    }

    public static float checkPlusMinus1(float value, String name) {
        Preconditions.checkArgument(plusMinus1Range.contains(value), name + " isn't in -1~1");
        return value;
    }

    public static float clampZeroToOne(float value) {
        // 1.7 becomes 1.0 and -0.2 becomes 0.0, while values inside the range come back as they
        // are. NaN fails both comparisons and is returned unchanged.
        if (value < zeroToOneRange.lowerEndpoint()) {
            value = zeroToOneRange.lowerEndpoint();
        }

        if (value > zeroToOneRange.upperEndpoint()) {
            value = zeroToOneRange.upperEndpoint();
        }

        return value;
    }

    public static float clampPlusMinus1(float value) {
        // Same as clampZeroToOne with bounds -1 and 1: -3.5 becomes -1.0.
        if (value < plusMinus1Range.lowerEndpoint()) {
            value = plusMinus1Range.lowerEndpoint();
        }

        if (value > plusMinus1Range.upperEndpoint()) {
            value = plusMinus1Range.upperEndpoint();
        }

        return value;
    }

    private ValueChecker() {}
}
