/*
 * Receives a finished task's result, with its element type chosen per call.
 */
package nz.co.selvifen.task;

public interface GalleryTaskCallback {
	
	public <E> void taskComplete(TaskResult<E> result);

}
