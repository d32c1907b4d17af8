package com.peltafen.libs.serializer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import unnamed.AppLog;
import unnamed.ColumnMapping;
import unnamed.PacketReader;

/**
 * A POJO as its @ColumnMapping fields in index order, each through the serializer of its
 * declared type.
 */
public class ObjectSerializer extends TypeSerializer {

	/** A new instance of cls filled from the packet; null (logged) when that fails. */
	@Override
	public Object read(Class<?> cls, PacketReader packet, Annotation... annotations) {
		TypeSerializer own = getSerializer(cls);
		if (!(own instanceof ObjectSerializer)) {
			// a type with a serializer of its own, e.g. byte[]: the raw answer of a controller
			return own.read(cls, packet, annotations);
		}
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			return deserializeInto(constructor.newInstance(), packet);
		} catch (Exception e) {
			AppLog.logErrorWithException("ObjectSerializer can not read " + cls.getName(), e);
			return null;
		}
	}

	/** Fills the fields of instance in index order; fields past the end of the packet stay as they are. */
	public Object deserializeInto(Object instance, PacketReader packet) {
		try {
			for (Field field : getSerializableFields(instance.getClass())) {
				Serializers.putValueToField(field, instance, packet,
						field.getAnnotation(ColumnMapping.class));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return instance;
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet, Annotation... annotations) {
		try {
			for (Field field : getSerializableFields(value.getClass())) {
				getSerializer(field.getType()).write(field.get(value), packet, field.getAnnotations());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T> byte[] serialize(T data) {
		PacketReader packet = PacketReader.newWriter();
		write(data, packet);
		return packet.finish();
	}
}
