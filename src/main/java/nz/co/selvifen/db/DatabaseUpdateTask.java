/*
 * Runs createOrReplaceDB on a background thread and hands its result to the optional callback on
 * the main thread.
 */
package nz.co.selvifen.db;

import android.content.Context;
import android.os.AsyncTask;

public class DatabaseUpdateTask extends AsyncTask<Integer, Integer, Boolean> {

	private Context context;
	
	private DatabaseUpdateTaskCallback callback;
	
	public DatabaseUpdateTask(final Context context, final DatabaseUpdateTaskCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(final Integer... params) {
		
		// A failed copy throws here, so the callback is not reached.
		return DataSQLManager.createOrReplaceDB(context);
		
	}
	
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.taskComplete(result);
		}
	}
	
}
