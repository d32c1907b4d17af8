/*
 * A BitPlacement step that appends the low row bits of col to a zxing BitArray and ignores the
 * bits array.
 */
package unnamed;

final class BitMatrixPointSetter extends BitPlacement {
    private final short col;
    private final short row;

    BitMatrixPointSetter(BitPlacement tail, int col, int row) {
        super(tail);
        // Both values are narrowed to short, so each must fit in 16 bits.
        this.col = (short) col;
        this.row = (short) row;
    }

    @Override
    void placeBits(com.google.zxing.common.BitArray bitMatrix, byte[] bits) {
        bitMatrix.appendBits(this.col, this.row);
    }

    @Override
    public String toString() {
        // Prints col as binary padded to row digits: setting bit row and then dropping the leading
        // digit keeps the zeros, so col 5 with row 4 gives <0101>.
        return "<" + Integer.toBinaryString(((1 << this.row) - 1 & this.col) | (1 << this.row) | 1 << this.row).substring(1) + ">";
    }
}
