/*
 * Reads and writes an Integer through the packet's int methods, with no length prefix and the
 * annotations ignored.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class IntegerSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		return Integer.valueOf(packet.readInt());
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		// A null value throws at unboxing.
		packet.writeInt(((Integer) value).intValue());
	}
}
