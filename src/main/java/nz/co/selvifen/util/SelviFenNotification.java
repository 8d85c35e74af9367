package nz.co.selvifen.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import nz.co.selvifen.SelviFenMapActivity;
import nz.co.brivator.R;

/**
 * Shows a server message as a system notification that opens the map.
 */
public class SelviFenNotification {

	/**
	 * The id is the message's hash, so different messages get their own notifications and a
	 * repeated message replaces its earlier one.
	 */
	public static void sendNotification(Context context, String message) {
		int id = String.valueOf(message).hashCode();

		Intent intent = new Intent(context, SelviFenMapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.unknown)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, builder.build());
	}
}
