/*
 * Reads and writes a Double through the packet's double methods, with no length prefix and the
 * annotations ignored.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class DoubleSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		return Double.valueOf(packet.readDouble());
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		// A null value throws at unboxing.
		packet.writeDouble(((Double) value).doubleValue());
	}
}
