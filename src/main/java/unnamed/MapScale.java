package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes the map code works with, read once from the main screen (initScale).
 */
public class MapScale {
  /**
   * Spacing step of map padding, in dp.
   */
  private static final int PADDING_UNIT_DP = 16;

  private static int screenWidth;
  private static int screenHeight;
  private static int paddingUnit;
  private static float baseResolution;

  public static void initScale(Activity activity) {
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    paddingUnit = Math.round(PADDING_UNIT_DP * metrics.density);
    baseResolution = metrics.widthPixels / metrics.density;
  }

  /**
   * Screen width in px.
   */
  public static int getScreenWidth() {
    return screenWidth;
  }

  /**
   * Screen height in px.
   */
  public static int getScreenHeight() {
    return screenHeight;
  }

  /**
   * Padding step in px.
   */
  public static int getPaddingUnit() {
    return paddingUnit;
  }

  /**
   * Screen width in dp: the map's metres per dp at a zoom times this is the distance the screen
   * spans across (AppUtils.getZoomForMeters).
   */
  public static float getBaseResolution() {
    return baseResolution;
  }
}
