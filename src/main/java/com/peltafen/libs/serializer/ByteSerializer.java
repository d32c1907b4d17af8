/*
 * Reads and writes a Byte as one raw byte, with no length prefix and the annotations ignored.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class ByteSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		return Byte.valueOf(packet.readByte());
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		// A null value throws at unboxing.
		packet.writeByte(((Byte) value).byteValue());
	}
}
