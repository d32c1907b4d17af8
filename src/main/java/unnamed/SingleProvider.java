package unnamed;

public interface SingleProvider<T> {

    io.reactivex.j0<T> createSingle();
}
