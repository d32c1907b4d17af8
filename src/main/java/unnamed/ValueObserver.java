/*
 * Callbacks for values of type T, errors, completion and a subscription Cancellable.
 */
package unnamed;

import io.reactivex.functions.Cancellable;

public interface ValueObserver<T> {
    void onError(Throwable e);

    void onNext(T value);

    void onSubscribe(Cancellable cancellable);

    void onComplete();
}
