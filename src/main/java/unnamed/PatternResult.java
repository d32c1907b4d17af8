package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.List;

/**
 * What FinderPatternScanner found: the matrix it searched and one eight-point group per symbol.
 */
public final class PatternResult {
  private final BitMatrix bits;
  private final List<ResultPoint[]> points;

  public PatternResult(BitMatrix bits, List<ResultPoint[]> points) {
    this.bits = bits;
    this.points = points;
  }

  public BitMatrix getBits() {
    return bits;
  }

  public List<ResultPoint[]> getPoints() {
    return points;
  }
}
