/*
 * Mutable holder for an encoded QR symbol: its BitMatrix, mask pattern, total and data byte
 * counts, and a mirrored flag. Each field starts at null, zero or false until its setter runs, and
 * getMatrix returns the stored reference itself.
 */
package unnamed;

public final class QrCode {
  private com.google.zxing.common.BitMatrix matrix;
  private int maskPattern;
  private int numTotalBytes;
  private int numDataBytes;
  private boolean mirrored;

  public int getNumDataBytes() {
    return numDataBytes;
  }

  public int getNumTotalBytes() {
    return numTotalBytes;
  }

  public com.google.zxing.common.BitMatrix getMatrix() {
    return matrix;
  }

  public int getMaskPattern() {
    return maskPattern;
  }

  public boolean isMirrored() {
    return mirrored;
  }

  public void setNumDataBytes(int numDataBytes) {
    this.numDataBytes = numDataBytes;
  }

  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }

  public void setNumTotalBytes(int numTotalBytes) {
    this.numTotalBytes = numTotalBytes;
  }

  public void setMatrix(com.google.zxing.common.BitMatrix matrix) {
    this.matrix = matrix;
  }

  public void setMaskPattern(int maskPattern) {
    this.maskPattern = maskPattern;
  }
}
