/*
 * Narrows RxJava's Predicate by redeclaring test without its throws Exception clause.
 */
package unnamed;

public interface FilterPredicate<T> extends io.reactivex.functions.Predicate<T> {
    boolean test(T t);
}
