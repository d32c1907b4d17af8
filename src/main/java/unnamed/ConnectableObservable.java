package unnamed;

import io.reactivex.Observable;
import io.reactivex.annotations.e;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.ObservableAutoConnect;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.internal.util.ConnectConsumer;

/**
 * @param <T> Lớp loại mục
 */
public abstract class ConnectableObservable<T> extends Observable<T> {

	public abstract void connectWithConsumer(@e Consumer<? super Disposable> connection);

	@e
	public Observable<T> autoConnect() { return autoConnectCount(1); }

	@e
	public Observable<T> autoConnectCount(int numberOfSubscribers) { return autoConnectWithConsumer(numberOfSubscribers, Functions.g()); }

	/**
	 * A count of zero or less connects at once and returns this observable through the hook.
	 * Otherwise, connecting waits until that many observers have subscribed.
	 */
	@e
	public Observable<T> autoConnectWithConsumer(int numberOfSubscribers, @e Consumer<? super Disposable> connection) {
		if (numberOfSubscribers <= 0) {
			connectWithConsumer(connection); return AssemblyHooks.onConnectableAssembly(this);
		}

		return AssemblyHooks.onAssembly(new ObservableAutoConnect<T>(this, numberOfSubscribers, connection));
	}

	/**
	 * Kết nối đối tượng observable cho đăng kí và đối tượng trả về để tạm hoãn chưa hủy đăng kí trên toàn cục
	 * observable cho đến khi gọi lại phương thức dispose được gọi
	 * @return đối tượng disposable của kết nối
	 */
	public final Disposable connect() {
		ConnectConsumer consumer = new ConnectConsumer(); connectWithConsumer(consumer); return consumer.f;
	}

	@e
	public Observable<T> refCount() {
		return AssemblyHooks.onAssembly(new ObservableRefCount<T>(this));
	}
}
