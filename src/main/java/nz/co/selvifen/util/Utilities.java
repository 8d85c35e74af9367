/*
 * Groups small unrelated helpers: distance from the user to a POI, network and file checks, date
 * formatting, view sizing, sorting POIs by distance, vibration and random numbers. Most methods
 * take what they need as arguments or use the SelviFenApplication app context. Only vibrate relies
 * on the Context given to the constructor, so it needs an instance made with the one-argument
 * constructor.
 */
package nz.co.selvifen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import nz.co.selvifen.SelviFenApplication;
import nz.co.selvifen.poi.POI;
import nz.co.brivator.R;

public class Utilities
{
	Context context;

	public Utilities()
	{

	}

	public Utilities(Context p_context)
	{
		context = p_context;
	}

	/**
	 * Returns -1.0 when the user position is exactly 0,0, which is treated as unknown. Otherwise
	 * it returns the distance in whole kilometres, truncated, so 2,750 m gives 2.0. The POI
	 * coordinates are parsed from strings, so non-numeric text throws NumberFormatException to the
	 * caller.
	 */
	public double getDistance(double p_latitude, double p_longitude, String p_Poi_latitude, String p_Poi_longitude)
	{
		// Location.distanceBetween writes the distance in metres into index 0 and the bearings
		// into the remaining slots.
		float[] results = new float[3];
		double ret = -1.0;
		new Cypher(SelviFenApplication.getAppContext());
		if ((p_latitude == 0.0) && (p_longitude == 0.0))
		{
			ret = -1.0;
		}
		else
		{
			Location.distanceBetween(p_latitude, p_longitude, Double.parseDouble(p_Poi_latitude), Double.parseDouble(p_Poi_longitude), results);
			ret = (int) (results[0] / 1000);
		}

		return ret;
	}

	/**
	 * True only when there is an active network and it reports connected; having no active network
	 * counts as offline.
	 */
	public boolean isOnline(Context p_context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns false when the file is absent or could not be deleted; exceptions are logged rather
	 * than thrown.
	 */
	public boolean deleteFileIfFound(Context p_mContext, String p_selectedFilePath)
	{
		boolean fileDeleted = false;
		try
		{

			File file = new File(p_selectedFilePath);
			fileDeleted = file.delete();
			Log.i("", "UTILITIES file deleted = " + fileDeleted + "  file path " + p_selectedFilePath);
		}
		catch (Exception exc)
		{
			Log.i("", "UTILITIES file exception " + exc.getMessage() + "  file path " + p_selectedFilePath);
		}

		return fileDeleted;

	}

	/**
	 * Takes seconds since the epoch and returns dd/MM/yy in GMT-4. For example, 0 becomes
	 * 1969-12-31 there and is returned as 31/12/69.
	 */
	public String convertUnixTimeStamp(long p_timestamp)
	{
		Date date = new Date(p_timestamp * 1000L);// *1000 is to convert seconds to milliseconds
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); // the format of your date
		sdf.setTimeZone(TimeZone.getTimeZone("GMT-4")); // give a timezone reference for formating
		String formattedDate = sdf.format(date);
		String[] splitDate = formattedDate.split("-");
		return splitDate[2] + "/" + splitDate[1] + "/" + splitDate[0].substring(2);
	}

	/**
	 * Sizes the view to the full screen width with a 4:3 height. The division happens first, so a
	 * 1082-pixel width gives 270 * 3 = 810 pixels high.
	 */
	@SuppressLint("NewApi")
	public void setLayoutToScreenWidth(View p_layout)
	{
		int width = 0;
		int height = 0;

		WindowManager wm = (WindowManager) SelviFenApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		try
		{
			display.getSize(size);
			width = size.x;
			height = size.y;

		}
		catch (NoSuchMethodError npe)
		{
			// Older platforms without Display.getSize fall back to the deprecated width and height
			// getters.
			width = display.getWidth();
			height = display.getHeight();
		}
		height = (width / 4) * 3;
		LinearLayout.LayoutParams lpCaption = new LinearLayout.LayoutParams(width, height);
		p_layout.setLayoutParams(lpCaption);
	}

	public boolean isDebugMode()
	{
		return SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);
	}

	/**
	 * Orders POIs by ascending distance to the user, nearest first; equal distances compare as 0.
	 */
	public Comparator<POI> poiDistanceComparator()
	{
		return new Comparator<POI>()
		{
			public int compare(POI poi1, POI poi2)
			{
				double distPoi1 = poi1.getDistanceToUser();
				double distPoi2 = poi2.getDistanceToUser();
				return distPoi1 > distPoi2 ? +1 : distPoi1 < distPoi2 ? -1 : 0;
			}
		};
	}

	/**
	 * Plays the pattern once, because a repeat index of -1 disables looping.
	 */
	public void vibrate(long[] pattern)
	{

		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);

	}

	/**
	 * Returns a value from min up to below max, because nextDouble lies in [0,1). With min 10 and
	 * max 20, a draw of 0.55 gives 5 plus 10 = 15.
	 */
	public static long randLong(long min, long max)
	{

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		long randomNum = (long) (rand.nextDouble() * (max - min)) + min;

		return randomNum;
	}
}
