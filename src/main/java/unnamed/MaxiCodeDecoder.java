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
    // ZXing keeps its codeword reader and data parser package-private, and their tables are not
    // copied here: its public Decoder reads, corrects and parses the codewords instead.
    return new com.google.zxing.maxicode.decoder.Decoder().decode(bits, hints);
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
