/*
 * Static helpers that read and write primitives and strings at an offset in a byte array, least
 * significant byte first, plus a range copy, an additive checksum and a debug formatter. Apart
 * from copyOfRange, bounds are left to the array access, System.arraycopy or ByteBuffer, which
 * throw when the offset is too close to the end.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

	public static byte[] copyOfRange(byte[] value, int offset, int length) {
		// Rejects a length that runs past the array end, e.g. length 5 from offset 8 of a 10-byte
		// array; a negative offset or length is left to System.arraycopy.
		if (length > (value.length - offset)) {
			throw new IndexOutOfBoundsException();
		}

		byte[] result = new byte[length];

		System.arraycopy(value, offset, result, 0, length);
		return result;
	}

	public static byte checksum(final byte[] inArray) {
		int sum = 0;

		if (inArray != null) {
			// Sums every byte except the last as signed values and keeps the low 8 bits, e.g. {1,
			// 2, 3} gives 3; a null array yields 0.
			for (int i = 0; i < inArray.length - 1; i++) {
				sum += inArray[i];
			}
		}

		return (byte) (sum & 0xFF & 0xFF);
	}

	public static double readDouble(byte[] bytes, int offset) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getDouble();
	}

	public static float readFloat(byte[] bytes, int offset) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getFloat();
	}

	public static int readInt(byte[] value, int offset) {
		int total = 0;
		int bits = 3;

		// The byte at offset+i is shifted left by 8*i, so {0x01, 0x02, 0x00, 0x00} reads as 0x0201
		// = 513.
		for (int i = bits; i > -1; i--) {
			total += ((value[offset + i] & 0xFF) << (8 * i));
		}

		return total;
	}

	public static long readLong(byte[] value, int offset) {
		int longbits = 8;
		int intbits = 4;
		int i = longbits - 1;
		long lowerword = 0;
		long higherword = 0;

		// higher word in value
		for (i = longbits - 1; i > intbits - 1; i--) {
			higherword += ((value[offset + i] & 0xFF) << (8 * (i - intbits)));
		}

		// lower word in value
		for (i = intbits - 1; i > -1; i--) {
			lowerword += ((long) (value[offset + i] & 0xFF) << (8 * i));
		}

		// The upper word is built from bytes offset+4..offset+7 and shifted up 32 bits, then added
		// to the lower word built from offset..offset+3.
		return (higherword << (8 * intbits)) + lowerword;
	}

	public static short readShort(byte[] value, int offset) {
		int total = 0;

		// Masking with 0xFF00 and 0xFF drops the sign extension of both bytes before they are
		// combined; the cast keeps the low 16 bits.
		int mid = (value[offset + 1] << 8 & 0xFF00);
		total = (mid | (value[offset] & 0xFF));

		return (short) total;
	}

	public static String readString(byte[] value, int offset, int length) {
		byte[] rec = new byte[length];
		System.arraycopy(value, offset, rec, 0, length);
		// Decodes with the platform default charset, the same charset writeString encodes with.
		String tmp = new String(rec);
		return tmp;
	}

	public static String toArrayString(byte[] input) {
		String result = "";
		result += "{" + (input[0] & 0xFF);

		for (int i = 1; i < input.length - 1; i++) {
			result += ", " + (input[i] & 0xFF);
		}

		result += ", " + (input[input.length - 1] & 0xFF) + " };";
		return result;
	}

	public static void copyInto(byte[] source, byte[] target, int offset) {
		// Copies all of the second array into the first, starting at offset in the first.
		System.arraycopy(target, 0, source, offset, target.length);
	}

	public static void writeDouble(byte[] origin, int offset, double value) {
		byte[] bytes = new byte[8];
		ByteBuffer buffer = ByteBuffer.wrap(bytes);

		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The view buffer takes the little-endian order set just above, so the 8 bytes match what
		// readDouble reads back.
		buffer.asDoubleBuffer().put(value);

		System.arraycopy(bytes, 0, origin, offset, 8);
	}

	public static void writeFloat(byte[] origin, int offset, float value) {
		byte[] bytes = new byte[4];
		ByteBuffer buffer = ByteBuffer.wrap(bytes);

		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.asFloatBuffer().put(value);

		System.arraycopy(bytes, 0, origin, offset, 4);
	}

	public static void writeInt(byte[] value, int input, int offset) {
		for (int i = 3; i >= 0; i--) {
			value[offset + i] = (byte) ((input >> (8 * i)) & 0xFF);
		}
	}

	public static void writeLong(byte[] value, long input, int offset) {
		for (int i = 7; i >= 0; --i) {
			value[offset + i] = (byte) ((input >> (8 * i)) & 0xFF);
		}
	}

	public static void writeShort(byte[] value, short input, int offset) {
		value[offset] = (byte) (input & 0xFF);
		value[offset + 1] = (byte) ((input & 0xFF00) >> 8);
	}

	public static void writeString(byte[] value, String input, int offset) {
		System.arraycopy(input.getBytes(), 0, value, offset, input.getBytes().length);
	}
}
