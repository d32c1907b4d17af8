/*
 * Extends RxJava's connectable observable with helpers that turn it into a plain Observable.
 * autoConnect wraps this source in the library's auto-connect operator, and refCount wraps it in
 * the library's ref-count operator. Each result is passed through RxJavaPlugins.onAssembly, so any
 * installed assembly hooks see it.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableAutoConnect;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * @param <T> Lớp loại mục
 */
public abstract class ConnectableObservable<T> extends io.reactivex.observables.ConnectableObservable<T> {

	public abstract void connect(@NonNull Consumer<? super Disposable> connection);

	@NonNull
	public Observable<T> autoConnect() { return autoConnect(1); }

	@NonNull
	public Observable<T> autoConnect(int numberOfSubscribers) { return autoConnect(numberOfSubscribers, Functions.emptyConsumer()); }

	@NonNull
	public Observable<T> autoConnect(int numberOfSubscribers, @NonNull Consumer<? super Disposable> connection) {
		// A count of zero or less connects at once and returns this source without a wrapping
		// operator. For example, autoConnect(0) connects before any observer subscribes.
		if (numberOfSubscribers <= 0) {
			connect(connection); return RxJavaPlugins.onAssembly(this);
		}

		// Otherwise the connection starts when the given number of observers have subscribed. With
		// 2, it starts on the second subscription.
		return RxJavaPlugins.onAssembly(new ObservableAutoConnect<T>(this, numberOfSubscribers, connection));
	}

	// connect() (a ConnectConsumer handed to connect(Consumer)) is the library class's final method.

	@NonNull
	public Observable<T> refCount() {
		return RxJavaPlugins.onAssembly(new ObservableRefCount<T>(this));
	}
}
