/*
 * Builds a list of objects of a given class from an XML resource using reflection. The class's
 * XmlMapping name gives the element that opens and closes each object. Fields carrying XmlMapping
 * name child elements, whose text is converted to the field's type when its closing tag is
 * reached. The whole parse returns null on any exception, after logging it.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class XmlObjectParser {

	public static <T> List<T> parseList(Context context, int resourceId, Class<?> clazz) {
		// A null class gives null, not an empty list.
		if (clazz == null) return null;

		try {
			XmlResourceParser parser = context.getResources().getXml(resourceId);
			// Moves past the start-of-document event before the loop reads the current event type.
			parser.next();

			List<T> listObjects = new ArrayList<>();

			// Collect fields annotated with XmlMapping
			Field[] fields = clazz.getDeclaredFields();
			// A class without XmlMapping makes getAnnotation return null, so this throws and the
			// catch returns null. An empty name likewise ends in the catch.
			String tagName = clazz.getAnnotation(XmlMapping.class).name();
			if (TextUtils.isEmpty(tagName)) throw new IllegalArgumentException("Chưa khai báo tên class bằng XmlMask");

			List<XmlFieldBinding> fieldBindings = new ArrayList<>();
			// Only fields declared on clazz itself are read, not inherited ones. No setAccessible
			// call is made, so each mapped field must be writable from this class, or the set
			// throws and the parse returns null.
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				XmlMapping annotation = field.getAnnotation(XmlMapping.class);
				if (annotation != null) {
					fieldBindings.add(new XmlFieldBinding(field, annotation.name()));
				}
			}

			Object currentObject = null;
			int eventType = parser.getEventType();
			String value = null;
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlResourceParser.START_TAG:
						// A new object starts only when none is open, so a nested element with the
						// same name does not restart it. newInstance needs an accessible
						// no-argument constructor.
						if (currentObject == null && parser.getName().equalsIgnoreCase(tagName)) currentObject = (T) clazz.newInstance();
						break;

					case XmlResourceParser.TEXT:
						// Holds the latest text seen. Each field assignment consumes it and resets
						// it to null.
						value = parser.getText();
						break;

					case XmlResourceParser.END_TAG:
						// Closing the object element adds the finished object and clears it, so
						// the next object element starts a fresh instance.
						if (currentObject != null && parser.getName().equalsIgnoreCase(tagName)) {
							listObjects.add((T) currentObject);
							currentObject = null;
						}
						else {
							// Tag names are matched without regard to case, and the first matching
							// binding wins. A mapped element outside an object element sets a
							// field on null, which throws for instance fields and makes the result
							// null.
							for (XmlFieldBinding binding : fieldBindings) {
								if (parser.getName().equalsIgnoreCase(binding.name)) {
									Class<?> fieldClass = binding.field.getType();
									// For a primitive class, isAssignableFrom is true only for
									// that exact primitive. Boxed types such as Integer match no
									// branch and stay unset, while value is still cleared below.
									if (fieldClass.isAssignableFrom(boolean.class)) {
										binding.field.setBoolean(currentObject, parseBoolean(value));
									} else if (fieldClass.isAssignableFrom(int.class)) {
										binding.field.setInt(currentObject, parseIntOrResource(context, value));
									} else if (fieldClass.isAssignableFrom(String.class)) {
										binding.field.set(currentObject, value);
									} else if (fieldClass.isAssignableFrom(short.class)) {
										binding.field.setShort(currentObject, parseShort(value));
									} else if (fieldClass.isAssignableFrom(long.class)) {
										binding.field.setLong(currentObject, parseLong(value));
									} else if (fieldClass.isAssignableFrom(float.class)) {
										binding.field.setFloat(currentObject, parseFloat(value));
									} else if (fieldClass.isAssignableFrom(double.class)) {
										binding.field.setDouble(currentObject, parseDouble(value));
									}

									// Cleared so that a later element with no text does not reuse
									// this text. It is converted from null instead: false, 0, or a
									// null String.
									value = null;
									break;
								}
							}
						}
						break;
				}
				eventType = parser.next();
			}

			return listObjects;
		} catch (Exception e) {
			AppLog.logErrorWithException("", e);
			return null;
		}
	}

	private static boolean parseBoolean(String value) {
		// Only exactly "true" yields true; "True" or null yield false.
		return "true".equals(value);
	}

	private static double parseDouble(String value) {
		if (value == null) return 0.0;
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			AppLog.logErrorWithException(XmlObjectParser.class.getName(), e);
		}

		return 0.0;
	}

	private static float parseFloat(String value) {
		if (value == null) return 0.0f;
		try {
			return Float.valueOf(value);
		} catch (NumberFormatException e) {
			AppLog.logErrorWithException(XmlObjectParser.class.getName(), e);
		}

		return 0.0f;
	}

	private static int parseIntOrResource(Context context, String value) {
		try {
			// Any value containing "@" is treated as a resource reference. For example,
			// "@string/title" is looked up as "string/title" in the app package. getIdentifier
			// returns 0 when nothing matches.
			if (value != null && value.contains("@")) {
				// substring(1) drops the first character wherever the "@" is.
				return context.getResources().getIdentifier(value.substring(1), null, context.getPackageName());
			}
			else {
				return parseInt(value);
			}
		} catch (NumberFormatException e) {
			AppLog.logErrorWithException(XmlObjectParser.class.getName(), e);
		}

		return 0;
	}

	private static int parseInt(String value) {
		try {
			// Integer.valueOf(null) throws NumberFormatException, so a missing text yields 0 with
			// a logged error. The long and short parsers behave the same way.
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			AppLog.logErrorWithException(XmlObjectParser.class.getName(), e);
		}

		return 0;
	}

	private static long parseLong(String value) {
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			AppLog.logErrorWithException(XmlObjectParser.class.getName(), e);
		}

		return 0;
	}

	private static short parseShort(String value) {
		try {
			return Short.valueOf(value);
		} catch (NumberFormatException e) {
			AppLog.logErrorWithException(XmlObjectParser.class.getName(), e);
		}

		return 0;
	}
}
