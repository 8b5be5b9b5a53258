/*
 * Receives the user's answer to the new-window prompt and stores it for the host: 2 when granted
 * and 1 when rejected, each after the interface's default handling. Failures are logged and not
 * rethrown.
 */
package app.browser.favicon;

import android.util.Log;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import org.mozilla.geckoview.GeckoSession;

public final class NewWindowPermissionCallback implements GeckoSession.PermissionDelegate.Callback {

    private final GeckoTabManager tabManager;
    private final String url;
    /**
     * str is the host taken from the blocked request's URI by NavigationHandler.
     */
    public NewWindowPermissionCallback(GeckoTabManager tabManager, String str) {
        this.tabManager = tabManager;
        this.url = str;
    }
    @Override
    public final void grant() {
        try {
            GeckoSession.PermissionDelegate.Callback.super.grant();
            tabManager.appSettings.setZoomLevel(2, url);
        } catch (Exception ec) {
            Log.e("NavigationDelegate", "NewWindow", ec);
        }
    }
    @Override
    public final void reject() {
        try {
            GeckoSession.PermissionDelegate.Callback.super.reject();
            tabManager.appSettings.setZoomLevel(1, url);
        } catch (Exception ec) {
            Log.e("NavigationDelegate", "NewWindow", ec);
        }
    }
}
