/*
 * Packs several values into one byte array in argument order, each written by the serializer found
 * for its class; the read and write overrides do nothing.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class VarargsSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {
		return null;
	}

	@Override
	public <T extends Object> void write(T value, PacketReader writer,
			Annotation... annotations) {
	}

	@SuppressWarnings("unchecked")
	public byte[] serialize(Object... rest) {

		if (rest == null || rest.length == 0) {
			return null;
		}

		// A lone byte[] is returned as it is, and a lone enum is looked up by its own class,
		// unlike in the loop below.
		if (rest.length == 1) {
			Object data = rest[0];
			if (data instanceof byte[]) {
				return (byte[]) data;
			}

			PacketReader packet = PacketReader.newWriter();

			Class<Object> cls = (Class<Object>) data.getClass();
			getSerializer(cls).write(data, packet);

			return packet.finish();
		}

		PacketReader packet = PacketReader.newWriter();

		for (Object data : rest) {
			// A null argument throws NullPointerException at getClass.
			Class<Object> cls = (Class<Object>) data.getClass();

			// Enum constants are written by the serializer found for Enum.class.
			if (cls.isEnum()) {
				getSerializer(Enum.class).write(data, packet);
			} else {
				getSerializer(cls).write(data, packet);
			}
		}

		return packet.finish();
	}

}
