/*
 * Adapts a SurfaceHelperTask to Callable, for example for ThreadUtils.callOnLooper, and always
 * returns null.
 */
package app.video;

import java.util.concurrent.Callable;

public final class RunnableCallable implements Callable<Object> {
	public final SurfaceHelperTask task;

	public RunnableCallable(SurfaceHelperTask task) {
		this.task = task;
	}

	@Override
	public final Object call() {
		task.run();
		return null;
	}
}
