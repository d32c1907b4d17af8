/*
 * Single-method contract that turns a value of type P into one of type R.
 */
package unnamed;

public interface Converter<P,R> {
    R convert(P p);
}
