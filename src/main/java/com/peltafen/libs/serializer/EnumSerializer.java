package com.peltafen.libs.serializer;

import android.renderscript.Element;

import java.lang.annotation.Annotation;

import unnamed.PacketReader;

/**
 * An enum as its ordinal. Width from @ColumnLength/@FieldLength/@EnumColumn on the enum type
 * (SIGNED_8 = 1 byte), else from the field's @ColumnMapping(length=) (2 bytes by default).
 */
public class EnumSerializer extends TypeSerializer {

	@Override
	public Object read(Class<?> cls, PacketReader packet, Annotation... annotations) {
		int ordinal = readWidth(packet, width(cls, annotations));
		return cls.getEnumConstants()[ordinal];
	}

	@Override
	public <T extends Object> void write(T value, PacketReader packet, Annotation... annotations) {
		Enum<?> constant = (Enum<?>) value;
		writeWidth(constant.ordinal(), packet, width(constant.getDeclaringClass(), annotations));
	}

	private Element.DataType width(Class<?> cls, Annotation[] annotations) {
		Element.DataType type = enumLengthType(cls);
		if (type != null) {
			return type;
		}
		return getColumnMapping(annotations) == null ? Element.DataType.SIGNED_16
				: getColumnMapping(annotations).length();
	}
}
