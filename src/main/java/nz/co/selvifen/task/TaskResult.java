package nz.co.selvifen.task;

/**
 * Outcome of a background task, handed to its callback.
 */
public class TaskResult<E> {

	private boolean success;
	private E result;

	public TaskResult(boolean success, E result) {
		this.success = success;
		this.result = result;
	}

	public boolean isSuccess() {
		return success;
	}

	public E getResult() {
		return result;
	}

}
