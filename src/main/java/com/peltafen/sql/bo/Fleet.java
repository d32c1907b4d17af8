/*
 * A bus line record. ColumnMapping indexes 0 to 13 tie fields to column positions, while keyword,
 * direction, sortIndex and timeRange carry no mapping and are filled in code. The initializer
 * makes direction GO and timeRange a two-slot array. compareTo orders lines by code through
 * AppUtils.compareVietnamese, and getDisplayName uses direction to choose which end of the line's
 * name to show.
 */
package com.peltafen.sql.bo;

import unnamed.AppUtils;
import unnamed.ColumnMapping;
import unnamed.SqlBuilder;

public class Fleet implements Comparable<Fleet> {

    @ColumnMapping(index = 0)
	public int fleetId;

	@ColumnMapping(index = 1)
	public Enterprise enterprise;

	@ColumnMapping(index = 2)
	public String code;

	@ColumnMapping(index = 3)
	public String name;

	@ColumnMapping(index = 4)
	public String operationsTime;

	@ColumnMapping(index = 5)
	public String frequency;

	@ColumnMapping(index = 6)
	public String fare;

	@ColumnMapping(index = 7)
	public String cost;

	@ColumnMapping(index = 8)
	public int capacity;

	@ColumnMapping(index = 9)
	public String trajectoryGo;

	@ColumnMapping(index = 10)
	public int stationCount;

	@ColumnMapping(index = 11)
	public String trajectoryReturn;

	@ColumnMapping(index = 12)
	public String vehicleType;

	@ColumnMapping(index = 13)
	public String note;

	public String keyword;

	/**
	 * Chooses which end getDisplayName returns; starts as GO.
	 */
	public FleetPolyline.DirectionType direction;

	public int sortIndex;

	/**
	 * Two slots, both 0 until assigned.
	 */
	public int[] timeRange;

	{
		this.direction = FleetPolyline.DirectionType.GO;
		this.timeRange = new int[2];
	}

	@Override
	public int compareTo(Fleet another) {
		return AppUtils.compareVietnamese(this.code, another.code);
	}

	// Picks the start or end part of the "code: start - end" name by direction and strips surrounding spaces
	public String getDisplayName() {
		// For "09: A - B" the split gives ["09", " A - B"], and the part after the colon is used;
		// without a colon the whole name is used.
		String[] values = this.name.split(":");
		String name = values.length > 1 ? values[1] : values[0];
		// The name must contain a '-' after at least one character, or the substring below throws.
		// For " A - B" the dash is at 3, giving start " A" (the character just before the dash is
		// dropped) and end " B".
		int separatorIndex = name.indexOf("-");
		String startName = name.substring(0, separatorIndex - 1);
		String endName = name.substring(separatorIndex + 1, name.length());

		// GO picks the start name; any other direction, null included, picks the end name.
		if(this.direction == FleetPolyline.DirectionType.GO && values.length > 0) {
			name = startName;
		} else if(values.length > 0) {
			name = endName;
		} else {
			name = "";
		}

		// Drops leading spaces but always keeps at least one character, so a lone " " is returned
		// as is.
		int len0 = 0;
		while(name.length() > len0 && name.length() > 1 && name.charAt(len0) == ' ') {
			name = name.substring(1);
		}

		// Drops trailing spaces from the end, again leaving at least one character.
		len0 = name.length() - 1;
		while(len0 > 0 && name.length() > 1 && name.charAt(len0) == ' ') {
			name = name.substring(0, len0);
			len0 = len0 - 1;
		}

		return name;
	}

	@Override
	public String toString() {
		// Reads enterprise.enterpriseId, so enterprise must be set before calling; fare, capacity,
		// stationCount and vehicleType are not included.
		return SqlBuilder.start("fleetId = ").append(this.fleetId).append(";")
                .append("enterpriseId = ").append(this.enterprise.enterpriseId).append(";")
                .append("code = ").append(this.code).append(";")
                .append("name = ").append(this.name).append(";")
                .append("operationsTime = ").append(this.operationsTime).append(";")
                .append("frequency = ").append(this.frequency).append(";")
                .append("cost = ").append(this.cost).append(";")
                .append("trajectoryGo = ").append(this.trajectoryGo).append(";")
                .append("note = ").append(this.note).append(";")
                .append("trajectoryReturn = ").append(this.trajectoryReturn).toString();
	}
}
