/*
 * Single-method source of an RxJava Maybe, which emits at most one T.
 */
package unnamed;

public interface ObservableProvider2<T> {
    io.reactivex.Maybe<T> createObservable();
}
