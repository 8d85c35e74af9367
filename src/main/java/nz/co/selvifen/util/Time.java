package nz.co.selvifen.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {

	/**
	 * Returns whole seconds since the Unix epoch, not milliseconds. For example, 1,700,000,000,999
	 * ms gives 1,700,000,000.
	 */
	public static long getCurrentTime() {
		long unixTime = System.currentTimeMillis() / 1000L;
		return unixTime;
	}
	
	public static String getCurrentDate() {
		
		// Day first, using the default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		String formattedDate = sdf.format(date);
		return formattedDate;
	}
}
