/*
 * Gives current Unix time in whole seconds, truncated, and today's date as day/month/year in the
 * default time zone.
 */
package nz.co.selvifen.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {

	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000L;
	}
	
	public static String getCurrentDate() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(new Date());
	}
}
