/*
 * One table section from parseDatabase: its name, column types, row count and raw row bytes.
 */
package com.peltafen.sql.sync;

import androidx.collection.ArrayMap;

public class TableInfo {
    public TableName table;
    public ArrayMap<String, Integer> columnTypes = new ArrayMap<>();
    public int rowCount;
    public int dataLength;
    public byte[] data;
}
