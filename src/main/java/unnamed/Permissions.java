/*
 * Holds the Android permission names for fine location and external storage writes as shared
 * constants.
 */
package unnamed;

public final class Permissions {
  public static final String FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
  public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
}
