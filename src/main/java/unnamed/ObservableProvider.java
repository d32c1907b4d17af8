/*
 * Exposes its values of type T as an RxJava Flowable.
 */
package unnamed;

public interface ObservableProvider<T> {
    io.reactivex.Flowable<T> asObservable();
}
