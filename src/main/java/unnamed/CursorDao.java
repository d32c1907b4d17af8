package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

/**
 * Lớp cha khi giao tiếp với CSDL, cung cấp phương thức get trên cursor tại 1 địa điểm
 *
 */
public class CursorDao {
	public static final String SEPARATOR = ",";
	private Context context;

	public CursorDao() {
		super();
	}

	public CursorDao(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Truy vấn lấy dữ liệu dạng bytes
	 */
	public static byte[] getBlob(Cursor cur, String name) {
		// All getters read the current row, and name must be a column of the query.
		return cur.getBlob(cur.getColumnIndex(name));
	}

	/**
	 * Truy vấn lấy dữ liệu dạng nhị phân 1 = true, 0 = false
	 */
	public static boolean getBoolean(Cursor cur, String name) {
		// Any positive value counts as true; zero and negative values are false.
		return cur.getInt(cur.getColumnIndex(name)) > 0;
	}

	/**
	 * Truy vấn lấy dữ liệu dạng nhỏ nhất
	 */
	public static byte getByte(Cursor cur, String name) {
		// The cast keeps only the low 8 bits. For example, 300 becomes 44.
		return (byte) cur.getInt(cur.getColumnIndex(name));
	}

	/**
	 * Truy vấn lấy dữ liệu dạng hằng số. Giá trị trả về luôn khác null.
	 * Nếu sai sót dữ liệu thì trả về giá trị 1 phần tử đầu tiên trong enum
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getEnum(Class<? extends Enum> clazz, Cursor cur, String name) {
		int i = cur.getInt(cur.getColumnIndex(name));
		Enum<?>[] enums = clazz.getEnumConstants();
		// Ordinals outside the enum fall back to the first constant, so a stored value of -1 or 99
		// reads as constant 0.
		if (i >= enums.length || i < 0) {
			i = 0;
		}
		return (T) enums[i];
	}

	/**
	 * Truy vấn lấy dữ liệu dạng số thực
	 */
	public static float getFloat(Cursor cur, String name) {
		return cur.getFloat(cur.getColumnIndex(name));
	}

	/**
	 * Truy vấn lấy dữ liệu dạng số
	 */
	public static int getInt(Cursor cur, String name) {
		return cur.getInt(cur.getColumnIndex(name));
	}

	/**
	 * Truy vấn lấy dữ liệu dạng vị trí
	 */
	public static LatLng getLatLng(Cursor cur, String name) {
		return parseLatLng(getString(cur, name));
	}

	/**
	 * Truy vấn lấy dữ liệu dạng số nguyên lớn
	 */
	public static long getLong(Cursor cur, String name) {
		return cur.getLong(cur.getColumnIndex(name));
	}

	/**
	 * Truy vấn lấy dữ liệu dạng số nhỏ
	 */
	public static short getShort(Cursor cur, String name) {
		// The cast keeps only the low 16 bits. For example, 70000 becomes 4464.
		return (short) cur.getInt(cur.getColumnIndex(name));
	}

	/**
	 * Truy vấn lấy dữ liệu dạng chuỗi
	 */
	public static String getString(Cursor cur, String name) {
		return cur.getString(cur.getColumnIndex(name));
	}

	public static String latLngToString(LatLng latLng) {
		if (latLng == null) return "";
		// Format is "lat,lng", e.g. "21.0,105.8". null gives "", which parseLatLng turns back into
		// null.
		return latLng.latitude + SEPARATOR + latLng.longitude;
	}

	public static LatLng parseLatLng(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		try{
			// Without a comma, parts[1] throws and null is returned. Any parts after the second
			// are ignored.
			String[] parts = value.split(SEPARATOR);
			return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Lấy đối tượng cơ sở dữ liệu
	 * 
	 * @see #getContext()
	 */
	public DatabaseHelper getDatabaseHelper() {
		// Only the Context constructor makes this usable. Each call builds a new helper.
		if (context == null) {
			throw new IllegalArgumentException("Chưa khởi tạo đối tượng context");
		}
		return new DatabaseHelper(context);
	}

	/**
	 * Đối tượng <b>cơ sở dữ liệu</b> có thể đặt tên riêng. Tên nhận biết dữ liệu
	 * 
	 */
	public interface Named {
		String getName();
	}
}
