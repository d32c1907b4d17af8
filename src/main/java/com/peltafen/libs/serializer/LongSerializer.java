/*
 * Reads and writes a Long through the packet's long methods, with no length prefix and the
 * annotations ignored.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class LongSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		return Long.valueOf(packet.readLong());
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		// A null value throws at unboxing.
		packet.writeLong(((Long) value).longValue());
	}
}
