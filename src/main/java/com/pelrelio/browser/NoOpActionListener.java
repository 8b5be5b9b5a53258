package com.pelrelio.browser;

import app.blacklist.ActionListener;

/**
 * Action listener that does nothing.
 */
public final class NoOpActionListener implements ActionListener {
    /**
     * Left empty on purpose, for callers that need a listener.
     */
    @Override public final void onAction() {}
}
