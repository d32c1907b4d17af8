/*
 * A factory contract whose createSingle returns an RxJava SingleSource emitting T.
 */
package unnamed;

public interface SingleProvider<T> {

    io.reactivex.SingleSource<T> createSingle();
}
