/*
 * Handles clicks on the image view that the site data dialog registers it on: it clears the tab
 * manager's visited URL list, saves the now empty list, then dismisses through the dialog's
 * callback holder.
 */
package app.dialog;

import android.view.View;

import app.browser.callbacks.ActivityCallbackHolder;
import app.cache.ClickGuard;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

public final class SearchCloseListener implements View.OnClickListener {
    public final SiteDataDialog dialog;

    public SearchCloseListener(SiteDataDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The guard runs first; after it, nothing more happens when the dialog has no callback
            // holder.
            ClickGuard.guard(view);
            ActivityCallbackHolder callback = this.dialog.callback;
            if (callback != null) {
                GeckoTabManager tabManager = MainActivity.tabManager;
                tabManager.visitedUrls.clear();
                tabManager.saveVisitedUrls();
                callback.callback.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
