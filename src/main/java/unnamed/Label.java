package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime and itself carries QualifierMarker, so reflective lookups can read value.
 */
@QualifierMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
  String value() default "";
}
