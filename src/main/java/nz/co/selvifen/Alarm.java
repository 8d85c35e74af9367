package nz.co.selvifen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm broadcast, logs each time it fires and starts the extraction service.
 */
public class Alarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("", "my service Alarm fired ");
		context.startService(new Intent(context,ExtractionService.class));
	}
}
