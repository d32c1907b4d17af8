/*
 * A point of interest with category, point type, title, address, description, location,
 * visibility, favorite flag and timestamp. The initializer makes the three text fields empty
 * rather than null, visible true, and favorite false, while location and pointType stay null.
 * compareTo orders places by title, not by the inherited name, through AppUtils.compareVietnamese.
 */
package com.peltafen.sql.bo;

import com.peltafen.model.BaseItem;
import com.google.android.gms.maps.model.LatLng;

import unnamed.AppUtils;

public class Place extends BaseItem implements Comparable<Place> {

	public int                category;
	public boolean            favorite;
	public PointInfo          pointType;
	public int                priority;
	public String             title;
	public String             address;
	public String             description;
	public LatLng             location;
	public boolean            visible;
	public long               timestamp;

	{
		this.category = 0;
		this.priority = 0;
		this.title        = "";
		this.address      = "";
		this.description  = "";
		this.visible   = true;
		this.favorite = false;
	}

	@Override
	public int compareTo(Place obj) {
		return AppUtils.compareVietnamese(this.title, obj.title);
	}
}
