/*
 * Fixed pair that carries a MainActivity and a SiteDataDialog together as one object; it has no
 * behaviour of its own.
 */
package app.browser.callbacks;

import app.dialog.SiteDataDialog;

import com.pelrelio.browser.MainActivity;

/**
 * Guarda o par (activity, callback) de {@link MainActivity}.
 */
public final class ActivityCallbackHolder {

    public final MainActivity activity;
    public final SiteDataDialog callback;

    public ActivityCallbackHolder(MainActivity activity, SiteDataDialog callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
