/*
 * Receives the rebuild result once DatabaseUpdateTask finishes.
 */
package nz.co.selvifen.db;

public interface DatabaseUpdateTaskCallback {

	public void taskComplete(final boolean result);
	
}
