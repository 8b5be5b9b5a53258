/*
 * Action callback that wipes browser data in two independent steps: first GeckoView storage data
 * for flag value 512 plus the data of the tab manager's session context, then the
 * invalid-certificate list, which is emptied and saved. A failure in the first step does not stop
 * the second.
 */
package com.pelrelio.browser;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.StorageController;

import app.browser.favicon.SecurityCenter;

public final class ClearAllDataCallback implements MainActivity.ActionCallback {

	@Override
	public final void onAction() {
		try {
			GeckoRuntime runtime = GeckoTabManager.runtime;
			StorageController controller = runtime.getStorageController();
			controller.clearData(512L);

			runtime = GeckoTabManager.runtime;
			final String token = MainActivity.tabManager.contextId;
			controller = runtime.getStorageController();
			controller.clearDataForSessionContext(token);
		} catch (Exception exception) {
		}

		try {
			final SecurityCenter center = MainActivity.tabManager.tabHelper;
			center.invalidCerts.clear();
			center.saveInvalidCerts();
		} catch (Exception exception2) {
		}
	}

	@Override
	public final void onDismissed() {

	}
}
