/*
 * Maps a Java type to the TypeSerializer that reads it from or writes it to a PacketReader, and
 * gives subclasses shared helpers for annotations and fixed-width integers. getSerializer looks
 * first in a static table filled once at class load, then falls back by kind. POJO serializers
 * walk getSerializableFields and call getSerializer again for each field type, so nested objects,
 * enums and lists recurse through this table. Length prefixes and enum ordinals share readWidth
 * and writeWidth, whose width comes from an Element.DataType in an annotation.
 */
package com.peltafen.libs.serializer;

import android.renderscript.Element;

import com.google.android.gms.maps.model.LatLng;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BusDateTime;
import unnamed.ColumnLength;
import unnamed.ColumnMapping;
import unnamed.EnumColumn;
import unnamed.FieldLength;
import unnamed.PacketReader;

/**
 * Base of the wire serializers, and the registry from a value's type to its serializer. Enums and
 * lists are found by kind; any other unregistered class is a POJO (ObjectSerializer).
 */
public abstract class TypeSerializer {

	/**
	 * Exact-class lookup table. The primitive and boxed forms of each number type share one
	 * instance.
	 */
	private static final Map<Class<?>, TypeSerializer> SERIALIZERS = new HashMap<Class<?>, TypeSerializer>();
	private static final TypeSerializer ENUM = new EnumSerializer();
	private static final TypeSerializer LIST = new ListSerializer();
	private static final TypeSerializer OBJECT = new ObjectSerializer();

	static {
		register(new BooleanSerializer(), Boolean.class, boolean.class);
		register(new ByteSerializer(), Byte.class, byte.class);
		register(new ShortSerializer(), Short.class, short.class);
		register(new IntegerSerializer(), Integer.class, int.class);
		register(new LongSerializer(), Long.class, long.class);
		register(new FloatSerializer(), Float.class, float.class);
		register(new DoubleSerializer(), Double.class, double.class);
		register(new StringSerializer(), String.class);
		register(new ByteArraySerializer(), byte[].class);
		register(new DateSerializer(), Date.class);
		register(new LatLngSerializer(), LatLng.class);
		register(new SixByteSerializer(), BusDateTime.class);
		// Only a lookup of Enum.class itself hits this entry. A concrete enum class is not a key,
		// so it reaches ENUM through the isAssignableFrom check in getSerializer.
		register(ENUM, Enum.class);
	}

	private static void register(TypeSerializer serializer, Class<?>... types) {
		for (Class<?> type : types) {
			SERIALIZERS.put(type, serializer);
		}
	}

	public abstract Object read(Class<?> cls, PacketReader packet, Annotation... annotations);

	public abstract <T extends Object> void write(T value, PacketReader packet,
			Annotation... annotations);

	/**
	 * Reads the value of field; a method named by @ColumnMapping(method=) reads it instead when
	 * the object has one.
	 */
	public Object readField(Field field, PacketReader packet, Object object) {
		Method method = findSetterMethod(field, object);
		if (method == null) {
			return read(field.getType(), packet, field.getAnnotations());
		}
		try {
			// The named method gets the packet, and its return value becomes the field's value;
			// the field's own type and annotations are not used.
			return method.invoke(object, packet);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// The cause is unwrapped so that callers see the method's own exception.
			throw new IllegalStateException(e.getCause());
		}
	}

	public static TypeSerializer getSerializer(Class<?> cls) {
		TypeSerializer serializer = SERIALIZERS.get(cls);
		if (serializer != null) {
			return serializer;
		}
		// Order matters: an exact registration wins first, then enum, then list. Every other type,
		// including interfaces and arrays other than byte[], ends in OBJECT.
		if (Enum.class.isAssignableFrom(cls)) {
			return ENUM;
		}
		if (List.class.isAssignableFrom(cls)) {
			return LIST;
		}
		return OBJECT;
	}

	/** Instance fields with @ColumnMapping, superclass first, sorted by index (stable). */
	public static List<Field> getSerializableFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		collectFields(type, fields);
		// Collections.sort is stable, so fields with equal index keep superclass-first order and
		// the order getDeclaredFields returned.
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return Integer.compare(a.getAnnotation(ColumnMapping.class).index(),
						b.getAnnotation(ColumnMapping.class).index());
			}
		});
		return fields;
	}

	private static void collectFields(Class<?> type, List<Field> fields) {
		if (type == null || type == Object.class) {
			return;
		}
		// Recursing before adding puts superclass fields ahead of the subclass's own.
		collectFields(type.getSuperclass(), fields);
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(ColumnMapping.class)
					&& !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
	}

	public ColumnMapping getColumnMapping(Annotation[] annotations) {
		if (annotations != null) {
			for (Annotation annotation : annotations) {
				if (annotation instanceof ColumnMapping) {
					// The first ColumnMapping among the annotations wins; a null array, or one
					// without a ColumnMapping, gives null.
					return (ColumnMapping) annotation;
				}
			}
		}
		return null;
	}

	/** Length prefix, its width from @ColumnMapping(length=); 2 bytes without one. */
	public int readLength(PacketReader packet, Annotation... annotations) {
		return readWidth(packet, lengthType(annotations));
	}

	public void writeLength(int length, PacketReader packet, Annotation... annotations) {
		writeWidth(length, packet, lengthType(annotations));
	}

	private Element.DataType lengthType(Annotation[] annotations) {
		ColumnMapping column = getColumnMapping(annotations);
		return column == null ? Element.DataType.SIGNED_16 : column.length();
	}

	/** The enum width from @ColumnLength/@FieldLength/@EnumColumn on the type, else null. */
	static Element.DataType enumLengthType(Class<?> type) {
		ColumnLength columnLength = type.getAnnotation(ColumnLength.class);
		if (columnLength != null) {
			return columnLength.length();
		}
		FieldLength fieldLength = type.getAnnotation(FieldLength.class);
		if (fieldLength != null) {
			return fieldLength.length();
		}
		EnumColumn enumColumn = type.getAnnotation(EnumColumn.class);
		return enumColumn == null ? null : enumColumn.length();
	}

	/** SIGNED_8/UNSIGNED_8: 1 byte, *_32: 4 bytes, otherwise 2; 1 and 2 byte values are unsigned. */
	static int readWidth(PacketReader packet, Element.DataType type) {
		switch (type) {
			case SIGNED_8:
			case UNSIGNED_8:
				// Masking makes 1 and 2 byte values unsigned: byte 0xFF reads as 255 and short
				// 0xFFFF as 65535, while 4 byte values keep their sign.
				return packet.readByte() & 0xFF;
			case SIGNED_32:
			case UNSIGNED_32:
				return packet.readInt();
			default:
				return packet.readShort() & 0xFFFF;
		}
	}

	static void writeWidth(int value, PacketReader packet, Element.DataType type) {
		switch (type) {
			case SIGNED_8:
			case UNSIGNED_8:
				// The cast keeps only the low 8 bits, so 300 is written as 44.
				packet.writeByte((byte) value);
				break;
			case SIGNED_32:
			case UNSIGNED_32:
				packet.writeInt(value);
				break;
			default:
				packet.writeShort((short) value);
				break;
		}
	}

	/** The method named by the field's @ColumnMapping(method=), taking a PacketReader; else null. */
	public Method findSetterMethod(Field field, Object object) {
		ColumnMapping column = field.getAnnotation(ColumnMapping.class);
		// An empty method name or a null object means the field is read by its type.
		if (column == null || object == null || column.method().value().length() == 0) {
			return null;
		}
		try {
			// getMethod finds only public methods, inherited ones included, with exactly one
			// PacketReader parameter. Any other shape gives null.
			Method method = object.getClass().getMethod(column.method().value(), PacketReader.class);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/** Strings are UTF-8, as PacketReader reads them. */
	public Charset getCharset() {
		return PacketReader.CHARSET;
	}
}
