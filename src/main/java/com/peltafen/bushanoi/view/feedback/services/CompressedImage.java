/*
 * Holds one image's size, its compressed file and the decode options used.
 */
package com.peltafen.bushanoi.view.feedback.services;

import android.graphics.BitmapFactory;

import java.io.File;

public class CompressedImage {
  public int width;
  public int height;
  public String name;
  public File file;
  public BitmapFactory.Options options;
}
