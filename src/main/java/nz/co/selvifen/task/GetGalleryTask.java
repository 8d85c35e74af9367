/*
 * Fetches a POI's gallery images off the UI thread. doInBackground takes the POI id from the first
 * parameter and calls APIClient, then onPostExecute wraps the list, which is null when fetching
 * fails, in a TaskResult and hands it to the callback.
 */
package nz.co.selvifen.task;

import android.os.AsyncTask;

import java.util.List;

import nz.co.welrolor.GalleryImage;

public class GetGalleryTask extends AsyncTask<Long, Integer, List<GalleryImage>> {
	private GalleryTaskCallback callback;

	public GetGalleryTask(GalleryTaskCallback callback){
		this.callback = callback;
	}
	
	@Override
	protected List<GalleryImage> doInBackground(Long... params) {
		
		// At least one id must be passed to execute, or params[0] throws
		// ArrayIndexOutOfBoundsException.
		long poiId = params[0];
		return APIClient.getImagesForPOI(poiId);
	}
	
	@Override
	protected void onPostExecute(List<GalleryImage> result) {
		TaskResult<List<GalleryImage>> taskResult = new TaskResult<List<GalleryImage>>(true, result);
		callback.taskComplete(taskResult);
		super.onPostExecute(result);
	}

}
