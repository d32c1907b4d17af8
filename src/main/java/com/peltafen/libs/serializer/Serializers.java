/*
 * Static entry points that turn objects into bytes and back, with each call building a fresh
 * ObjectSerializer over a PacketReader. The synchronized methods share the class lock, so their
 * calls never overlap, while read and getSerializableFields take no lock.
 */
package com.peltafen.libs.serializer;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.AppLog;
import unnamed.ColumnMapping;
import unnamed.PacketReader;

public class Serializers {

	public static <T> T read(Class<T> clsData, PacketReader packet) {
		ObjectSerializer serializer = new ObjectSerializer();
		T result = (T) serializer.read(clsData, packet);
		return result;
	}
	
	/**
	 * deserializeClass
	 * 
	 * @param cls
	 * @param wrappedBytes
	 * @return
	 */
	public static synchronized <T> T deserialize(Class<T> cls,
			byte[] wrappedBytes) {

		// A null class is logged and returns null before any bytes are read.
		if (cls == null) {
			AppLog.logError("deserializeClass lớp nhận dữ liệu cls = null");
			return null;
		}

		PacketReader packet = PacketReader.forBytes(wrappedBytes);

		ObjectSerializer serializer = new ObjectSerializer();
		T result = (T) serializer.read(cls, packet);

		if (result != null) {
			return result;
		}

		return null;
	}

	/**
	 * deserializeWithInstance Đọc vào lớp cls instance
	 * 
	 * @param instance
	 * @param wrappedBytes
	 * @return
	 */
	public static synchronized <T> T deserializeInto(Object instance,
			byte[] wrappedBytes) {

		PacketReader packet = PacketReader.forBytes(wrappedBytes);

		ObjectSerializer serializer = new ObjectSerializer();
		T result = (T) serializer.deserializeInto(instance, packet);

		return result;
	}

	/**
	 * putValueToField
	 * 
	 * @param field
	 * @param instance
	 * @param packet
	 * @param cursor
	 */
	public static synchronized <T> void putValueToField(Field field,
			T instance, PacketReader packet, ColumnMapping cursor) throws IllegalAccessException {

		// Hết buffer
		if (packet.isEmpty()) {
			// An exhausted packet leaves the field's current value untouched.
			AppLog.logError("putValueToField: hết buffer: " + field.getName());
			return;
		}

		// The serializer is chosen by the field's declared type, not by the runtime type of its
		// value.
		Object data = TypeSerializer.getSerializer(field.getType())
				.readField(field, packet, instance);
		// If readField returns null for a primitive field, Field.set throws
		// IllegalArgumentException.
		field.set(instance, data);
	}

	/**
	 * Chuyển đổi lớp thành mảng byte
	 * 
	 * @param data
	 * @return
	 */
	public static synchronized <T> byte[] serialize(T data) {
		// A null object serializes to null rather than to an empty array.
		if (data == null) {
			return null;
		}

		return new ObjectSerializer().serialize(data);
	}

	public static List<Field> getSerializableFields(Class<?> type) {
		return TypeSerializer.getSerializableFields(type);
	}
}
