/*
 * Reloads the activity's current page each time the action fires, ignoring any exception from the
 * reload.
 */
package com.pelrelio.browser;

import app.blacklist.ActionListener;

/**
 * Reloads the current page when the action fires.
 */
public final class ReloadActionListener implements ActionListener {
    public final MainActivity activity;
    public ReloadActionListener(MainActivity activity) { this.activity = activity; }
    @Override public final void onAction() {
        try {
            MainActivity a = activity;
            a.reloadCurrent();
        } catch (Exception ignored) {}
    }
}
