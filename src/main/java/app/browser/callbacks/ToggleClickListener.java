/*
 * Click listener whose code 0 flips the shared static GeckoTabManager.drawOverTabs flag while the
 * view is visible, guarding the view first; code 1 and any other code do nothing.
 */
package app.browser.callbacks;

import android.view.View;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.cache.ClickGuard;

/**
 * Click handler; action 0 toggles drawing over tabs, action 1 does nothing.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final int action;

    public ToggleClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 1: {
                break;
            }
            case 0: {
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    // The flag is static, so this read followed by a write inverts whatever value
                    // it holds app-wide on each click.
                    final boolean ENABLED = GeckoTabManager.drawOverTabs.enabled;
                    GeckoTabManager.drawOverTabs.setEnabled(!ENABLED);
                }

                break;
            }
        }
    }

    private void handleView(View v) {
    }
}
