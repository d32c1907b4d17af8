/*
 * Decodes RSS_14 barcodes row by row using ZXing's OneDReader helpers. decodeRow looks for a
 * finder pattern from the left end of the row and, after reversing the row, from the right end.
 * For each side, the two data characters beside its finder combine into one CountedEntry. These
 * entries build up across calls in leftPairs and rightPairs, where equal values are merged. A
 * Result is built only when a left entry and a right entry have each been seen more than once and
 * pass the checksum test. reset clears this state between images.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.RSSUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class Rss14Reader extends AbstractOneDPatternReader {

  /**
   * Per-group tables indexed by the group that decodeDataCharacter computes. The outside character
   * uses the ODD_WIDTHS, EVEN_MULTIPLIERS and EVEN_OFFSETS tables with groups 0 to 4. The inside
   * character uses EVEN_WIDTHS, ODD_MULTIPLIERS and ODD_OFFSETS with groups 0 to 3.
   */
  private static final int[] EVEN_MULTIPLIERS = {1, 10, 34, 70, 126};
  private static final int[] ODD_MULTIPLIERS = {4, 20, 48, 81};
  private static final int[] EVEN_OFFSETS = {0, 161, 961, 2015, 2715};
  private static final int[] ODD_OFFSETS = {0, 336, 1036, 1516};
  private static final int[] ODD_WIDTHS = {8, 6, 4, 3, 1};
  private static final int[] EVEN_WIDTHS = {2, 4, 6, 8};
  /**
   * Nine four-run width patterns; parseFinderPattern stores the index of the best match as the
   * block's value.
   */
  private static final int[][] FINDER_PATTERNS = {
      {3, 8, 2, 1},
      {3, 5, 5, 1},
      {3, 3, 7, 1},
      {3, 1, 9, 1},
      {2, 7, 4, 1},
      {2, 5, 6, 1},
      {2, 3, 8, 1},
      {1, 5, 7, 1},
      {1, 3, 9, 1},
  };

  /**
   * Candidates from the two ends of earlier rows, kept until reset so one result can draw on
   * several scan rows.
   */
  private final List<CountedEntry> leftPairs;
  private final List<CountedEntry> rightPairs;

  public Rss14Reader() {
    leftPairs = new ArrayList<>();
    rightPairs = new ArrayList<>();
  }

  /**
   * Merges by value alone. A matching entry is incremented and the new one is dropped; otherwise
   * the new one is added. A null from a failed decode is ignored.
   */
  private static void addOrMerge(Collection<CountedEntry> pairs, CountedEntry newPair) {
    if (newPair == null) {
      return;
    }
    boolean found = false;
    for (CountedEntry pair : pairs) {
      if (pair.getValue() == newPair.getValue()) {
        pair.increment();
        found = true;
        break;
      }
    }
    if (!found) {
      pairs.add(newPair);
    }
  }

  private void adjustWidths(boolean leftOddRightEven, int modulo) throws NotFoundException {
    // Nudge single counts by one module where the sums or parities don't fit

    int leftSum = MathUtils.sum(getLeftCounts());
    int rightSum = MathUtils.sum(getRightCounts());

    boolean leftAdjustUp = false;
    boolean leftAdjustDown = false;
    boolean rightAdjustUp = false;
    boolean rightAdjustDown = false;

    // Allowed sums are 4 to 12 on both sides for the outside character. For the inside character
    // they are 5 to 11 on the left and 4 to 10 on the right.
    if (leftOddRightEven) {
      if (leftSum > 12) {
        leftAdjustDown = true;
      }
      else if (leftSum < 4) {
        leftAdjustUp = true;
      }
      if (rightSum > 12) {
        rightAdjustDown = true;
      }
      else if (rightSum < 4) {
        rightAdjustUp = true;
      }
    }
    else {
      if (leftSum > 11) {
        leftAdjustDown = true;
      }
      else if (leftSum < 5) {
        leftAdjustUp = true;
      }
      if (rightSum > 10) {
        rightAdjustDown = true;
      }
      else if (rightSum < 4) {
        rightAdjustUp = true;
      }
    }

    // total is how many modules the rounded counts overshoot or undershoot. leftOdd flags a left
    // sum that is odd for the outside character or even for the inside one. rightOdd flags an odd
    // right sum.
    int total = leftSum + rightSum - modulo;
    boolean leftOdd = (leftSum & 0x01) == (leftOddRightEven ? 1 : 0);
    boolean rightOdd = (rightSum & 0x01) == 1;
    // With one module too many, exactly one side must be flagged, and that side loses a module.
    // Example, outside character with modulo 16: sums 7 and 10 give total 1, and only the left is
    // flagged, so the left drops to 6.
    if (total == 1) {
      if (leftOdd) {
        if (rightOdd) {
          throw NotFoundException.getNotFoundInstance();
        }
        leftAdjustDown = true;
      }
      else {
        if (!rightOdd) {
          throw NotFoundException.getNotFoundInstance();
        }
        rightAdjustDown = true;
      }
    }
    else if (total == -1) {
      if (leftOdd) {
        if (rightOdd) {
          throw NotFoundException.getNotFoundInstance();
        }
        leftAdjustUp = true;
      }
      else {
        if (!rightOdd) {
          throw NotFoundException.getNotFoundInstance();
        }
        rightAdjustUp = true;
      }
    }
    else if (total == 0) {
      // When the total is right and both sides are flagged, one module moves from the larger sum
      // to the smaller, so 7 and 9 become 8 and 8. If exactly one side is flagged, no single
      // change fits, so it throws.
      if (leftOdd) {
        if (!rightOdd) {
          throw NotFoundException.getNotFoundInstance();
        }
        // Both parities are off
        if (leftSum < rightSum) {
          leftAdjustUp = true;
          rightAdjustDown = true;
        }
        else {
          leftAdjustDown = true;
          rightAdjustUp = true;
        }
      }
      else if (rightOdd) {
        throw NotFoundException.getNotFoundInstance();
      }
    }
    else {
      throw NotFoundException.getNotFoundInstance();
    }

    // A side flagged both up by its range check and down by the total check cannot be fixed with
    // one change.
    if (leftAdjustUp) {
      if (leftAdjustDown) {
        throw NotFoundException.getNotFoundInstance();
      }
      AbstractOneDPatternReader.incrementMaxError(getLeftCounts(), getSideVariances());
    }
    if (leftAdjustDown) {
      AbstractOneDPatternReader.decrementMinError(getLeftCounts(), getSideVariances());
    }
    if (rightAdjustUp) {
      if (rightAdjustDown) {
        throw NotFoundException.getNotFoundInstance();
      }
      AbstractOneDPatternReader.incrementMaxError(getRightCounts(), getSideVariances());
    }
    if (rightAdjustDown) {
      AbstractOneDPatternReader.decrementMinError(getRightCounts(), getPatternVariances());
    }
  }

  /**
   * Multiplies the right checksum portion by 16, adds the left one and takes the result modulo 79.
   * The target is 9 times the left payload type plus the right type, minus one if above 8 and one
   * more if above 72. Example: portions 50 and 3 give 98 % 79 = 19, and types 2 and 2 give 20,
   * lowered to 19, so the pair passes.
   */
  private static boolean isValidPair(CountedEntry leftPair, CountedEntry rightPair) {
    int leftChecksum = leftPair.getChecksumPortion();
    int checkValue = (rightPair.getChecksumPortion() * 16 + leftChecksum) % 79;
    int targetCheckValue = 9 * leftPair.getPayload().getType() + rightPair.getPayload().getType();
    if (targetCheckValue > 72) {
      targetCheckValue--;
    }
    if (targetCheckValue > 8) {
      targetCheckValue--;
    }
    return checkValue == targetCheckValue;
  }

  /**
   * The text is the combined value padded with leading zeros to 13 digits, then a check digit. The
   * corner points are the first two points of each side's payload.
   */
  private static Result buildResult(CountedEntry leftPair, CountedEntry rightPair) {
    long leftNumeric = leftPair.getValue();
    long rightNumeric = rightPair.getValue();

    String resultText = String.valueOf(leftNumeric * 4537077L + rightNumeric);
    StringBuilder buffer = new StringBuilder(14);

    for (int i = 13 - resultText.length(); i > 0; i--) {
      buffer.append('0');
    }
    buffer.append(resultText);

    // Digits at even indexes weigh 3 and odd ones weigh 1. For 0001234567890 the sum is 85, so the
    // check digit is 10 - 5 = 5; a sum ending in 0 gives 0 rather than 10.
    int checkDigit = 0;
    for (int i = 0; i < 13; i++) {
      int digit = buffer.charAt(i) - '0';
      checkDigit += (i & 0x01) == 0 ? 3 * digit : digit;
    }

    checkDigit = 10 - (checkDigit % 10);
    if (checkDigit == 10) {
      checkDigit = 0;
    }
    buffer.append(checkDigit);

    ResultPoint[] leftPoints = leftPair.getPayload().getPoints();
    ResultPoint[] rightPoints = rightPair.getPayload().getPoints();
    return new Result(
        String.valueOf(buffer.toString()),
        null,
        new ResultPoint[]{leftPoints[0], leftPoints[1], rightPoints[0], rightPoints[1],},
        BarcodeFormat.RSS_14);
  }

  /**
   * Measures the eight runs of one data character next to the finder and rounds them to module
   * counts. adjustWidths then corrects the counts, and the odd and even counts become a
   * DataCharacter value and checksum portion.
   */
  private DataCharacter decodeDataCharacter(BitArray row,
                                                   ScanBlock pattern,
                                                   boolean outsideChar) throws NotFoundException {
    int[] counters = getPatternCounts();
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    counters[4] = 0;
    counters[5] = 0;
    counters[6] = 0;
    counters[7] = 0;

    // The outside character is read backwards from the finder's start. The inside one is read
    // forward from just past its end and then reversed, so both arrays list the runs from right to
    // left along the row.
    if (outsideChar) {
      OneDReader.recordPatternInReverse(row, pattern.getSpans()[0], counters);
    } else {
      OneDReader.recordPattern(row, pattern.getSpans()[1] + 1, counters);
      // reverse it
      for (int i = 0, j = counters.length - 1; i < j; i++, j--) {
        int temp = counters[i];
        counters[i] = counters[j];
        counters[j] = temp;
      }
    }

    int numModules = outsideChar ? 16 : 15;
    float elementWidth = (float) MathUtils.sum(counters) / (float) numModules;

    int[] oddCounts = this.getLeftCounts();
    int[] evenCounts = this.getRightCounts();
    float[] oddRoundingErrors = this.getSideVariances();
    float[] evenRoundingErrors = this.getPatternVariances();

    // Even run indexes fill the odd counts and odd indexes fill the even counts. Each count is
    // rounded and clamped to 1..8, and its signed rounding error is kept for adjustWidths. Runs
    // summing to 160 over 16 modules give a width of 10. A run of 27 then gives 2.7, count 3 and
    // error -0.3, and a run of 3 rounds to 0 and becomes 1.
    for (int i = 0; i < counters.length; i++) {
      float value = 1.0f * counters[i] / elementWidth;
      int count = (int) (value + 0.5f); // Round
      if (count <= 0) {
        count = 1;
      } else if (count > 8) {
        count = 8;
      }
      int offset = i / 2;
      if ((i & 0x01) == 0) {
        oddCounts[offset] = count;
        oddRoundingErrors[offset] = value - count;
      } else {
        evenCounts[offset] = count;
        evenRoundingErrors[offset] = value - count;
      }
    }

    adjustWidths(outsideChar, numModules);

    // Each portion reads its array from the last slot as base-9 digits; a four-slot array
    // {2,1,3,1} gives 2 + 9 + 243 + 729 = 983.
    int oddSum = 0;
    int oddChecksumPortion = 0;
    for (int i = oddCounts.length - 1; i >= 0; i--) {
      oddChecksumPortion *= 9;
      oddChecksumPortion += oddCounts[i];
      oddSum += oddCounts[i];
    }
    int evenChecksumPortion = 0;
    int evenSum = 0;
    for (int i = evenCounts.length - 1; i >= 0; i--) {
      evenChecksumPortion *= 9;
      evenChecksumPortion += evenCounts[i];
      evenSum += evenCounts[i];
    }

    int checksumPortion = oddChecksumPortion + 3 * evenChecksumPortion;
    // The outside character needs an even odd-sum from 4 to 12, which gives group 0 to 4. An
    // odd-sum of 8 gives group 2, widest widths 4 and 5, and value vOdd * 34 + vEven + 961.
    if (outsideChar) {
      if ((oddSum & 0x01) != 0 || oddSum > 12 || oddSum < 4) {
        throw NotFoundException.getNotFoundInstance();
      }
      int group = (12 - oddSum) / 2;
      int oddWidest = ODD_WIDTHS[group];
      int evenWidest = 9 - oddWidest;
      int vOdd = RSSUtils.getRSSvalue(oddCounts, oddWidest, false);
      int vEven = RSSUtils.getRSSvalue(evenCounts, evenWidest, true);
      int tEven = EVEN_MULTIPLIERS[group];
      int gSum = EVEN_OFFSETS[group];
      return new DataCharacter(vOdd * tEven + vEven + gSum, checksumPortion);
    } else {
      // The inside character needs an even even-sum from 4 to 10, which gives group 0 to 3. An
      // even-sum of 6 gives group 2, widest widths 6 for the odd counts and 3 for the even counts,
      // and value vEven * 48 + vOdd + 1036.
      if ((evenSum & 0x01) != 0 || evenSum > 10 || evenSum < 4) {
        throw NotFoundException.getNotFoundInstance();
      }
      int group = (10 - evenSum) / 2;
      int oddWidest = EVEN_WIDTHS[group];
      int evenWidest = 9 - oddWidest;
      int vOdd = RSSUtils.getRSSvalue(oddCounts, oddWidest, true);
      int vEven = RSSUtils.getRSSvalue(evenCounts, evenWidest, false);
      int tOdd = ODD_MULTIPLIERS[group];
      int gSum = ODD_OFFSETS[group];
      return new DataCharacter(vEven * tOdd + vOdd + gSum, checksumPortion);
    }
  }

  /**
   * Finds a finder from the row's start and decodes the outside and inside characters beside it.
   * Any NotFoundException becomes null, which addOrMerge ignores.
   */
  private CountedEntry decodePair(BitArray row, boolean right, int rowNumber, Map<DecodeHintType,?> hints) {
    try {
      int[] startEnd = findStartPattern(row, 0, right);

      ScanBlock block = parseFinderPattern(row, rowNumber, right, startEnd);

      ResultPointCallback resultPointCallback =
          hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

      if (resultPointCallback != null) {
        float center = (startEnd[0] + startEnd[1]) / 2.0f;
        if (right) {
          // row is actually reversed
          center = row.getSize() - 1 - center;
        }
        resultPointCallback.foundPossibleResultPoint(new ResultPoint(center, rowNumber));
      }

      DataCharacter outside = decodeDataCharacter(row, block, true);
      DataCharacter inside = decodeDataCharacter(row, block, false);

      // Outside 10 and inside 20 give the value 1597 * 10 + 20 = 15990. The checksum portions
      // combine as outside plus four times inside.
      return new CountedEntry(1597 * outside.getValue() + inside.getValue(),
          outside.getChecksumPortion() + 4 * inside.getChecksumPortion(), block);

    } catch (NotFoundException ignored) {
      return null;
    }
  }

  /**
   * Skips from offset to the first pixel of the required colour, then counts runs in a window of
   * four. It returns the window's start and the position where the next run begins.
   */
  private int[] findStartPattern(BitArray row, int offset, boolean rightStart) throws NotFoundException {
    int[] counters = this.getSideCounts();
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int width = row.getSize();

    boolean isWhite = false;
    while (offset < width) {
      isWhite = !row.get(offset);
      if (rightStart == isWhite) {
        // Will encounter white first when going right; black first when going left
        break;
      }
      offset++;
    }

    int counterPosition = 0;
    int patternStart = offset;
    for (int x = offset; x < width; x++) {
      if (row.get(x) ^ isWhite) { // XOR
        counters[counterPosition]++;
      } else {
        // When a fifth run starts and the window fails isFinderRatio, the window slides by two
        // runs, so it still begins on the same colour. The new run then goes into slot 2.
        if (counterPosition == 3) {
          if (AbstractOneDPatternReader.isFinderRatio(counters)) {
            return new int[]{patternStart, x};
          }
          patternStart += counters[0] + counters[1];
          counters[0] = counters[2];
          counters[1] = counters[3];
          counters[2] = 0;
          counters[3] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }

    throw NotFoundException.getNotFoundInstance();
  }

  private ScanBlock parseFinderPattern(BitArray row, int rowNumber, boolean right, int[] startEnd) throws NotFoundException {
    // Actually we found elements 2-5.
    boolean firstIsBlack = row.get(startEnd[0]);

    // Walks left over the run of the other colour before the found runs, stopping at the row start
    // or at a same-coloured pixel. That run's width becomes firstCounter.
    int firstElementStart = startEnd[0] - 1;
    // Locate element 1
    while (firstElementStart >= 0 && (firstIsBlack ^ row.get(firstElementStart))) {
      firstElementStart--;
    }

    firstElementStart++;
    int firstCounter = startEnd[0] - firstElementStart;

    // Make 'counters' hold 1-4
    int[] counters = getSideCounts();
    // arraycopy copies overlapping ranges as if through a temporary array, so this shifts the runs
    // one slot right and drops the last.
    System.arraycopy(counters, 0, counters, 1, counters.length - 1);

    counters[0] = firstCounter;
    int value = AbstractOneDPatternReader.findBestPatternIndex(counters, FINDER_PATTERNS);

    int start = firstElementStart;
    int end = startEnd[1];
    // Only start and end are mirrored into unreversed coordinates. The spans stay in the current
    // row's coordinates, which decodeDataCharacter reads directly.
    if (right) {
      // row is actually reversed
      start = row.getSize() - 1 - start;
      end = row.getSize() - 1 - end;
    }
    return new ScanBlock(value, new int[]{firstElementStart, startEnd[1]}, start, end, rowNumber);
  }

  /**
   * Both ends are tried and recorded on every row. The result comes from the first left and right
   * entries that have each been seen more than once and pass isValidPair; if none do, it throws.
   */
  @Override
  public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType,?> hints) throws NotFoundException {
    CountedEntry leftPair = decodePair(row, false, rowNumber, hints);
    addOrMerge(leftPairs, leftPair);
    // Reversing lets the right end be scanned with the same left-to-right code; the second reverse
    // restores the caller's row.
    row.reverse();

    CountedEntry rightPair = decodePair(row, true, rowNumber, hints);
    addOrMerge(rightPairs, rightPair);
    row.reverse();


    for (CountedEntry left : leftPairs) {
      if (left.getCount() > 1) {
        for (CountedEntry right : rightPairs) {
          if (right.getCount() > 1) {
            if (isValidPair(left, right)) {
              return buildResult(left, right);
            }
          }
        }
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  /**
   * Forgets all candidates, so later rows cannot pair with entries from an earlier image.
   */
  @Override
  public void reset() {
    leftPairs.clear();
    rightPairs.clear();
  }

}
