/*
 * Runtime-retained annotation for methods that carries one required string value and is itself
 * marked with UnwrapValue.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@UnwrapValue
public @interface MethodAlias
{
    String value();
}
