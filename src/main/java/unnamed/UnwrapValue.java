package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta-annotation carrying an unwrap flag, which defaults to {@code true}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface UnwrapValue
{
	/**
	 * Retained at runtime, so this flag can be read by reflection from annotated annotations.
	 */
	boolean unwrapValue() default true;
}
