/*
 * Image-loader displayer that draws a bitmap with rounded corners and a darkened oval edge.
 * display accepts only an ImageViewAware and gives it a VignetteDrawable. On each bounds change,
 * that drawable layers a radial gradient over the rounded drawable's shader.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class VignetteBitmapDisplayer extends RoundedBitmapDisplayer {

  public VignetteBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
    super(cornerRadiusPixels, marginPixels);
  }

  @Override
  public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    if (!(imageAware instanceof ImageViewAware)) {
      throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
    }

    imageAware.setImageDrawable(new VignetteDrawable(bitmap, cornerRadius, margin));
  }

  protected static class VignetteDrawable extends RoundedDrawable {

    VignetteDrawable(Bitmap bitmap, int cornerRadius, int margin) {
      super(bitmap, cornerRadius, margin);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      // The gradient is transparent out to 70% of its radius and then reaches half-alpha black.
      // Its centre y is divided by 0.7, and the matrix below scales y by 0.7, which gives an oval
      // squashed vertically around the rect centre. For a rect centred at (100, 50), the centre
      // (100, 71.4) maps to (100, 50), with radii 130 and 91.
      RadialGradient gradient = new RadialGradient(rect.centerX(), rect.centerY() * 1.0f / 0.7f, rect.centerX() * 1.3f,
          new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT | 0x7f000000}, new float[]{0f, 0.7f, 1f},
          Shader.TileMode.CLAMP);
      Matrix matrix = new Matrix();
      matrix.setScale(1f, 0.7f);
      gradient.setLocalMatrix(matrix);
      paint.setShader(new ComposeShader(shader, gradient, PorterDuff.Mode.SRC_OVER));
    }
  }
}
