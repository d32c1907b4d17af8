package unnamed;

/**
 * Aztec mode switching tables for EncodingState. Modes by index: 0 upper, 1 lower, 2 digit
 * (4-bit codes), 3 mixed, 4 punct.
 */
final class EncodingTables {

  static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

  /**
   * [from][to]: bit length in the upper 16 bits, the latch code sequence in the lower 16. Latches
   * (5-bit unless noted): upper L/L 28, M/L 29, D/L 30; lower M/L 29, D/L 30; mixed L/L 28,
   * U/L 29, P/L 30; punct U/L 31; digit U/L 14 (4-bit). Lower reaches upper via D/L U/L.
   */
  static final int[][] LATCH_TABLE = {
      {0, latch(5, 28), latch(5, 30), latch(5, 29), latch(10, 29 << 5 | 30)},
      {latch(9, 30 << 4 | 14), 0, latch(5, 30), latch(5, 29), latch(10, 29 << 5 | 30)},
      {latch(4, 14), latch(9, 14 << 5 | 28), 0, latch(9, 14 << 5 | 29),
          latch(14, 14 << 10 | 29 << 5 | 30)},
      {latch(5, 29), latch(5, 28), latch(10, 29 << 5 | 30), 0, latch(5, 30)},
      {latch(5, 31), latch(10, 31 << 5 | 28), latch(10, 31 << 5 | 30), latch(10, 31 << 5 | 29), 0},
  };

  /**
   * [from][to]: the shift code for one character of another mode, or -1 where there is none:
   * P/S is 0 in every mode but punct; U/S is 28 in lower and 15 in digit.
   */
  static final int[][] SHIFT_TABLE = {
      {-1, -1, -1, -1, 0},
      {28, -1, -1, -1, 0},
      {15, -1, -1, -1, 0},
      {-1, -1, -1, -1, 0},
      {-1, -1, -1, -1, -1},
  };

  private EncodingTables() {
  }

  private static int latch(int bits, int code) {
    return bits << 16 | code;
  }
}
