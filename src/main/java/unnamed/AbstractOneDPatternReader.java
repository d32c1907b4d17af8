/*
 * Shared helpers for one-dimensional barcode readers that compare runs of bar and space widths
 * against finder and character patterns. Subclasses fill the scratch arrays returned by the
 * getters and then call the static helpers. isFinderRatio tests the proportions of a finder
 * candidate. findBestPatternIndex maps counts to a pattern index. decrementMinError and
 * incrementMaxError nudge single counts toward a fit. The class creates the arrays once and never
 * writes them again, so their contents are state owned by the subclass for each instance.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public abstract class AbstractOneDPatternReader extends com.google.zxing.oned.OneDReader {

  /**
   * Passed to patternMatchVariance as its limit on the average variance over the whole pattern.
   */
  private static final float MAX_AVG_VARIANCE = 0.45f;
  /**
   * The variance returned by patternMatchVariance must be strictly below this value for a pattern
   * to count as a match.
   */
  private static final float MAX_INDIVIDUAL_VARIANCE = 0.2f;
  /**
   * Lower bound on (sideCounts[0] + sideCounts[1]) divided by the sum of all four side counts, as
   * checked by isFinderRatio.
   */
  private static final float MIN_FINDER_RATIO = 0.7916667f;
  private static final float MAX_FINDER_RATIO = 0.89285713f;

  private final int[] sideCounts;
  private final int[] patternCounts;
  private final float[] sideVariances;
  private final float[] patternVariances;
  private final int[] leftCounts;
  private final int[] rightCounts;


  /** Constructor determining all the necessary array sizes. */
  protected AbstractOneDPatternReader() {
    sideCounts = new int[4];
    patternCounts = new int[8];
    sideVariances = new float[4];
    patternVariances = new float[4];
    // Each half array holds 4 entries, one for each half of the 8 pattern counts.
    leftCounts = new int[patternCounts.length / 2];
    rightCounts = new int[patternCounts.length / 2];
  }


  /**
   * @deprecated use {@link MathUtils#sum(int[])}
   */
  @Deprecated
  protected static int sumCounts(int[] counts) {
    return MathUtils.sum(counts);
  }

  /**
   * Decrements the count whose variance is the smallest.
   */
  protected static void decrementMinError(int[] counts, float[] patternVariances) {
    // The scan covers only counts.length entries, so the variance array must be at least that
    // long. The strict comparison keeps the lowest index on ties. For example, variances {0.3,
    // 0.1, 0.1, 0.4} decrement counts[1].
    int minValueIndex = 0;
    float minValue = patternVariances[0];
    for (int i = 1; i < counts.length; i++) {
      if (patternVariances[i] < minValue) {
        minValue = patternVariances[i];
        minValueIndex = i;
      }
    }
    counts[minValueIndex]--;
  }

  /**
   * Mirror of decrementMinError. The count with the largest variance goes up by one, and the first
   * index wins on ties.
   */
  protected static void incrementMaxError(int[] counts, float[] sideVariances) {
    int maxValueIndex = 0;
    float maxValue = sideVariances[0];
    for (int i = 1; i < counts.length; i++) {
      if (sideVariances[i] > maxValue) {
        maxValue = sideVariances[i];
        maxValueIndex = i;
      }
    }
    counts[maxValueIndex]++;
  }

  /**
   * Checks whether the counts have the proportions of a finder pattern.
   */
  protected static boolean isFinderRatio(int[] sideCounts) {
    // Worked example: {4, 4, 1, 1} gives 8 / 10 = 0.8, which is inside the bounds. {3, 4, 1, 1}
    // gives 7 / 9 ≈ 0.78 and is rejected. With all counts zero the float division yields NaN, both
    // comparisons fail, and the result is false.
    int sideSum = sideCounts[0] + sideCounts[1];
    float sideRatio = (float) sideSum / (sideSum + sideCounts[2] + sideCounts[3]);
    if (sideRatio >= MIN_FINDER_RATIO && sideRatio <= MAX_FINDER_RATIO) {
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      for (int side : sideCounts) {
        max = side > max ? side : max;
        min = side < min ? side : min;
      }

      // Rejects a candidate whose widest side is ten or more times its narrowest. For {4, 4, 1,
      // 1}, 4 < 10 holds. With non-negative counts, any zero count makes this false.
      return max < min * 10;
    }
    return false;
  }

  /**
   * Returns the index of the first pattern that matches the counts closely enough.
   */
  protected static int findBestPatternIndex(int[] counts, int[][] patterns) throws NotFoundException {
    // Returns the first acceptable pattern in array order, not the one with the lowest variance.
    // Patterns earlier in the array therefore take precedence.
    for (int patternIdx = 0; patternIdx < patterns.length; patternIdx++) {
      float variance = com.google.zxing.oned.OneDReader.patternMatchVariance(counts, patterns[patternIdx], MAX_AVG_VARIANCE);
      if (variance < MAX_INDIVIDUAL_VARIANCE) return patternIdx;
    }
    throw NotFoundException.getNotFoundInstance();
  }

  protected final int[] getPatternCounts() {
    return patternCounts;
  }

  protected final int[] getSideCounts() {
    return sideCounts;
  }
  protected final int[] getRightCounts() {
    return rightCounts;
  }
  protected final float[] getPatternVariances() {
      return patternVariances;
  }
  protected final int[] getLeftCounts() {
    return leftCounts;
  }
  protected final float[] getSideVariances() {
      return sideVariances;
  }


}
