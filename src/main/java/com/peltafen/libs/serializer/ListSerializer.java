/*
 * Encodes a list as a count from writeLength followed by its elements, all written by one element
 * serializer, and decodes the data into an ArrayList. The field's annotations reach only the
 * count, and the elements are read and written with none. deserializeList and serializeList wrap
 * read and write for whole byte arrays.
 */
package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.PacketReader;

public class ListSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls,
			PacketReader packet, Annotation... annotations) {
		final int size = readLength(packet, annotations);
		List<Object> array = new ArrayList<Object>();

		// Here cls is the element class, not List, so one serializer is looked up once and reused
		// for every element.
		TypeSerializer serializer = getSerializer(cls);

		for (int i = 0; i < size; i++) {
			Object data = serializer.read(cls, packet);
			array.add(data);
		}

		return array;
	}

	@Override
	public Object readField(Field field, PacketReader packet, Object object) {

		try {
			// An absent or exhausted packet is logged and yields null instead of a list.
			if (packet == null || packet.isEmpty()) {
				AppLog.logError("ListSerializer not deserialize with field: "
						+ field.getName() + "; Class: "
						+ object.getClass().getName());
				return null;
			}

			Method method = findSetterMethod(field, object);

			// When a setter is found for the field, it takes over, and its return value is
			// returned in place of a parsed list.
			if (method != null) {
				return method.invoke(object, packet);
			}

			ParameterizedType listType = (ParameterizedType) field
					.getGenericType();
			// A raw List field, or a type argument that is not a class, such as List<List<X>>,
			// makes a cast throw, and the catch turns that into null.
			Class<?> listSubType = (Class<?>) listType.getActualTypeArguments()[0];
			if (listSubType == null) {
				throw new IllegalArgumentException(
						"Không lấy được đối tượng generic");
			}

			return read(listSubType, packet, field.getAnnotations());

		} catch (Exception e) {
			AppLog.logErrorWithException("", e);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations) {

		final List<Object> array;
		final int size;
		// A null list is written like an empty one: count 0 and no elements.
		if (value == null) {
			array = null;
			size = 0;
		} else {
			array = (List<Object>) value;
			size = array.size();
		}

		writeLength(size, packet, annotations);

		if (size == 0) {
			return;
		}

		PacketReader writer = PacketReader.newWriter();
		TypeSerializer serializer = null;
		for (int i = 0; i < size; i++) {
			Object data = array.get(i);
			// The serializer comes from the runtime class of the first non-null element and is
			// reused for the rest, so a list that starts with null throws below.
			if (serializer == null && data != null) {
				serializer = getSerializer(data.getClass());
			}

			if (serializer == null) {
				throw new IllegalArgumentException(
						"Loại TypeSerializer không có trong map: ");
			}

			serializer.write(data, writer);
		}

		packet.writeBytes(writer.toByteArray());
	}

	// ****** Public API Deserialize************************************

	/**
	 * Đọc danh sách từ mảng byte
	 * 
	 * @param type
	 * @param wrappedBytes
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends Object> List<T> deserializeList(Class<T> type,
			byte[] wrappedBytes) {

		// Null or empty input returns null, not an empty list.
		if (wrappedBytes == null || wrappedBytes.length == 0) {
			return null;
		}

		PacketReader packet = PacketReader.forBytes(wrappedBytes);

		return (List<T>) read(type, packet);
	}

	// ****** Public API Serialize************************************

	/**
	 * Chuyển đổi danh sách thành mảng byte
	 * 
	 * @param data
	 * @return
	 */
	public <T extends Object> byte[] serializeList(List<T> data) {

		PacketReader packet = PacketReader.newWriter();
		write(data, packet);

		return packet.finish();
	}
}
