/*
 * Writes a BusDateTime as exactly six raw bytes taken from its data, and rebuilds one from the
 * next six bytes on read.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.BusDateTime;
import unnamed.PacketReader;

/**
 * BusDateTime - 6 bytes
 */
public class SixByteSerializer extends TypeSerializer {

	private static final int SIX_BYTES = 6;

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		byte[] data = packet.readBytes(SIX_BYTES);

		BusDateTime datetime = new BusDateTime(data);
		return datetime;
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		byte[] data;

		// Null or another type writes six zero bytes, keeping the fixed width so that later fields
		// stay aligned.
		if (value == null || !(value instanceof BusDateTime)) {
			data = new byte[SIX_BYTES];
		} else {
			data = ((BusDateTime) value).getData();
		}

		packet.writeBytes(data);
	}
}
