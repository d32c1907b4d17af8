/*
 * Stores a Date as a long count of whole seconds rather than milliseconds.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;
import java.util.Date;

import unnamed.PacketReader;

public class DateSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		final long time = packet.readLong() * 1000L;
		Date data = new Date(time);
		return data;
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		// A null date writes 0, which reads back as the epoch and not as null.
		if (value == null) {
			packet.writeLong(0);
			return;
		}

		Date data = (Date) value;
		// Integer division drops the milliseconds: 1500 ms is written as 1 and reads back as 1000
		// ms.
		final long time = data.getTime() / 1000L;
		packet.writeLong(time);
	}
}
