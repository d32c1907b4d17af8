package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;

/**
 * Turns the datawords of a MaxiCode symbol (modes 2 to 5) into text. Modes 2 and 3 are the
 * structured carrier message: postcode, country and service class sit in the primary block
 * (datawords 0..9), the message in the secondary block. Modes 4 and 5 are a message alone.
 */
final class MaxiCodeResultDecoder {

  // Code-set entries that are not characters, marked with private-use characters.
  private static final char SHIFT_A = '\uE000';
  private static final char SHIFT_B = '\uE001';
  private static final char SHIFT_C = '\uE002';
  private static final char SHIFT_D = '\uE003';
  private static final char SHIFT_E = '\uE004';
  private static final char TWO_SHIFT_A = '\uE005';
  private static final char THREE_SHIFT_A = '\uE006';
  private static final char LATCH_A = '\uE007';
  private static final char LATCH_B = '\uE008';
  private static final char LOCK = '\uE009';
  private static final char ECI = '\uE00A';
  private static final char NS = '\uE00B';
  private static final char PAD = '\uE00C';

  private static final char FS = (char) 0x1C;
  private static final char GS = (char) 0x1D;
  private static final char RS = (char) 0x1E;

  /** The codeword value 0..63 is the index into code sets A to E. */
  private static final String[] CODE_SETS = {
      "\rABCDEFGHIJKLMNOPQRSTUVWXYZ" + ECI + FS + GS + RS + NS + ' ' + PAD
          + "\"#$%&'()*+,-./0123456789:" + SHIFT_B + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_B,
      "`abcdefghijklmnopqrstuvwxyz" + ECI + FS + GS + RS + NS + '{' + PAD
          + "}~\177;<=>?[\\]^_ ,./:@!|" + PAD + TWO_SHIFT_A + THREE_SHIFT_A + PAD
          + SHIFT_A + SHIFT_C + SHIFT_D + SHIFT_E + LATCH_A,
      range(0xC0, 0xDA) + ECI + FS + GS + RS + NS + range(0xDB, 0xDF)
          + "\u00AA\u00AC\u00B1\u00B2\u00B3\u00B5\u00B9\u00BA\u00BC\u00BD\u00BE" + range(0x80, 0x89)
          + LATCH_A + ' ' + LOCK + SHIFT_D + SHIFT_E + LATCH_B,
      range(0xE0, 0xFA) + ECI + FS + GS + RS + NS + range(0xFB, 0xFF)
          + "\u00A1\u00A8\u00AB\u00AF\u00B0\u00B4\u00B7\u00B8\u00BB\u00BF" + range(0x8A, 0x94)
          + LATCH_A + ' ' + SHIFT_C + LOCK + SHIFT_E + LATCH_B,
      range(0x00, 0x1A) + ECI + PAD + PAD + (char) 0x1B + NS + range(0x1C, 0x1F)
          + "\u009F\u00A0\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00A9\u00AD\u00AE\u00B6" + range(0x95, 0x9E)
          + LATCH_A + ' ' + SHIFT_C + SHIFT_D + LOCK + LATCH_B
  };

  /** A message opening "[)>" RS "01" GS and a two-digit year takes the carrier fields after it. */
  private static final String HEADER = "[)>" + RS + "01" + GS;

  private MaxiCodeResultDecoder() {
  }

  static DecoderResult decode(byte[] datawords, int mode) throws FormatException {
    String text;
    if (mode == 2 || mode == 3) {
      String postcode;
      if (mode == 2) {
        // A number of up to 30 bits, then its count of digits.
        postcode = zeroPadded(primaryBits(datawords, 4, 30), primaryBits(datawords, 34, 6));
      } else {
        // Six code set A characters, the first one highest in the block.
        StringBuilder letters = new StringBuilder(6);
        for (int i = 5; i >= 0; i--) {
          letters.append(CODE_SETS[0].charAt(primaryBits(datawords, 4 + 6 * i, 6)));
        }
        postcode = letters.toString();
      }
      String carrier = postcode + GS + zeroPadded(primaryBits(datawords, 40, 10), 3)
          + GS + zeroPadded(primaryBits(datawords, 50, 10), 3) + GS;
      String message = message(datawords, 10, 84);
      text = message.startsWith(HEADER)
          ? message.substring(0, HEADER.length() + 2) + carrier + message.substring(HEADER.length() + 2)
          : carrier + message;
    } else {
      text = message(datawords, 1, mode == 4 ? 93 : 77);
    }
    return new DecoderResult(datawords, text, null, String.valueOf(mode));
  }

  /**
   * Reads a field of the primary block, which holds its 60 bits as one number: codeword 0 at the
   * low end, the mode in its lowest 4 bits.
   */
  private static int primaryBits(byte[] datawords, int offset, int length) {
    int value = 0;
    for (int i = 0; i < length; i++) {
      int n = offset + i;
      value |= ((datawords[n / 6] >> (n % 6)) & 1) << i;
    }
    return value;
  }

  private static String message(byte[] datawords, int start, int count) throws FormatException {
    StringBuilder text = new StringBuilder(count);
    int latched = 0;
    int set = 0;
    // Characters still to read from a shifted set before going back to the latched one.
    int shifted = 0;
    int end = start + count;
    for (int i = start; i < end; i++) {
      char c = CODE_SETS[set].charAt(datawords[i]);
      switch (c) {
        case SHIFT_A:
        case SHIFT_B:
        case SHIFT_C:
        case SHIFT_D:
        case SHIFT_E:
          set = c - SHIFT_A;
          shifted = 1;
          continue;
        case TWO_SHIFT_A:
        case THREE_SHIFT_A:
          set = 0;
          shifted = c == TWO_SHIFT_A ? 2 : 3;
          continue;
        case LATCH_A:
        case LATCH_B:
          set = latched = c - LATCH_A;
          shifted = 0;
          continue;
        case LOCK:
          latched = set;
          shifted = 0;
          continue;
        case NS:
          // The next five codewords are one 30-bit number, written as nine digits.
          if (i + 5 >= end) {
            throw FormatException.getFormatInstance();
          }
          int number = 0;
          for (int k = 1; k <= 5; k++) {
            number = (number << 6) | datawords[i + k];
          }
          text.append(zeroPadded(number, 9));
          i += 5;
          break;
        case ECI:
          // Other character sets are not read.
          throw FormatException.getFormatInstance();
        case PAD:
          break;
        default:
          text.append(c);
          break;
      }
      if (shifted > 0 && --shifted == 0) {
        set = latched;
      }
    }
    return text.toString();
  }

  private static String zeroPadded(int value, int digits) {
    StringBuilder s = new StringBuilder(Integer.toString(value));
    while (s.length() < digits) {
      s.insert(0, '0');
    }
    return s.toString();
  }

  private static String range(int first, int last) {
    StringBuilder s = new StringBuilder();
    for (int c = first; c <= last; c++) {
      s.append((char) c);
    }
    return s.toString();
  }

}
