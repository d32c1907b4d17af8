/*
 * Pairs an int index (column 0) with a string value (column 1); the constructor sets both, storing
 * null as given.
 */
package com.peltafen.sql.bo;

import unnamed.ColumnMapping;

public class IndexedValue {

	@ColumnMapping(index = 0)
	public int index;
	@ColumnMapping(index = 1)
	public String value = "";

	public IndexedValue(int index, String value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return this.index;
	}

	public String getValue() {
		return this.value;
	}
}
