package unnamed;

import android.renderscript.Element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Width of an enum on the wire (its ordinal): SIGNED_8 = 1 byte, SIGNED_16 = 2, SIGNED_32 = 4.
 * ColumnLength, FieldLength and EnumColumn are read alike by TypeSerializer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FieldLength {
  Element.DataType length() default Element.DataType.SIGNED_16;
}
