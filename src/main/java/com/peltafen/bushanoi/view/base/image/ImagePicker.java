package com.peltafen.bushanoi.view.base.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.peltafen.libs.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the gallery: the intent to start for a result, and the bitmap read back from
 * that result. The picked file is copied to a temporary file in the cache folder and decoded from
 * there, scaled down so that neither side exceeds MAX_SIDE pixels.
 */
public class ImagePicker {
    private static final String TEMP_FILE_NAME = "picked_image.tmp";
    private static final int MAX_SIDE = 1280;

    private ImagePicker() {
    }

    public static Intent createPickIntent(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pick, null);
    }

    /**
     * Returns null when the pick was cancelled or the image cannot be read.
     */
    public static Bitmap getBitmapFromResult(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        File temp = getTempFile(activity);
        try {
            copy(activity, data.getData(), temp);

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(temp.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(temp.getAbsolutePath(), options);
        } catch (IOException | SecurityException e) {
            LogUtils.logException("ImagePicker: ", e);
            return null;
        }
    }

    /**
     * Same as getBitmapFromResult.
     */
    public static Bitmap getPickedBitmap(Activity activity, int resultCode, Intent data) {
        return getBitmapFromResult(activity, resultCode, data);
    }

    /**
     * Deletes the temporary copy of the last picked image.
     */
    public static void clearTempImage(Activity activity) {
        File temp = getTempFile(activity);
        if (temp.exists()) {
            temp.delete();
        }
    }

    private static File getTempFile(Activity activity) {
        return new File(activity.getCacheDir(), TEMP_FILE_NAME);
    }

    private static void copy(Activity activity, Uri uri, File target) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
