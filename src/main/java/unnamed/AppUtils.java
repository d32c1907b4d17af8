/*
 * Static helpers for a transit map app: clock, date, relative-time and distance formatting;
 * Bitmap, byte array and Base64 conversion; validation of emails and phone numbers; helpers for
 * Google Maps LatLng points; and view visibility toggles. Most methods are independent and keep no
 * state; the only field shared at runtime is the R.drawable class used for name lookups. A few
 * helpers chain: parseRouteOverviewPolyline feeds decodePolyline, the clock and duration
 * formatters build on formatTwoDigits or formatTwoDigitsClamped, and the offset helpers all use
 * getTimeZoneOffsetMillis. Some methods come in pairs that must match each other's format:
 * intArrayToString with parseIntArray, serialize with deserialize, and encodeBase64 with
 * decodeBase64.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.StatFs;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.config.BusPreferences;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static except removeNonAscii, so the class is used without creating an instance.
 */
public class AppUtils {

    /**
     * Mean Earth radius used by distanceMeters to turn the central angle in radians into meters.
     */
    public static final int EARTH_RADIUS_METERS = 6371000;
    // The drawable ids looked up by name (getDrawableIdByName) are the fields of R.drawable.
    private static Class<R.drawable> resourceClass = R.drawable.class;

    /**
     * Pads single-digit values with a leading zero through SqlBuilder.prefixed; 7 gives the "0"
     * and 7 pair, 12 gives an empty prefix.
     */
    public static String formatTwoDigitsClamped(int value) {
        // Negative input is clamped to 0 before padding, so -3 is formatted like 0.
        value = (value < 0) ? 0 : value;
        return value < 10 ? SqlBuilder.prefixed("0", value) : SqlBuilder.prefixed("",
                value);
    }

    /**
     * Builds text such as a two-digit hour count followed by a localized unit, then the same for
     * minutes; seconds below a full minute are dropped.
     */
    public static String formatDuration(Context ctx, int totalSecs) {
        StringBuffer output = new StringBuffer();

        // Integer division gives whole hours. For example, 3720 s gives 1 hour, and (3720 % 3600)
        // / 60 gives 2 minutes, so the singular hour unit and the plural minutes unit are used.
        int hours = totalSecs / 3600;
        if (hours > 0) {
            output.append(AppUtils.formatTwoDigits(hours));
            if (hours > 1) {
                output.append(ctx.getString(R.string.time_unit_hours, ""));

            } else {
                output.append(ctx.getString(R.string.time_unit_hour, ""));
            }
        }
        // Minutes are taken from the remainder after whole hours, so they stay in the range 0 to
        // 59.
        int minutes = (totalSecs % 3600) / 60;
        if (minutes > 0) {
            output.append(AppUtils.formatTwoDigits(minutes));
            if (minutes > 1) {
                output.append(ctx.getString(R.string.time_unit_minutes, ""));

            } else {
                output.append(ctx.getString(R.string.time_unit_minute, ""));
            }
        }

        // Reached when both parts are zero, for example for any input under 60 seconds or a
        // negative total, so the caller gets "0" and never an empty string.
        if (TextUtils.isEmpty(output.toString())) {
            return "0";
        }

        return output.toString();
    }

    /**
     * Produces HH:MM:SS, for example 3725 s gives "01:02:05". Hours are not wrapped at 24, so
     * 90000 s gives "25:00:00".
     */
    public static String formatClock(int secs) {
        StringBuffer result = new StringBuffer();
        int hours = secs / 3600;
        result.append(formatTwoDigits(hours)).append(":");
        int minutes = (secs % 3600) / 60;
        result.append(formatTwoDigits(minutes)).append(":");
        int sec = secs % 60;
        result.append(formatTwoDigits(sec));

        return result.toString();
    }

    /**
     * Takes epoch milliseconds and formats them in the device time zone with a fixed US locale, so
     * digits never follow the user's locale.
     */
    public static String formatTimeDayMonthYear(long time) {
        SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm-dd/MM/yyyy", Locale.US);
        return timeformat.format(time);
    }

    /**
     * Takes epoch seconds, not milliseconds. The value is multiplied by 1000 before formatting, so
     * a millisecond input here would land far in the future.
     */
    public static String formatDate(long dateInSeconds) {
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return dateformat.format(dateInSeconds * 1000);
    }

    /**
     * Formats with a dot for grouping and a comma for decimals, for example 1234567.891 gives
     * "1.234.567,891". Null gives an empty string.
     */
    public static String formatNumber(Object value) {
        if (value == null) {
            return "";
        } else {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            // The US symbols are taken as a base and then both separators are swapped, so the
            // output does not depend on the device locale.
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');

            // The pattern allows at most three decimal places, so extra digits are rounded with
            // DecimalFormat's default half-even mode.
            DecimalFormat decimalFormat = new DecimalFormat("###,###.###", otherSymbols);
            return decimalFormat.format(value);
        }
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24 and later keeps the same block spacing as the
     * single-argument form used on older versions.
     */
    public static Spanned htmlToSpanned(String raw) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(raw, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(raw);
        }
    }

    /**
     * Returns the free bytes available to the app on the file system that holds the given folder.
     */
    public static long getAvailableStorage(@NonNull File folder) {
        StatFs statFs = new StatFs(folder.getPath());
        long blockSize;
        long blocksCount;
        // On API 18 and later the long getters are used. The older int getters still multiply as
        // long, because both variables are long.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            blocksCount = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            blocksCount = statFs.getAvailableBlocks();
        }
        return blockSize * blocksCount;
    }

    /**
     * Both strings are trimmed first, so leading or trailing spaces do not affect order. The
     * collator of the default locale handles accents and case, and a null argument throws when
     * trimmed.
     */
    public static int compareVietnamese(String a, String b) {
        a = a.trim();
        b = b.trim();
        Collator collator = Collator.getInstance(Locale.getDefault());
        return collator.compare(a, b);
    }

    /**
     * Convert byte array to bitmap
     *
     * @param data byte array
     * @return bitmap
     */
    public static Bitmap bytesToBitmap(byte[] data) {
        // Null or empty input returns null without calling BitmapFactory. decodeBitmap differs
        // here because it passes an empty array on.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. A null bitmap gives an empty array,
     * while bitmapToBytesOrNull gives null.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Falls back to 1 when the package manager cannot find this package's own info.
     */
    public static int getAppVersionCode(Context ctx) {
        int version = 1;
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * Truncating integer division, so 7 / 2 gives 3 and -7 / 2 gives -3. A zero divisor throws
     * ArithmeticException.
     */
    public static int divideInts(int i, int j) {
        return i / j;
    }

    public static int getDrawableIdByName(String resourceName) {
        // Null, empty or whitespace-only names skip reflection and go straight to the launcher
        // icon.
        if (resourceName == null || resourceName.trim().length() == 0) {
            return R.drawable.ic_launcher;
        }
        try {
            // Looks up a public static int field by name on R.drawable. Any failure, including
            // an unknown name, falls back to the launcher icon.
            Field field = AppUtils.resourceClass.getField(resourceName);
            // The receiver is null because resource id fields are static.
            return field.getInt(null);
        } catch (Exception e) {
            // ignored, use default icon.
        }

        return R.drawable.ic_launcher;
    }

    /**
     * Asks the platform's own dimen resource by name. getIdentifier returns 0 when the resource
     * does not exist, and that case yields a height of 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        // The lookup is by string each call, so the value follows the current configuration of the
        // context's resources.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    /**
     * Shifts the UTC epoch by the fixed offset. The result is not a true epoch; formatting it in
     * GMT, as formatDateTimeGmt does, shows the wall-clock time at UTC+7.
     */
    public static long getServerTimeMillis() {
        return System.currentTimeMillis() + getTimeZoneOffsetMillis();
    }

    /**
     * addTimeZoneOffset and removeTimeZoneOffset undo each other, so a value shifted with one is
     * restored with the other.
     */
    public static long addTimeZoneOffset(long time) {
        return time + getTimeZoneOffsetMillis();
    }

    public static long removeTimeZoneOffset(long time) {
        return time - getTimeZoneOffsetMillis();
    }

    /**
     * @return offset of vietnam timezone
     */
    public static long getTimeZoneOffsetMillis() {
        return 7 * 60 * 60 * 1000;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The parameters are height first, then width. Each axis is scaled on its own, so aspect ratio
     * is not kept: 200x100 scaled to 50x50 uses factors 0.25 and 0.5.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedHeight, int wantedWidth) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // The cast to float keeps the fraction; integer division would give 0 for any downscale.
        float scaleWidth = ((float) wantedWidth) / w;
        float scaleHeight = ((float) wantedHeight) / h;

        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }

    /**
     * Needs a focused view for its window token. When nothing has focus, the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True only when the device is offline, offline search is enabled in preferences and the
     * offline map file is present with a positive version.
     */
    public static boolean canUseLocation(BaseActivity activity) {
        return !activity.isNetworkConnected() && BusPreferences.isSearchOfflineEnabled() && isDatabaseAvailable();
    }

    /**
     * Reads the offline map path from BusPreferences. An empty path, a missing file or a version
     * of 0 or less each give false.
     */
    public static boolean isDatabaseAvailable() {
        String offlineDbFile = BusPreferences.getMapOfflineFilePath();
        if (TextUtils.isEmpty(offlineDbFile)) {
            return false;
        }
        File configFile = new File(offlineDbFile);
        return configFile.exists() && BusPreferences.getMapOfflineVersion() > 0;
    }


    /**
     * Checks the offline search database path, a different preference than the one read by
     * isDatabaseAvailable, and only whether the file exists.
     */
    public static boolean isConfigFileExists() {
        String offlineDbFile = BusPreferences.getSearchOfflineDbFilePath();
        if (TextUtils.isEmpty(offlineDbFile)) {
            return false;
        }
        File configFile = new File(offlineDbFile);

        return configFile.exists();
    }

    public static boolean isValidEmail(String email) {
        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.compile(emailPattern).matcher(email).matches();

    }

    public static String formatMonthYearDash(long timestamp) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatMonthYear(Date date) {
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String formatDateTimeDash(long timestamp) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault());
        return String.valueOf(dateFormat.format(new Date(timestamp)));
    }

    /**
     * Gives a day, hour or minute count followed by a fixed suffix. Ages over 7 days are shown as
     * a date instead.
     */
    public static String formatRelativeTime(long timestamp) {
        final String result;
        final long time = System.currentTimeMillis();
        final long diff = time - timestamp;
        Log.e("", "diff ===" + diff);
        // Truncating division by one day, so 23 h 59 min still counts as day 0 and goes to the
        // hour branch. Exactly 7 days stays in the suffix form.
        final long day = diff / (24 * 60 * 60 * 1000);
        if (day > 0) {
            if (day > 7) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                result = sf.format(new Date(timestamp));
            } else {
                result = day + " ngày trước";
            }
        } else {
            final long hour = diff / (60 * 60 * 1000);
            final long min = diff / (60 * 1000);
            if (hour > 0) {
                result = hour + " giờ trước";
            } else {
                // Ages under one minute read as 1 minute, so the text never shows 0. For example,
                // 90 minutes gives hour 1, and 30 seconds gives min 0, shown as 1.
                result = (min == 0 ? 1 : min) + " phút trước";
            }
        }

        return result;
    }

    /**
     * Same thresholds as formatRelativeTime, but anything under one hour collapses into a single
     * fixed phrase with no minute count.
     */
    public static String formatRelativeTimeShort(long timestamp) {
        final String result;
        final long time = System.currentTimeMillis();
        final long diff = time - timestamp;
        final long day = diff / (24 * 60 * 60 * 1000);
        if (day > 0) {
            if (day > 7) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                result = sf.format(new Date(timestamp));
            } else {
                result = day + " ngày trước";
            }
        } else {
            final long hour = diff / (60 * 60 * 1000);
            if (hour > 0) {
                result = hour + " giờ trước";
            } else {
                // Also reached for timestamps in the future, since a negative difference yields
                // hour <= 0.
                result = "mới đây";
            }
        }

        return result;
    }

    /**
     * Turns milliseconds into HH:MM:SS, for example 3725000 gives hours 1, remainder 125000,
     * minutes 2 and seconds 5, so "01:02:05". Hours are not wrapped.
     */
    public static String formatElapsedHms(long timeMillis) {
        int hours = (int) (((timeMillis / 1000) / 3600));
        // Minutes and seconds come from the remainder within the current hour. The clamped
        // formatter turns negative parts from negative input into 00.
        int minutes = (int) (((timeMillis) % (1000 * 3600)) / 60000);
        int seconds = (int) ((((timeMillis) % (1000 * 3600)) % 60000) / 1000);

        return formatTwoDigitsClamped(hours) + ":" + formatTwoDigitsClamped(minutes) + ":"
                + formatTwoDigitsClamped(seconds);
    }


    /**
     * While the text, measured with a default Paint, is wider than maxWidth and still has a comma,
     * the last comma-separated segment is cut and "..." is added.
     */
    public static String ellipsize(int maxWidth, String stringToEllipsize) {
        Paint paint = new Paint();
        float width = paint.measureText(stringToEllipsize);
        // The loop also stops when no comma remains, so one wide segment is never shortened.
        while ((int) width > maxWidth && stringToEllipsize.lastIndexOf(",") >= 0) {
            stringToEllipsize = stringToEllipsize.substring(0, stringToEllipsize.lastIndexOf(","))
                    + "...";
            width = paint.measureText(stringToEllipsize);
        }
        // The final text is passed with "..." to SqlBuilder.concat even when no cut was made.
        return SqlBuilder.concat(stringToEllipsize, "...");
    }

    /**
     * Formats in GMT rather than the device zone, which fits timestamps shifted by
     * addTimeZoneOffset or getServerTimeMillis.
     */
    public static String formatDateTimeGmt(long timestamp) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm - dd/MM/yyyy", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return String.valueOf(dateFormat.format(new Date(timestamp)));
    }

    public static String formatDateTimeSeconds(long timestamp) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.getDefault());
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Length is picked uniformly in [min, max], inclusive. If max is less than min, the bound
     * given to nextInt is not positive and it throws IllegalArgumentException.
     */
    public static String randomString(final int min, final int max) {

        final Random random = new Random();

        // For min 5 and max 8, nextInt(4) gives 0 to 3, so the length is 5 to 8.
        final int size = random.nextInt((max - min) + 1) + min;

        final StringBuilder sb = new StringBuilder(size);

        for (int i = 0; i < size; i++) {
            // Each char is drawn from code points 48 through 127, starting at '0'.
            sb.append((char) (random.nextInt(80) + '0'));
        }

        return sb.toString();

    }

    public static <T> boolean isNullOrEmpty(List<T> someList) {
        return (someList == null || someList.isEmpty());
    }

    /**
     * Null, or any point whose latitude or longitude is zero or negative, counts as invalid.
     */
    public static boolean isInvalidLatLng(LatLng latlng) {
        if (latlng == null) {
            return true;
        }
        // Both coordinates must be strictly positive, so points south of the equator or west of
        // Greenwich count as invalid too.
        return !(latlng.latitude > 0 && latlng.longitude > 0);
    }

    /**
     * Starts at zoom 1 and halves the resolution, adding one zoom level each time, until the
     * resolution times MapScale.getBaseResolution is no larger than meters.
     */
    public static int getZoomForMeters(float meters) {
        double resolution = 156542.984375;
        double tempoMeters = MapScale.getBaseResolution();
        int z = 1;
        // If the first product already fits, the loop never runs and 1 is returned.
        while ((resolution * tempoMeters) > meters) {
            resolution /= 2;
            z++;
        }
        return z;
    }

    /**
     * Null or empty input returns null rather than an empty array.
     */
    public static byte[] decodeBase64(String base64Encoded) {
        byte[] ret = null;
        if (base64Encoded != null && base64Encoded.length() > 0) {
            // DEFAULT decoding accepts the line breaks that encodeBase64 inserts.
            ret = Base64.decode(base64Encoded, Base64.DEFAULT);
        }
        return ret;
    }

    /**
     * Unlike bytesToBitmap, an empty array is passed to BitmapFactory instead of being rejected up
     * front.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Null or empty input gives "". DEFAULT output has line breaks, so callers that need a single
     * line must strip them.
     */
    public static String encodeBase64(byte[] bytes) {
        String ret = "";
        if (bytes != null && bytes.length > 0) {
            ret = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return ret;
    }

    /**
     * Null in gives null out; compare bitmapToPngBytes, which returns an empty array.
     */
    public static byte[] bitmapToBytesOrNull(Bitmap bitmap) {
        byte[] ret;
        if (bitmap == null) {
            ret = null;
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG compression ignores the quality value, so 0 here still keeps every pixel.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            ret = stream.toByteArray();
        }
        return ret;
    }

    /**
     * 0 gives "00", 7 gives "07", and values of 10 or more are appended as they are, so 123 gives
     * "123".
     */
    public static String formatTwoDigits(int t) {
        StringBuffer sb = new StringBuffer();
        if (t == 0) {
            sb.append("00");
        } else if (t < 10) {
            sb.append("0");
            sb.append(t);
        } else {
            sb.append(t);
        }
        return sb.toString();
    }

    /**
     * Reads a Directions-style JSON body and decodes only routes[0].overview_polyline.points. A
     * missing key or malformed JSON throws JSONException.
     */
    @NonNull
    public static ArrayList<LatLng> parseRouteOverviewPolyline(String apiResponse) throws JSONException {
        JSONObject jsonRoot = new JSONObject(apiResponse);
        JSONArray routesArray = jsonRoot.getJSONArray("routes");
        int numRoutes = routesArray.length();
        // An empty routes array gives an empty list instead of an exception.
        if (numRoutes == 0) {
            return new ArrayList<>();
        }

        JSONObject routeZero = (JSONObject) routesArray.get(0);
        JSONObject overviewPolyline = routeZero.getJSONObject("overview_polyline");
        String encodedPoints = overviewPolyline.getString("points");
        ArrayList<LatLng> points = decodePolyline(encodedPoints);

        return points;
    }

    /**
     * Decodes the encoded polyline format: each coordinate is a delta, stored as 5-bit chunks
     * offset by 63, and a chunk value of 0x20 or more means another chunk follows.
     */
    public static ArrayList<LatLng> decodePolyline(String encoded) {

        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Input cut off in the middle of a value throws StringIndexOutOfBoundsException
                // from charAt.
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign: an even result is halved, and an odd one becomes the
            // bitwise complement of its half. "A" is 65 - 63 = 2, which gives a delta of +1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Running integer totals are divided by 1E5, so the input "AA" decodes to one point at
            // (0.00001, 0.00001).
            LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
            poly.add(p);
        }

        return poly;
    }

    /**
     * Haversine great-circle distance rounded to whole meters. A null point gives 0, which a
     * caller cannot tell apart from identical points.
     */
    public static int distanceMeters(LatLng latlng1, LatLng latlng2) {
        if (latlng1 == null || latlng2 == null) {
            return 0;
        }
        double lat1 = latlng1.latitude;
        double lat2 = latlng2.latitude;
        double lon1 = latlng1.longitude;
        double lon2 = latlng2.longitude;
        double dLat = Math.toRadians((lat2 - lat1));
        double dLon = Math.toRadians((lon2 - lon1));
        // Two points 0.01 degrees of latitude apart give a = sin²(8.7266e-5) ≈ 7.615e-9.
        double a = Math.sin(dLat / 2)
                * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2)
                * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        // Continuing the example, c ≈ 1.7453e-4 rad, and times the radius that is ≈ 1111.95,
        // returned as 1112.
        return (int) Math.round(Math.abs(c * EARTH_RADIUS_METERS));
    }

    /**
     * A null str gives false, but a null searchStr throws. Both sides are lowercased with the
     * default locale.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null) {
            return false;
        }
        return str.toLowerCase(Locale.getDefault()).contains(searchStr.toLowerCase(Locale.getDefault()));
    }

    /**
     * 999 gives "999 m", 1000 gives "1 km" and 1550 gives "1.6 km".
     */
    public static String formatDistance(int distanceMeters) {
        if (distanceMeters >= 1000) {
            // One optional decimal with half-even rounding; the decimal separator follows the
            // default locale.
            DecimalFormat df = new DecimalFormat("#.#");
            return df.format(distanceMeters / (double) 1000) + " km";
        } else {
            return distanceMeters + " m";
        }
    }

    /**
     * Trims, then requires a leading 0 followed by 9 or 10 digits, which is 10 or 11 characters in
     * all.
     */
    public static boolean isValidLandlinePhone(String phoneno) {
        if (phoneno == null || phoneno.length() == 0) {
            return false;
        }
        // The pattern uses matches(), so the whole trimmed string must fit, including the end.
        final String regexStr = "^0\\d{9,10}";
        return Pattern.compile(regexStr).matcher(phoneno.trim()).matches();
    }

    /**
     * Accepts 08 or 09 followed by 8 digits, or 01 followed by 9 digits. Spaces, a plus sign or a
     * country code make it fail.
     */
    public static boolean isValidPhoneNumber(String mobile) {
        String regexStr;

        try {

            // A null number makes the matcher throw, and the catch turns that into false.
            regexStr = "^08\\d{8}$|^09\\d{8}$|^01\\d{9}$";
            return Pattern.compile(regexStr).matcher(mobile).matches();

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Strips a +84 or 84 prefix only at the exact lengths listed, then makes sure the result
     * starts with 0. A null input throws.
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        String result = phoneNumber;
        // "+84912345678" has 12 characters, so substring(3) gives "912345678", and the 0 is then
        // joined on to give "0912345678".
        if (result.startsWith("+849") && result.length() == 12) {
            result = result.substring(3);
        } else if (result.startsWith("+848") && result.length() == 12) {
            result = result.substring(3);
        } else if (result.startsWith("+841") && result.length() == 13) {
            result = result.substring(3);
        } else if (result.startsWith("849") && result.length() == 11) {
            result = result.substring(2);
        } else if (result.startsWith("848") && result.length() == 11) {
            result = result.substring(2);
        } else if (result.startsWith("841") && result.length() == 12) {
            result = result.substring(2);
        }
        // Also applies to inputs that matched no prefix rule, so "912345678" gets the same leading
        // zero.
        if (!result.startsWith("0")) {
            result = SqlBuilder.concat("0", result);
        }

        return result;
    }

    /**
     * Uses Java serialization, so the object graph must be Serializable or writeObject throws
     * NotSerializableException.
     */
    public static byte[] serialize(final Object object) throws java.io.IOException {
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // The flush pushes buffered block data into the byte stream; without it, toByteArray
            // could return a short stream.
            objectOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (objectOutputStream != null) {
                objectOutputStream.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }
    }

    /**
     * Reads back bytes written by serialize. It throws ClassNotFoundException when the serialized
     * class is not present.
     */
    public static Object deserialize(final byte[] bytes) throws java.io.IOException,
            ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return objectInputStream.readObject();
        } finally {
            if (byteArrayInputStream != null) {
                byteArrayInputStream.close();
            }
            if (objectInputStream != null) {
                objectInputStream.close();
            }
        }

    }

    /**
     * A random UUID string cut to a random length of 20 to 30 characters, so it can contain the
     * hyphens that sit at fixed positions.
     */
    public static String generateRandomId() {
        String uuid = UUID.randomUUID().toString();
        Random rand = new Random();
        int minFileNameLength = 20;
        // Random length from 20 to 30
        int fileNameLength = minFileNameLength + rand.nextInt(11);
        // A UUID string is 36 characters, so this cut always happens.
        if (uuid.length() > fileNameLength) {
            uuid = uuid.substring(0, fileNameLength);
        }
        return uuid;
    }

    /**
     * Descending comparators return 1 when the first value is smaller, which sorts larger values
     * first.
     */
    public static int compareFloatsDescending(float lst, float snd) {
        return (lst < snd) ? 1 : ((lst == snd) ? 0 : -1);
    }

    public static int compareLongsDescending(long lst, long snd) {
        return (lst < snd) ? 1 : ((lst == snd) ? 0 : -1);
    }

    public static int compareFloatsAscending(float lst, float snd) {
        return (lst > snd) ? 1 : ((lst == snd) ? 0 : -1);
    }

    /**
     * Skips null views and only calls setVisibility when the visibility actually changes.
     */
    public static void hideView(@Nullable View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showView(@Nullable View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null entries are allowed; hideView skips them one by one.
     */
    public static void hideViews(@Nullable View... views) {
        if (views != null && views.length != 0) {
            for (View view : views) {
                hideView(view);
            }
        }
    }

    public static void showViews(@Nullable View... views) {
        if (views != null && views.length != 0) {
            for (View view : views) {
                showView(view);
            }
        }
    }

    /**
     * The text first goes through SearchNormalizer, then every run of spaces becomes a single %20,
     * so "a  b" gives "a%20b". No other character is encoded.
     */
    public static String encodeUrlSpaces(String orig) {
        String normalized = SearchNormalizer.normalize(orig);
        return normalized.replaceAll("( )+", "%20");
    }

    /**
     * Joins with ';' and no trailing separator, so {1, 2, 3} gives "1;2;3". Null or empty input
     * gives "".
     */
    public static String intArrayToString(int[] arr) {
        String result = "";
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (i != arr.length - 1) {
                    result = SqlBuilder.builderOf(result).append(String.valueOf(arr[i])).append(";").toString();
                } else {
                    result = SqlBuilder.builderOf(result).append(String.valueOf(arr[i])).toString();
                }
            }
        }

        return result;
    }

    public static int[] parseIntArray(String src) {
        int[] result = null;
        if (src != null) {
            // The empty check matters because splitting "" yields one empty token, which parseInt
            // would reject. An empty string gives an empty array, and null stays null.
            String[] values = src.isEmpty() ? new String[0] : src.split(";");
            if (values != null) {
                result = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    result[i] = Integer.parseInt(values[i]);
                }
            }
        }

        return result;
    }



    /**
     * The query must be non-empty, since an empty one makes charAt(-1) throw.
     */
    public static boolean endsWithSpace(CharSequence searchQuery) {
        return searchQuery.charAt(searchQuery.length() - 1) == ' ';
    }


    /**
     * Returns "" for null. Removes every char above code point 127, so precomposed "Hà Nội"
     * becomes "H Ni", while decomposed input keeps its base letters.
     */
    public String removeNonAscii(final String inputString) {
        final String regex = "[^\\p{ASCII}]";

        final String subst = "";

        if (inputString == null) {
            return subst;
        }

        // The pattern is compiled on every call.
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(inputString);

        // The substituted value will be contained in the result variable
        final String result = matcher.replaceAll(subst);

        return result;
    }


}
