/*
 * Immutable step in a search for the shortest bit encoding of a byte text. Each state holds a
 * linked chain of placed commands, the current mode, the length of an open binary-shift run and
 * the total bit count. New states come from latchTo, shiftTo or advance, isBetterThan prunes
 * candidates, and toBitArray turns the winning chain into bits.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

final class EncodingState {

	static final EncodingState INITIAL_STATE = new EncodingState(BitPlacement.ROOT, 0, 0, 0);
	private final BitPlacement commands;
	private final int mode;
	private final int binaryShiftCount;
	private final int bitCount;

	private EncodingState(BitPlacement commands, int mode, int binaryCount, int bitCount) {
		this.commands = commands;
		this.mode = mode;
		this.binaryShiftCount = binaryCount;
		this.bitCount = bitCount;
	}

	EncodingState advance(int pos) {
		BitPlacement newCommands = this.commands;
		int newBitCount = this.bitCount;
		int newMode = this.mode;
		if (newMode == 4 || newMode == 2)
		{
			// Latch from modes 4 and 2 to mode 0 first
			int latch = EncodingTables.LATCH_TABLE[newMode][0];
			// Each LATCH_TABLE entry packs the bit width in its upper 16 bits and the code in its
			// lower 16.
			newBitCount += latch >> 16;
			newCommands = newCommands.chainFirst(latch & 0xFFFF, latch >> 16);
			newMode = 0;
		}
		// Now add the bit cost of the binary shift byte
		if (binaryShiftCount != 0 && binaryShiftCount != 31) {
			// Opening a run (count 0) or reaching count 31 costs 18 bits, count 62 costs 9, any
			// other byte 8; e.g. three advances from INITIAL_STATE total 18 + 8 + 8 = 34.
			newBitCount += binaryShiftCount == 62
					? 9
					: 8;
		}
		else
			newBitCount += 18;
		// Build next state from the current one
		EncodingState next = new EncodingState(newCommands, newMode, binaryShiftCount + 1, newBitCount);
		// At 2078 bytes the run is closed after this byte, so the next advance opens a fresh run
		// at the 18-bit cost.
		return (next.binaryShiftCount == 2078)
				? next.endBinaryShift(pos + 1)
				: next;
	}

	EncodingState endBinaryShift(int pos) {
		if (binaryShiftCount == 0)
			return this;
		// Records the run as a start index and a length; e.g. a 3-byte run closed at pos 6 starts
		// at 3.
		BitPlacement newCommands = commands.chainSecond(pos - binaryShiftCount, binaryShiftCount);
		return new EncodingState(newCommands, mode, 0, bitCount);
	}

	int getBinaryShiftCount() {
		return binaryShiftCount;
	}

	int getBitCount() {
		return bitCount;
	}

	int getMode() {
		return mode;
	}

	BitPlacement getCommands() {
		return commands;
	}

	/**
	 * Returns true if "this" state is better (or equal) to be in than "that" state under all possible circumstances.
	 */
	boolean isBetterThan(EncodingState that) {
		int newModeBitCount = this.bitCount + (EncodingTables.LATCH_TABLE[this.mode][that.mode] >> 16);
		if (that.binaryShiftCount > 0) {
			// An open run in that state costs this state 10 more bits when this state has no run
			// or a longer one.
			if (this.binaryShiftCount == 0 || this.binaryShiftCount > that.binaryShiftCount)
				newModeBitCount += 10;
		}
		return newModeBitCount <= that.bitCount;
	}

	EncodingState latchTo(final int mode, int value) {
		int newModeBitCount = this.bitCount;
		// Append the new mode
		BitPlacement newCommands = this.commands;
		int oldMode = this.mode;
		if (mode != oldMode) {
			int latch = EncodingTables.LATCH_TABLE[oldMode][mode];
			newModeBitCount += latch >> 16;
			newCommands = newCommands.chainFirst(latch & 0xFFFF, latch >> 16);
		}
		// Append the value
		int size = mode == 2
				? 4
				: 5;
		newModeBitCount += size;
		newCommands = newCommands.chainFirst(value, size);
		// The new state has a run count of zero, so this call does not record a run still open
		// here.
		return new EncodingState(newCommands, mode, 0, newModeBitCount);
	}

	EncodingState shiftTo(int mode, int value) {
		int newModeBitCount = this.bitCount;
		// Append the shift code
		int latch = this.mode == 2
				? 4
				: 5;
		// The width of the shift code follows the current mode; the shifted value is always 5 bits
		// and the mode stays the same.
		BitPlacement newCommands = this.commands.chainFirst(EncodingTables.SHIFT_TABLE[this.mode][mode], latch);
		// Append the value
		newCommands = newCommands.chainFirst(value, 5);
		return new EncodingState(newCommands, this.mode, 0, newModeBitCount + latch
				+ 5);
	}

	com.google.zxing.common.BitArray toBitArray(byte[] text) {
		List<BitPlacement> symbols = new LinkedList<>();
		// Closes any open run at the text end, then walks parent links from newest to root,
		// inserting each at the front so bits are placed oldest first.
		for (BitPlacement current = endBinaryShift(text.length).commands; current != null; current = current
				.getParent())
			symbols.add(0, current);
		com.google.zxing.common.BitArray bitArray = new com.google.zxing.common.BitArray();
		for (BitPlacement symbol : symbols)
			symbol.placeBits(bitArray, text);
		return bitArray;
	}

	@Override
	public String toString() {
		return String.format("%s bits=%d bytes=%d", EncodingTables.MODE_NAMES[mode], bitCount, binaryShiftCount);
	}
}
