/*
 * Writes length bytes of data, starting at start, into the bit stream at 8 bits each, with 5-bit
 * headers holding 31 and a count. toString prints the inclusive range, so start 3 and length 5
 * give <3::7>.
 */
package unnamed;

final class ByteModeSegment extends BitPlacement {

  private final short start;
  private final short length;

  ByteModeSegment(final BitPlacement previous,
                         final int start,
                         final int length) {
    super(previous);
    this.start = (short) start;
    this.length = (short) length;
  }

  @Override
  public void placeBits(final com.google.zxing.common.BitArray bits, final byte[] data) {
    for (int lengthNow = 0; lengthNow < length; lengthNow++) {
      // a header precedes the first byte and, for up to 62 bytes, the 32nd one
      if (lengthNow == 0 || (lengthNow == 31 && length <= 62)) {
        bits.appendBits(31, 5);
        // For 40 bytes, the first header counts 31 and the header before the 32nd byte counts 9.
        // For 70 bytes, one header carries 39 in 16 bits.
        if (length > 62) {
          bits.appendBits(length - 31, 16);
        } else if (lengthNow == 0) {
          bits.appendBits(Math.min(length, 31), 5);
        } else {
          bits.appendBits(length - 31, 5);
        }
      }

      bits.appendBits(data[start + lengthNow], 8);
    }
  }

  @Override
  public String toString() {
    return "<" + (int) start + "::" + (start + length - 1) + ">";
  }

}
