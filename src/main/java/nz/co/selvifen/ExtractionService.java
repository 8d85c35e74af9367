/*
 * Runs as an unbound started service that, on each start, checks whether the database is in use
 * and asks for the next poll, logging each step. onStartCommand picks the branch. In the busy
 * branch, pauseExec first drops any hitServer runnable queued on the handler before the next poll
 * is requested. setNextExecution only logs the delay it is given. The return value
 * START_NOT_STICKY means the system does not recreate the service after killing it unless new
 * start requests are pending.
 */
package nz.co.selvifen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.LogSelviFen;
import nz.co.brivator.R;

public class ExtractionService extends Service
{
	private int POLL_TIME;
	private boolean serviceActive = true;
	private boolean devMode = false;
	
	AlarmManager am;
	Intent alarmIntent;
	PendingIntent pendingIntent;
	
	public void setNextExecution(long delay)
	{
		Log.i("", "my service setNextExecution " + delay);
	}
	
	 public void pauseExec()
	  {
		 handler.removeCallbacks(hitServer);
		 Log.i("", "my service pauseExec");
	  }
	 
	 private void startService(Context context) 
		{
			LogSelviFen.d(ExtractionService.class.getName(), 
					"my service Waking up service");
			if (!DataManager.GetInstance().isDbInUse()) 
			{
				LogSelviFen.d(ExtractionService.class.getName(), 
						"my service EXTRACTOR db not in use  - polling");
			}
			else
			{ 
				LogSelviFen.d(ExtractionService.class.getName(), 
						"my service EXTRACTOR db in use  - polling in  " + APP_CONSTANTS.REPOLL_TIME + "ms");
			}
			
		}
	 
	 private void scheduleNextPoll() 
		{
			setNextExecution(APP_CONSTANTS.POLL_TIME);
			Log.i("", "my service next execution set for  " + APP_CONSTANTS.POLL_TIME);
		}
	  
	 long stopTime = 0;
	 long startTime = 0;
	 
	 Calendar c = Calendar.getInstance();

	/**
	 * The handler is created with the service, so it is bound to the looper of the thread that
	 * builds it; removeCallbacks in pauseExec only affects runnables queued on this handler.
	 */
	Handler handler = new Handler();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i("", "my service onCreate");
		
		// The dev boolean resource picks either the dev or the production interval for POLL_TIME.
		devMode = SelviFenApplication.getAppContext().getResources().getBoolean(R.bool.dev);
		POLL_TIME = devMode?APP_CONSTANTS.POLL_TIME_DEV:APP_CONSTANTS.POLL_TIME;
	}

  Runnable hitServer = new Runnable() {
	public void run() {
		Log.i("", "my service starting extractor");
	}
   };
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		
		Log.i("", "my service onStartCommand");

			if (!DataManager.GetInstance().isDbInUse())
			{ 
				LogSelviFen.d(ExtractionService.class.getName(), 
						"my service EXTRACTOR db not in use  - polling");
			
					
					scheduleNextPoll();
			
			}
			else
			{ 
				LogSelviFen.d(ExtractionService.class.getName(), 
						"my service EXTRACTOR db in use  - polling in  " +APP_CONSTANTS.REPOLL_TIME + "ms");
				
			
					pauseExec();
					scheduleNextPoll();
			

			}
		
		
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		pendingIntent = null;
		pauseExec(); 
		this.stopSelf();
		
		LogSelviFen.d(ExtractionService.class.getName(), "myservice Extraction service destroyed ");
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service is used only through start
		// intents.
		return null;
	}

}
