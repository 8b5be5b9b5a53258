/*
 * Forwards the orientation captured at construction to the shared Gecko runtime when run,
 * discarding any exception the call throws.
 */
package app.browser.favicon;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

public final class OrientationTask implements Runnable {
	public final int orientation;

	public OrientationTask(int orientation) {
		this.orientation = orientation;
	}

	@Override
	public void run() {
		int storedOrientation = orientation;
		try {
			GeckoTabManager.runtime.orientationChanged(storedOrientation);
		} catch (Exception ignored) {
		}
	}
}
