/*
 * Computes decode sample sizes and display scale factors that fit a source image to a target view.
 * Sample sizes are capped by a maximum bitmap edge, which is read once from the GL state when the
 * class loads and is never below 2048. Branches are chosen by the view scale type's ordinal, or by
 * comparing it with FIT_INSIDE and CROP.
 */
package unnamed;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeUtils {
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;
    private static ImageSize maxBitmapSize;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(3379, maxTextureSize, 0);
        // Raising the GL reading to at least 2048 means a zero or small result still gives a
        // 2048x2048 cap.
        int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
    }

    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int sampleSize = 1;
        // The branches follow enum declaration order: ordinal 0 makes the image fit within the
        // target in both dimensions, and ordinal 1 only requires one dimension to reach the
        // target. Any other type keeps a sample size of 1.
        switch (viewScaleType.ordinal()) {
            case 0:
                int halfWidth;
                int halfHeight;
                if (powerOf2Scale) {
                    halfWidth = srcWidth / 2;
                    // Doubles the sample size until both half-dimensions fit. For example,
                    // 4000x3000 into 500x500 gives halves 2000x1500, and the size goes 1, 2, 4,
                    // stopping at 4 because 500 and 375 no longer exceed 500.
                    for (halfHeight = srcHeight / 2; halfWidth / sampleSize > targetWidth || halfHeight / sampleSize > targetHeight; sampleSize *= 2) {
                    }
                } else {
                    // Target dimensions must be non-zero here, or the integer division throws. For
                    // 4000x3000 into 500x500 this gives max(8, 6) = 8.
                    sampleSize = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            case 1:
                if (powerOf2Scale) {
                    halfWidth = srcWidth / 2;
                    // Uses && instead of ||, so doubling stops once either half-dimension fits.
                    // For the same 4000x3000 into 500x500 this also reaches 4; without
                    // power-of-two scaling, min(8, 6) = 6.
                    for (halfHeight = srcHeight / 2; halfWidth / sampleSize > targetWidth && halfHeight / sampleSize > targetHeight; sampleSize *= 2) {
                    }
                } else {
                    sampleSize = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            default:
                break;
        }
        // Integer division gives 0 when the source is smaller than the target, so the result is
        // floored at 1.
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        // The powerOf2Scale flag is passed on, so clamping keeps the result a power of two by
        // doubling rather than incrementing.
        sampleSize = clampSampleSize(srcWidth, srcHeight, sampleSize, powerOf2Scale);
        return sampleSize;
    }

    public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        float widthScale = (float) srcWidth / (float) targetWidth;
        float heightScale = (float) srcHeight / (float) targetHeight;
        int destWidth;
        int destHeight;
        // Width fills the target for FIT_INSIDE when widthScale >= heightScale, and for CROP when
        // widthScale < heightScale; height fills it otherwise. For example, 1000x500 into 200x200
        // with FIT_INSIDE gives scales 5 and 2.5, so the result is 200x100.
        if ((viewScaleType != ViewScaleType.FIT_INSIDE || widthScale < heightScale) && (viewScaleType != ViewScaleType.CROP || widthScale >= heightScale)) {
            destHeight = targetHeight;
            destWidth = (int) ((float) srcWidth / heightScale);
        } else {
            destWidth = targetWidth;
            destHeight = (int) ((float) srcHeight / widthScale);
        }
        float scale = 1.0F;
        // Without stretch, the image is only ever scaled down, and only when both dimensions
        // shrink. With stretch, any change in both dimensions applies. In the 1000x500 example the
        // result is 200/1000 = 0.2.
        if (!stretch && destWidth < srcWidth && destHeight < srcHeight || stretch && destWidth != srcWidth && destHeight != srcHeight) {
            scale = (float) destWidth / (float) srcWidth;
        }
        return scale;
    }

    public static int computeMinImageSampleSize(ImageSize srcSize) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = maxBitmapSize.getWidth();
        int targetHeight = maxBitmapSize.getHeight();
        // Ratios are rounded up, so 5000 pixels against a 2048 cap gives ceil(2.44) = 3. The
        // result is not rounded to a power of two.
        int widthScale = (int) Math.ceil((double) ((float) srcWidth / (float) targetWidth));
        int heightScale = (int) Math.ceil((double) ((float) srcHeight / (float) targetHeight));
        return Math.max(widthScale, heightScale);
    }

    private static int clampSampleSize(int srcWidth, int srcHeight, int sampleSize, boolean stretch) {
        int targetWidth = maxBitmapSize.getWidth();
        int targetHeight = maxBitmapSize.getHeight();

        // Keeps enlarging the sample size until the subsampled image fits the cap. For 5000x1000
        // with doubling, the size goes 1, 2, 4, because 2500 still exceeds 2048.
        while (srcWidth / sampleSize > targetWidth || srcHeight / sampleSize > targetHeight) {
            if (stretch) {
                sampleSize *= 2;
            } else {
                sampleSize++;
            }
        }

        return sampleSize;
    }

    public static ImageSize defineTargetSizeForView(ImageAware imageAware, ImageSize maxImageSize) {
        int width = imageAware.getWidth();
        // A width or height of zero or less, as when the view has not been measured yet, falls
        // back to that dimension of maxImageSize on its own.
        if (width <= 0) {
            width = maxImageSize.getWidth();
        }

        int height = imageAware.getHeight();
        if (height <= 0) {
            height = maxImageSize.getHeight();
        }

        return new ImageSize(width, height);
    }

    private ImageSizeUtils() {
    }
}
