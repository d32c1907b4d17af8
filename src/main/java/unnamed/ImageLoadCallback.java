package unnamed;

/**
 * Listener for one image load (started, failed, complete, cancelled), usable wherever UIL takes
 * its ImageLoadingListener.
 */
public interface ImageLoadCallback extends ImageLoadingListener {
}
