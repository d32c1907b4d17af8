/*
 * Shows loaded bitmaps with rounded corners by setting a RoundedDrawable on the image view. The
 * drawable paints through a BitmapShader. Whenever its bounds change, it maps the bitmap's
 * margin-inset rectangle onto its own margin-inset rectangle. Each draw fills that rectangle as a
 * rounded rectangle with the shader paint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Truyền ảnh có bo tròn ra màn hình. Sử dụng bộ {@link RoundedDrawable}.
 * ImageAware phải làm từ ImageView. nếu không bắn lỗi {@link IllegalArgumentException}
 */
public class RoundedBitmapDisplayer implements BitmapPresenter {
	/**
	 * Used as both the x and y radius of the rounded rectangle.
	 */
	protected final int cornerRadius;
	protected final int margin;

	/**
	 * @param cornerRadius Đường bán kính độ cong góc
	 */
	public RoundedBitmapDisplayer(int cornerRadius) {
		// A margin of 0 maps the whole bitmap onto the whole drawable.
		this(cornerRadius, 0);
	}

	/**
	 * @param cornerRadius Đường bán kính độ cong góc
	 * @param margin       Lề trong
	 */
	public RoundedBitmapDisplayer(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Any other wrapper throws before a drawable is made.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
    }

    /**
     * Vẽ ảnh bo tròn trực tiếp lên màn hình
     */
    public static class RoundedDrawable extends Drawable {

		protected final float cornerRadius;
		protected final int margin;

        protected final RectF rect = new RectF();
        protected final RectF bounds;

        protected final BitmapShader shader; //Hiệu ứng lấy mẫu ảnh
        protected final Paint paint;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;

            // CLAMP repeats the edge pixels if the painted area goes beyond the mapped bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

			// Source rectangle in bitmap pixels. For example, a 100x80 bitmap with margin 5 gives
			// (5,5,95,75).
			bounds = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// The destination uses only the new width and height, not left and top. Bounds of
			// 200x160 with margin 5 give (5,5,195,155). FILL then scales the 90x70 source to
			// 190x150, with each axis scaled on its own, so the aspect ratio can change.
			rect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
			Matrix matrix = new Matrix();
			matrix.setRectToRect(this.bounds, rect, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			// rect stays empty until onBoundsChange runs, so a draw before that paints nothing.
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Translucent because the rounded corners and margins leave transparent pixels.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
