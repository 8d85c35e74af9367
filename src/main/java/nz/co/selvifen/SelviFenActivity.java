/*
 * Shows the splash screen and then opens the map screen, first bringing the local database up to
 * date if DataSQLManager reports it stale. In that case the map starts from the update task's
 * callback once the task finishes; otherwise it starts after a fixed splash delay.
 */
package nz.co.selvifen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.db.DataSQLManager;
import nz.co.selvifen.db.DatabaseUpdateTask;
import nz.co.selvifen.db.DatabaseUpdateTaskCallback;
import nz.co.selvifen.util.APP_CONSTANTS;
import nz.co.selvifen.util.AppWatcher;
import nz.co.brivator.R;

public class SelviFenActivity extends Activity {

	static final String TAG = SelviFenActivity.class.getName();

	protected int progress;

	final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppWatcher.GetInstance().setInBackGround(false);
		
		this.setContentView(R.layout.splash);

		if (!DataSQLManager.isUpToDate(SelviFenActivity.this)) {
			DatabaseUpdateTask dbtask = new DatabaseUpdateTask(SelviFenActivity.this, callback);
			dbtask.execute(new Integer[0]);
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startMapActivity();
				}
			}, APP_CONSTANTS.SPLASH_DELAY);
		}
	}

	/**
	 * Starts the map on completion regardless of the boolean result.
	 */
	DatabaseUpdateTaskCallback callback = new DatabaseUpdateTaskCallback() {

		@Override
		public void taskComplete(boolean result) {
			startMapActivity();
		}
	};

	/**
	 * initUpdateId runs before the map starts on both paths. finish removes the splash, so
	 * pressing back from the map does not return to it.
	 */
	private void startMapActivity() {
		DataManager.GetInstance().initUpdateId();
		Intent i = new Intent(SelviFenActivity.this, SelviFenMapActivity.class);
		startActivity(i);
		finish();
	}

}
