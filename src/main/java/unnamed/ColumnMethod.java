package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a method of the mapped object that reads the field's value itself; it takes the
 * PacketReader and returns the value (TypeSerializer.findSetterMethod). "" = none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ColumnMethod {
  String value();
}
