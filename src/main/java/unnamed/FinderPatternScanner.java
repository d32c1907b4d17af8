package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Finds groups of two vertical line patterns. Each group has eight points: PATTERN_A fills indices
 * 0, 4, 1, 5 and PATTERN_B fills 6, 2, 7, 3.
 */
public final class FinderPatternScanner {

    // Pixels a start column may be moved back to the left
    private static final int MIN_SKIP = 3;

    // Rows without a match tolerated before the downward scan stops
    private static final int MAX_SKIP = 25;

    // Rows skipped below the lowest group found before scanning again
    private static final int CENTER_SKIP = 5;

    /**
     * Row step while looking for a pattern's top. It is also the column drift (below 5) allowed
     * between consecutive matching rows.
     */
    private static final int SKIP_STEP = 5;

    /**
     * Fewest rows from top to bottom for a line pattern to count.
     */
    private static final int MIN_SEQ_LENGTH = 10;

    private static final float MAX_INDIVIDUAL_VARIANCE = 0.8f;

    private static final float MAX_AVG_VARIANCE = 0.42f;

    /**
     * Maps findLinePattern's top-start, top-end, bottom-start and bottom-end to their slots in the
     * group.
     */
    private static final int[] ROW_ORDER_A = {0, 4, 1, 5};

    private static final int[] ROW_ORDER_B = {6, 2, 7, 3};

    /**
     * Run widths in units. PATTERN_A sums to 17 and PATTERN_B sums to 18.
     */
    private static final int[] PATTERN_A = {8, 1, 1, 1, 1, 1, 1, 3};

    private static final int[] PATTERN_B = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    private FinderPatternScanner() {
    }

    private static void copyInto(ResultPoint[] dest, ResultPoint[] src, int[] order) {
        for (int i = 0; i < order.length; i++) {
            dest[order[i]] = src[i];
        }
    }

    public static PatternResult decode(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean tryHarder)
            throws NotFoundException {
        BitMatrix matrix = image.getBlackMatrix();
        List<ResultPoint[]> finderPatterns = findFinderPatterns(tryHarder, matrix);

        // Nothing found: retry on a transformed copy of the matrix
        if (finderPatterns.isEmpty()) {
            matrix = matrix.clone();
            matrix.rotate180();
            finderPatterns = findFinderPatterns(tryHarder, matrix);
        }

        // The result carries the matrix that was actually searched, so the points refer to that
        // matrix.
        return new PatternResult(matrix, finderPatterns);
    }

    private static List<ResultPoint[]> findFinderPatterns(boolean tryHarder, BitMatrix matrix) {
        List<ResultPoint[]> foundFinderPatternGroups = new ArrayList<>();
        int startRow = 0;
        int startColumn = 0;
        boolean lastWasFinderPatternGroup = false;
        int height = matrix.getHeight();
        ResultPoint[] finderPatternGroup = null;
        while (startRow < height) {

            finderPatternGroup = findPatternGroup(matrix, startRow, startColumn);

            // A group counts as empty only when slots 0 and 3 are both null.
            if (finderPatternGroup[0] == null && finderPatternGroup[3] == null) {
                if (!lastWasFinderPatternGroup) {
                    // No finders here: stop searching
                    break;
                }
                // Continue from the first column, below the lowest group found so far
                for (ResultPoint[] patternGroup : foundFinderPatternGroups) {
                    if (patternGroup[1] != null) {
                        // startRow is raised to the largest getY() of slots 1 and 3 across all groups
                        // found.
                        startRow = (int) Math.max(startRow, patternGroup[1].getY());
                    }
                    if (patternGroup[3] != null) {
                        startRow = Math.max(startRow, (int) patternGroup[3].getY());
                    }
                }
                startRow += CENTER_SKIP;
                startColumn = 0;
                lastWasFinderPatternGroup = false;

            } else {
                foundFinderPatternGroups.add(finderPatternGroup);

                // Without tryHarder, only the first group is returned.
                if (!tryHarder) {
                    break;
                }
                // continue searching from where the last finder was found
                if (finderPatternGroup[2] != null) {
                    startColumn = (int) finderPatternGroup[2].getX();
                    startRow = (int) finderPatternGroup[2].getY();
                } else {
                    startColumn = (int) finderPatternGroup[4].getX();
                    startRow = (int) finderPatternGroup[4].getY();
                }
                lastWasFinderPatternGroup = true;
            }
        }
        return foundFinderPatternGroups;
    }

    /**
     * Counts alternating runs from startCol up to, but not including, center. Returns the first
     * and last column of the first window of pattern.length runs that passes the variance test, or
     * null. counters must be at least pattern.length long.
     */
    private static int[] scanRunPattern(BitMatrix matrix, int startCol, int row, int center, boolean scanDown, int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        int col = startCol;
        // The start column is moved left by at most MIN_SKIP pixels while get() holds.
        for (int startSkip = 0; matrix.get(col, row) && col > 0; col--) {
            if(startSkip++ >= MIN_SKIP) {
                break;
            }
        }
        int counterCount = 0;
        int start = col;
        int end = center;
        for (; col < end; col++) {
            if (matrix.get(col, row) ^ scanDown) {
                counters[counterCount]++;
            } else {
                if (counterCount == pattern.length - 1) {
                    if (patternVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                        return new int[]{start, col};
                    }
                    // Slides the window by two runs, so the next candidate starts on the same
                    // colour as the pattern's first run.
                    start += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterCount - 1);
                    counters[counterCount - 1] = 0;
                    counters[counterCount] = 0;
                    counterCount--;
                } else {
                    counterCount++;
                }
                counters[counterCount] = 1;
                scanDown = !scanDown;
            }
        }
        if (counterCount == pattern.length - 1) {
            if (patternVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                // The row ended inside the last run, so the match ends at the last column checked.
                return new int[]{start, col - 1};
            }
        }
        return null;
    }

    /**
     * Returns top start and end at indices 0 and 1 and bottom start and end at 2 and 3, each built
     * from a column and a row. All four are null when the span is shorter than MIN_SEQ_LENGTH
     * rows.
     */
    private static ResultPoint[] findLinePattern(BitMatrix matrix, int height, int width, int startRow, int startCol, int[] pattern) {
        ResultPoint[] res = new ResultPoint[4];
        boolean topFound = false;
        int center;
        int row;
        int[] scan = null;
        int[] counters = new int[pattern.length];
        for (row = startRow; row < height; row += SKIP_STEP) {
            scan = scanRunPattern(matrix, startCol, row, width, false, pattern, counters);
            if (scan != null) {
                // move up while the pattern still matches
                while (row > 0) {
                    int[] scan2 = scanRunPattern(matrix, startCol, row - 1, width, false, pattern, counters);
                    if (scan2 != null) {
                        scan = scan2;
                        row--;
                    } else {
                        break;
                    }
                }
                res[0] = new ResultPoint(scan[0], row);
                res[1] = new ResultPoint(scan[1], row);
                topFound = true;
                break;
            }
        }
        // With no top found, bottom - center is 1, so the result is always cleared.
        row++;

        int bottom = row;
        if (topFound) {
            int bottomFound = 0;
            scan = new int[]{(int) res[0].getX(), (int) res[1].getX()};
            while (bottom < height) {
                int[] scan2 = scanRunPattern(matrix, scan[0], bottom, width, false, pattern, counters);
                // Each following row starts scanning at the previous match's start column, and
                // both ends must stay within SKIP_STEP of it.
                if (scan2 != null && Math.abs(scan[0] - scan2[0]) < SKIP_STEP && Math.abs(scan[1] - scan2[1]) < SKIP_STEP) {
                    scan = scan2;
                    bottomFound = 0;
                } else {
                    if (bottomFound > MAX_SKIP) {
                        break;
                    }
                    bottomFound++;
                }
                bottom++;
            }
            // After 27 consecutive misses, or at the matrix end, this puts bottom back on the last
            // matching row.
            bottom -= bottomFound + 1;
            res[2] = new ResultPoint(scan[0], bottom);
            res[3] = new ResultPoint(scan[1], bottom);
        }

        center = (row - 1);
        // For example, a top at row 100 and a bottom at row 108 give 8, which is below 10, so the
        // match is dropped.
        if (bottom - center < MIN_SEQ_LENGTH) {
            for (int i = 0; i < 4; i++) {
                res[i] = null;
            }
        }
        return res;
    }

    /**
     * Searches both line patterns starting at the given row and column; the second search starts
     * where the first one was found.
     */
    private static ResultPoint[] findPatternGroup(BitMatrix matrix, int row, int col) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        ResultPoint[] res = new ResultPoint[2 * 4];
        ResultPoint[] linePoints = findLinePattern(matrix, height, width, row, col, PATTERN_A);
        copyInto(res, linePoints, ROW_ORDER_A);
        if (res[4] != null) {
            col = (int) res[4].getX();
            row = (int) res[4].getY();
        }

        linePoints = findLinePattern(matrix, height, width, row, col, PATTERN_B);
        copyInto(res, linePoints, ROW_ORDER_B);

        return res;
    }

    /**
     * Determines how closely a set of observed counts of runs of black/white values matches a given
     * target pattern.
     *
     * @param counters observed counters
     * @param pattern  expected pattern
     * @param maxIndividualVariance The most any counter can differ before we give up
     * @return ratio of total variance between counters and pattern compared to the total of the counters
     */
    private static float patternVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength) {
            // If we don't even have one pixel per unit of bar width, assume this is too small
            // to reliably match, so fail:
            return Float.POSITIVE_INFINITY;
        }

        // For example, counters {16,2,2,2,2,2,2,6} against PATTERN_A give 34 / 17 = 2 pixels per
        // unit. Each counter may then differ by up to 1.6, and the total variance here is 0.
        float unitBarWidth = total / (float) patternLength;
        maxIndividualVariance *= unitBarWidth;

        float totalVariance = 0.0f;
        for (int x = 0; x < numCounters; x++) {
            int counter = counters[x];
            float scaledPattern = pattern[x] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }

}
