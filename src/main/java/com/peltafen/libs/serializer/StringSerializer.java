/*
 * Writes a String as a length prefix followed by its bytes in the getCharset encoding; read takes
 * that many bytes back through readString.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

public class StringSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {

		int length = readLength(packet, annotations);
		return packet.readString(length);
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		// Null and empty strings both write length 0, so they read back alike.
		if (value == null || ((String) value).length() == 0) {
			writeLength(0, packet, annotations);
			return;
		}

		String data = (String) value;
		byte[] buff = data.getBytes(getCharset());
		// The prefix counts encoded bytes, not chars.
		writeLength(buff.length, packet, annotations);
		packet.writeBytes(buff);
	}
}
