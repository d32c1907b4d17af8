/*
 * Column data types, each pairing a numeric code with a byte size; TEXT reports size 0, BYTE and
 * BOOLEAN one byte.
 */
package com.peltafen.sql.sync;

public enum DataType {
    TEXT(0, 0),
    BYTE(1, 1),
    SHORT(2, 2),
    INTEGER(3,4),
    FLOAT(4,4),
    LONG(5,8),
    BOOLEAN(6,1);

    private int code;
    private int size;

    DataType(int code, int size) {
        this.code = code;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public int getCode() {
        return code;
    }
}
