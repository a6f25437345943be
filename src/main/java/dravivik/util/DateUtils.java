/*
 * Converts between strings and Date values with SimpleDateFormat, creating a new formatter on each
 * call.
 */
package dravivik.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String TAG = "DateUtils";

	public DateUtils() {
		super();
	}

	public static Date toDate(String value, String format) {
		// Parsing defaults to the Japanese locale.
		return toDate(value, format, Locale.JAPANESE);
	}

	public static Date toDate(String value, String format, Locale locale) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		Date retDate = null;
		try {
			retDate = sdf.parse(value);
		} catch (ParseException e) {
			// An unparsable value is logged and null is returned instead of an exception.
			Log.e(TAG, e.toString());
		}
		return retDate;
	}

	public static String toString(Date date, String format) {
		// Formatting uses the device's default locale, unlike toDate.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String dateString = sdf.format(date);
		return dateString;
	}
}
