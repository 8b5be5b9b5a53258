/*
 * Runnable whose run does nothing, for places that need a no-op task.
 */
package com.pelrelio.browser.component;

public final class EmptyRunnable implements Runnable {
	@Override
	public void run() {
		// void runnable
	}
}
