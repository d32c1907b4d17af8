package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;

import unnamed.ColumnMapping;
import unnamed.PacketReader;

/**
 * byte[] array;
 * Without a column mapping, or when the column is the last index, the array
 * takes the rest of the packet. Otherwise it is written with a length prefix.
 */
public class ByteArraySerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {
		ColumnMapping column = getColumnMapping(annotations);
		if (column == null || column.isLastIndex()) {
			return packet.readRemaining();
		}

		int length = readLength(packet, annotations);
		return packet.readBytes(length);
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		ColumnMapping column = getColumnMapping(annotations);
		if (column == null || column.isLastIndex()) {
			// Here a null writes nothing, so it reads back as whatever bytes remain.
			if (value != null) {
				byte[] data = (byte[]) value;
				packet.writeBytes(data);
			}

			return;
		}

		// Null is written as length 0, the same as an empty array.
		if (value == null) {
			writeLength(0, packet, annotations);
		} else {
			byte[] data = (byte[]) value;
			writeLength(data.length, packet, annotations);
			packet.writeBytes(data);
		}
	}
}
