/*
 * Holds a width-by-height byte grid stored row-major as bits[y][x], while every accessor takes (x,
 * y) in that order. getBytes hands out the backing array itself, so writes through it change the
 * grid. toString prints cells holding 0 or 1 as digits and every other value as blanks.
 */
package unnamed;

/**
 * Represents a 2D matrix of bytes.
 *
 */
public final class ByteGrid {
	private final int width,height;
	private final byte[][] bits;

	public ByteGrid(int width, int height) {
		bits = new byte[height][width];
		this.width = width;
		this.height = height;
	}

	public void fill(byte set) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				bits[y][x] = set;
			}
		}
	}

	public byte get(int x, int y) {
		return bits[y][x];
	}

	public byte[][] getBytes() {
		return bits;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void set(int x, int y, byte bit) {
		bits[y][x] = bit;
	}

	public void setInt(int x, int y, int bit) {
		// The cast keeps only the low eight bits, so setInt with 257 stores 1.
		bits[y][x] = (byte) bit;
	}

	public void setBoolean(int x, int y, boolean bit) {
		bits[y][x] = (byte) (bit ? 1 : 0);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(2 * width * height + 2);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				byte d = bits[y][x];
				switch (d) {
				case 0:
					result.append(" 0");
					break;
				case 1:
					result.append(" 1");
					break;
				default:
					result.append("  ");
					break;
				}
			}
			result.append('\n');
		}
		return result.toString();
	}
}
