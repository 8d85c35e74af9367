/*
 * Tells a caller that work finished, reporting only success or failure.
 */
package nz.co.selvifen.task;

public interface TaskCallback {
	public void taskComplete(boolean successful);
}
