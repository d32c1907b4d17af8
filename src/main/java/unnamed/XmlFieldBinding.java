package unnamed;

import java.lang.reflect.Field;

/**
 * One XmlMapping-annotated field and the element name that fills it.
 */
final class XmlFieldBinding {
  final Field field;
  final String name;

  XmlFieldBinding(Field field, String name) {
    this.field = field;
    this.name = name;
  }
}
