/*
 * Serves two callback roles, and the three Object fields mean different things in each. As
 * OnTabReady, manager is a TabOpenHandler, request is a SessionInfo and payload is a URL to open.
 * As a GeckoResult value listener, manager is the GeckoTabManager, request is the
 * WebExtensionController and payload is an extension key to install.
 */
package app.browser.callbacks;

import android.os.Handler;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.dispatch.TaskRunnable;

import app.filter.SessionInfo;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtensionController;

public final class GeckoBindingCallback implements GeckoTabManager.OnTabReady, GeckoResult.OnValueListener {

    public final Object manager;
    public final Object request;
    public final Object payload;

    public GeckoBindingCallback(Object manager, Object request, Object payload) {
        this.manager = manager;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public void onReady() {
        SessionInfo sessionInfo = (SessionInfo) this.request;
        String url = (String) this.payload;
        // These casts sit before the try, so wrong field types throw ClassCastException to the
        // caller.
        MainActivity activity = ((MainActivity.TabOpenHandler) this.manager).activity;
        try {
            // If opening throws, the method returns and the refresh below is skipped.
            MainActivity.openUrl(sessionInfo, activity, url);
        } catch (Exception ignored) {
            return;
        }
        Runnable updateTask = activity.refreshTask;
        try {
            Handler handler = activity.handler;
            Runnable task = updateTask;
            // Removing pending copies first keeps at most one refresh queued on the handler.
            handler.removeCallbacks(task);
            activity.handler.post(updateTask);
        } catch (Exception ignored) {
        }
    }

    @Override
    public GeckoResult onValue(Object value) {
        // The incoming value is not read.
        Object ignored = value;
        GeckoTabManager tabManager = (GeckoTabManager) this.manager;

        WebExtensionController controller = (WebExtensionController) this.request;

        TaskRunnable postTask =
                new TaskRunnable(
                        11,
                        tabManager,
                        controller
                );
        // Posted before the install starts, so it does not wait for the install result.
        tabManager.postToUi(postTask);

        String extensionKey = (String) this.payload;
        GeckoResult installedExtension =
                controller.install(extensionKey);
        // Returning the install's GeckoResult chains it, so the next step in the caller's chain
        // receives the install outcome.
        return installedExtension;
    }

    // onValue_2 and onException were copies of GeckoView's process-manager internals
    // (GeckoProcessManager bind/retry); they are cut (see readme-notes.txt).
}
