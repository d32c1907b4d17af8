package unnamed;

import java.util.Calendar;

//This value type is used to package a date and time to one object.
public class BusDateTime {
	/**
	 * Six bytes: year minus 2000, month 1 to 12, day, hour, minute and second.
	 */
	private static final int SIZE = 6;

	private byte[] data;

	//Constructors
	public BusDateTime(byte[] array) {
		setData(array);
	}

	public BusDateTime(long millis) {
		setMillis(millis);
	}

	//public methods
	public byte[] getData() {
		if (data == null) {
			data = new byte[SIZE];
		}
		return data;
	}

	public long toMillis() {
		//Calendar start from 0
		//Other data start from 1
		Calendar calendar = Calendar.getInstance();
		// When the year, month and day bytes are all zero, they are read as zero-based, giving 1
		// January 2000 instead of month -1, day 0.
		if(data[0] == 0 && data[1] == 0 && data[2] == 0)
		{
			calendar.set(Calendar.YEAR, 2000 + data[0]);

			//MONTH start from 0-11
			//DAY start from 1
			//HOUR_OF_DAY start from 0
			calendar.set(Calendar.MONTH, data[1]);
			calendar.set(Calendar.DAY_OF_MONTH, data[2] + 1);
		}else {
			calendar.set(Calendar.YEAR, 2000 + data[0]);
			//MONTH start from 0-11
			//DAY start from 1
			//HOUR_OF_DAY start from 0
			calendar.set(Calendar.MONTH, data[1] - 1);
			calendar.set(Calendar.DAY_OF_MONTH, data[2]);
		}
		calendar.set(Calendar.HOUR_OF_DAY, data[3]);
		calendar.set(Calendar.MINUTE, data[4]);
		calendar.set(Calendar.SECOND, data[5]);

		// The Calendar is never cleared, so the result keeps the current millisecond, 0 to 999.
		return calendar.getTimeInMillis();

	}

	public void setData(byte[] array) {
		// The array is stored as given, not copied, so later writes by the caller change this
		// value.
		if (array.length != SIZE) {
			throw new IllegalArgumentException("Độ dài của mảng byte phải bằng " + SIZE);
		}
		data = array;
	}

	public void setMillis(long millis) {
		byte[] array = new byte[SIZE];

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		// The byte cast keeps year minus 2000 only within -128 to 127. Outside that range it
		// wraps.
		array[0] = (byte) (calendar.get(Calendar.YEAR) - 2000);//YEAR
		array[1] = (byte) (calendar.get(Calendar.MONTH) + 1); //MONTH
		array[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH); //DATE
		array[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY); //HOUR_OF_DAY
		array[4] = (byte) calendar.get(Calendar.MINUTE); //MINUTE
		array[5] = (byte) calendar.get(Calendar.SECOND); //SECOND

		setData(array);
	}
}
