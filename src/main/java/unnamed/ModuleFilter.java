/*
 * Type annotation with two nested markers. Standalone applies to types, and Exclude applies to
 * types or methods and lists the annotation classes to exclude, empty by default. All three are
 * kept in class files but are not visible at runtime.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ModuleFilter {

	@Retention(RetentionPolicy.CLASS)
	@Target(ElementType.TYPE)
	@interface Standalone {}


	/**
	 * Các annotation bị loại trừ.
	 */
	@Retention(RetentionPolicy.CLASS)
	@Target({ElementType.TYPE, ElementType.METHOD})
	@interface Exclude {
		Class<? extends Annotation>[] exclude() default {};
	}
}
