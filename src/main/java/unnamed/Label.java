package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Retained at runtime and itself carries Qualifier, so reflective lookups can read value.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
  String value() default "";
}
