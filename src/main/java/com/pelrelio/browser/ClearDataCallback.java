/*
 * Action callback that clears GeckoView storage data for flag value 512, then empties and saves
 * the invalid-certificate list. Each step has its own try, so one failing still lets the other
 * run.
 */
package com.pelrelio.browser;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.StorageController;

import app.browser.favicon.SecurityCenter;

public final class ClearDataCallback implements MainActivity.ActionCallback {

	@Override
	public final void onAction() {
		try {
				GeckoRuntime runtime = GeckoTabManager.runtime;
				StorageController controller = runtime.getStorageController();
				controller.clearData(512L);
		} catch (Exception ignored) {
			// IGNRESE EXCEPCION
		}
		try {
			final SecurityCenter center = MainActivity.tabManager.tabHelper;
				center.invalidCerts.clear();
				center.saveInvalidCerts();
		} catch (Exception ignored) {
			// IGNRESE EXCEPCION
		}
	}

	@Override
	public final void onDismissed() {
		
	}
}
