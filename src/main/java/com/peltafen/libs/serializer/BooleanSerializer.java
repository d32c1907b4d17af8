/*
 * Stores a Boolean as one byte, writing 1 for true and 0 for false.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class BooleanSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		// Only a positive byte reads as true, so 0 and negative bytes both read as false.
		return Boolean.valueOf(packet.readByte() > 0);
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		packet.writeByte((byte) (((Boolean) value).booleanValue() ? 1 : 0));
	}
}
