/*
 * Encodes a LatLng as two floats, latitude then longitude, and reads them back in that order.
 */
package com.peltafen.libs.serializer;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class LatLngSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		final float lat = packet.readFloat();
		final float lng = packet.readFloat();
		LatLng data = new LatLng(lat, lng);
		return data;
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		LatLng varlatlng;
		// Null, or a value of another type, writes 0, 0 so that both floats are always present.
		if (value == null || !(value instanceof LatLng)) {
			varlatlng = new LatLng(0, 0);
		} else {
			varlatlng = (LatLng) value;
		}

		// The double coordinates are narrowed to float, so the values read back can differ
		// slightly from those written.
		packet.writeFloat((float) varlatlng.latitude);
		packet.writeFloat((float) varlatlng.longitude);
	}
}
