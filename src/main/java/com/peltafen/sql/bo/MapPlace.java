/*
 * A place shown on a Google map, with its location, contact details and distance, plus the Marker
 * drawn for it. removeMarker takes that marker off the map, and DistanceComparator sorts places
 * nearest first by the distance field. The name comes from BaseItem.
 */
package com.peltafen.sql.bo;

import com.peltafen.model.BaseItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Comparator;

public class MapPlace extends BaseItem {

	public int type;
	public LatLng location;
	public double distance;
	public String address;
	public String description;
	public String phone;
	public String name2;
	public int placeId;
	public Marker marker;

	/**
	 * Removes the marker from the map but keeps the field pointing at it.
	 */
	public void removeMarker() {
		if(this.marker != null) {
			this.marker.remove();
		}
	}

	public static class DistanceComparator implements Comparator<MapPlace> {

		@Override
		public int compare(MapPlace lhs, MapPlace rhs) {
			// Compares explicitly rather than subtracting doubles; 120.5 against 80.0 gives 1, so
			// the nearer place sorts first.
			if(lhs.distance > rhs.distance) {
				return 1;
			} else if(lhs.distance < rhs.distance) {
				return -1;
			}
			return 0;
		}
	}
}
