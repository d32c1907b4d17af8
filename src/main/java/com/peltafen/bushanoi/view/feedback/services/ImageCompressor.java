/*
 * Makes a small JPEG copy of an image file in two decoding passes. The first pass reads only the
 * image bounds, calculateInSampleSize turns them into a subsampling factor, and the second pass
 * decodes the reduced bitmap that is written out.
 */
package com.peltafen.bushanoi.view.feedback.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.peltafen.bushanoi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressor {
  /**
   * Target length in pixels for the longer side; saveCompressedImage passes it to
   * calculateInSampleSize.
   */
  private static int DEFAULT_MAX_SIZE = 1024;

  /**
   * Calculate the sample size that scales the longer side of the image down to about the given size
   *
   * @return int
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int DEFAULT_MAX_SIZE) {
    // The parameter shadows the static field, so the limit passed by the caller is the one used.
    // Only the longer side counts.
    final int photoSize = Math.max(options.outHeight, options.outWidth);
    if (photoSize > DEFAULT_MAX_SIZE) {
      // Example: 3000x2000 with limit 1024 gives round(2.93) = 3. BitmapFactory rounds
      // inSampleSize down to a power of two, so the image decodes at half size, 1500x1000. Images
      // of 1024 or less return 1.
      return Math.round((float) photoSize / (float) DEFAULT_MAX_SIZE);
    }
    return 1;
  }

  /**
   * Save a downscaled JPEG copy of the image to external storage
   *
   * @return CompressedImage instance
   */
  public static CompressedImage saveCompressedImage(Context context, String imgPath)
      throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // RGB_565 uses two bytes per pixel instead of four, which keeps the full decode within memory.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inDither = true;
    options.inJustDecodeBounds = true;

    // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
    // outHeight, which the sample size needs.
    BitmapFactory.decodeFile(imgPath, options);
    options.inSampleSize = calculateInSampleSize(options, DEFAULT_MAX_SIZE);

    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

    String sdCardPath = Environment.getExternalStorageDirectory().toString();

    // The name is the bitmap's string form followed by the image_type resource string. A file with
    // that name is deleted before it is written again.
    String fileName = bitmap
        + context.getResources().getString(R.string.image_type);
    File outFile = new File(sdCardPath, fileName);
    if (outFile.exists()) {
      outFile.delete();
      outFile = new File(sdCardPath, fileName);
    }

    OutputStream outputStream = new FileOutputStream(outFile);
    // Quality 25 of 100 trades image detail for a small upload.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, outputStream);

    CompressedImage compressedImage = new CompressedImage();
    // The size stored is the subsampled size, not the original size. The original size stays in
    // options.outWidth and outHeight.
    compressedImage.height = bitmap.getHeight();
    compressedImage.width = bitmap.getWidth();
    compressedImage.file = outFile;
    compressedImage.options = options;
    // recycle frees the pixel memory, so it must come after compress and after the size reads.
    bitmap.recycle();

    outputStream.flush();
    outputStream.close();

    return compressedImage;
  }
}
