package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Every callback receives the URI and the view, so one listener can serve several loads and tell
 * them apart.
 */
public interface ImageLoadingListener
    extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
  /**
   * Is called when image loading task was started
   *
   * @param imageUri Image URI
   * @param view     View for image
   */
  void onLoadingStarted(String imageUri, View view);

  /**
   * Is called when an error was occurred during image loading
   *
   * @param imageUri   Image URI
   * @param view       View for image
   * @param failReason The reason why image loading has failed
   */
  void onLoadingFailed(String imageUri, View view, FailReason failReason);

  /**
   * Is called when image is loaded successfully
   *
   * @param imageUri    Image URI
   * @param view        View for image
   * @param loadedImage Bitmap
   */
  void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

  /**
   * Is called when image loading task was cancelled
   *
   * @param imageUri Image URI
   * @param view     View for image
   */
  void onLoadingCancelled(String imageUri, View view);
}
