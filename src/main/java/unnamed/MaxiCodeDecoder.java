package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * Decodes MaxiCode codewords in two blocks. The primary block is checked first, because the mode
 * in its first codeword decides how the secondary block is laid out.
 */
public final class MaxiCodeDecoder {

  private static final int PARITY_ANY  = 0;
  private static final int PARITY_ODD  = 1;
  private static final int PARITY_EVEN = 2;

  private final com.google.zxing.common.reedsolomon.ReedSolomonDecoder rsDecoder;

  public MaxiCodeDecoder() {
    rsDecoder = new com.google.zxing.common.reedsolomon.ReedSolomonDecoder(com.google.zxing.common.reedsolomon.GenericGF.MAXICODE_FIELD_64);
  }

  /**
   * <p>Decodes a MaxiCode from a {@link com.google.zxing.common.BitMatrix} object without hints.</p>
   *
   * @param bits extracted bits of MaxiCode to decode
   * @return {@link com.google.zxing.common.DecoderResult} representing decoded MaxiCode data
   * @throws ChecksumException if error correction fails
   */
  public com.google.zxing.common.DecoderResult decode(com.google.zxing.common.BitMatrix bits) throws ChecksumException, FormatException {
    return decode(bits, null);
  }

  // Note: "hints" is not even used
  public com.google.zxing.common.DecoderResult decode(com.google.zxing.common.BitMatrix bits, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException {
    byte[] codewords = new MaxiCodeBitMatrixParser(bits).readCodewords();

    // Primary block: codewords 0..19, with 10 data and 10 error-correction words taken together.
    // The mode is read from this block, so it must be corrected first.
    correctErrors(codewords, 0, 10, 10, PARITY_ANY );

    int mode = codewords[0] & 0x0F;
    byte[] datawords;
    switch (mode) {
      case 2:
      case 3:
      case 4:
        // Secondary block from offset 20 is corrected as two interleaved halves. For 84+40 words,
        // each half has 62 words, 20 of them error correction.
        correctErrors(codewords, 20, 84, 40, PARITY_ODD );
        correctErrors(codewords, 20, 84, 40, PARITY_EVEN);
        datawords = new byte[94];
        break;
      case 5:
        correctErrors(codewords, 20, 68, 56, PARITY_ODD );
        correctErrors(codewords, 20, 68, 56, PARITY_EVEN);
        datawords = new byte[78];
        break;
      default:
        throw FormatException.getFormatInstance();
    }

    System.arraycopy(codewords, 0,  datawords, 0, 10);
    // Skips primary error-correction words 10..19. Mode 2-4 gives 10 + 84 = 94 datawords; mode 5
    // gives 10 + 68 = 78.
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

    return MaxiCodeResultDecoder.decode(datawords, mode);
  }

  private void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode)
      throws ChecksumException  {
    int codewords = dataCodewords + ecCodewords;
    // An odd or even half uses every second word, so the array and error-correction count are
    // halved.
    int divisor = mode == PARITY_ANY ? 1 : 2;

    // First read into an array of ints
    int[] codewordsInts = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      // PARITY_ODD keeps offsets where i % 2 == 0; PARITY_EVEN keeps i % 2 == 1.
      if (mode == PARITY_ANY || i % 2 == mode - 1) {
        codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }
    try {
      rsDecoder.decode(codewordsInts, ecCodewords / divisor);
    } catch (ReedSolomonException ignored) {
      // Any ReedSolomonException is reported to callers as a ChecksumException.
      throw ChecksumException.getChecksumInstance();
    }
    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codewords
    for (int i = 0; i < dataCodewords; i++) {
      if (mode == PARITY_ANY || i % 2 == mode - 1) {
        codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
      }
    }
  }

}
