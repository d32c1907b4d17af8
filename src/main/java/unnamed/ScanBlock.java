package unnamed;

import com.google.zxing.ResultPoint;

/**
 * A typed block with its spans and a left and right point on one row.
 * Blocks are equal when their types are equal.
 */

public final class ScanBlock {
    private final int type;
    private final int[] spans;
    private final ResultPoint[] points;

    /**
     * Both points share topRow, with left and right as their x coordinates.
     */
    public ScanBlock(int type, int[] spans, int left, int right, int topRow) {
        this.type = type;
        this.spans = spans;
        // use two points to save left and right
        points = new ResultPoint[]{
                new ResultPoint(left, topRow),
                new ResultPoint(right, topRow)
        };
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getSpans() {
        return spans;
    }

    public int getType() {
        return type;
    }

    /**
     * Only type is compared; spans and points are ignored. Two blocks of the same type at
     * different places are equal, and hashCode returns type to match.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScanBlock)) {
            return false;
        }
        ScanBlock other = (ScanBlock) o;
        return type == other.type;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
