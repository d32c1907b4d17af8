/*
 * Pairs an RSS data character, its value and checksum portion, with a ScanBlock payload and a
 * counter that starts at zero and rises by one on each increment().
 */
package unnamed;

import com.google.zxing.oned.rss.DataCharacter;

final class CountedEntry extends DataCharacter {

    private final ScanBlock resultPoint1;

    private int count;

    CountedEntry(int value, int checksumPortion, ScanBlock resultPoint1) {
        super(value, checksumPortion);
        this.resultPoint1 = resultPoint1;
    }

    int getCount() {
        return count;
    }

    ScanBlock getPayload() {
        return resultPoint1;
    }

    void increment() {
        count++;
    }
}
