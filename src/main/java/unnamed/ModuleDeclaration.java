/*
 * Runtime-visible type annotation listing included classes and subcomponent classes, both empty
 * arrays by default.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModuleDeclaration {
    Class<?>[] includes() default {};

    Class<?>[] subcomponents() default {};
}
