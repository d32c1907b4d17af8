/*
 * Reads and writes a Float through the packet's float methods, with no length prefix and the
 * annotations ignored.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class FloatSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		return Float.valueOf(packet.readFloat());
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		// A null value throws at unboxing.
		packet.writeFloat(((Float) value).floatValue());
	}
}
