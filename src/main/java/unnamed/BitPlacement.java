/*
 * Abstract node in a parent-linked chain of bit placements. ROOT is one shared starting node, and
 * chainFirst or chainSecond add one of two concrete node kinds, passing this node to the new
 * node's constructor. Subclasses implement placeBits.
 */
package unnamed;

abstract class BitPlacement {
    static final BitPlacement ROOT = new BitMatrixPointSetter(null, 0, 0);
    private final BitPlacement parent;

    BitPlacement(BitPlacement parent) {
        this.parent = parent;
    }

    final BitPlacement chainFirst(int initSeqNum, int minCount) {
        return new BitMatrixPointSetter(this, initSeqNum, minCount);
    }

    final BitPlacement chainSecond(int csLen, int decidedCount) {
        return new ByteModeSegment(this, csLen, decidedCount);
    }

    final BitPlacement getParent() {
        return parent;
    }

    abstract void placeBits(com.google.zxing.common.BitArray bitMatrix, byte[] codeWords);
}
