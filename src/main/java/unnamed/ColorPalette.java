package unnamed;

import com.peltafen.bushanoi.R;

/**
 * Colours of the bus legs of a found route. A leg's slot is its index modulo the length, kept
 * in Trip.Segment.speed, so neighbouring legs differ on the map and in the list.
 */
public class ColorPalette {
  public static final int[] ROUTE_COLORS = {
      R.color.color_main,
      R.color.orange_color,
      R.color.green_main,
      R.color.blue_medium
  };
}
