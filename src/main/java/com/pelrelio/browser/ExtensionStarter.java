/*
 * Resets the activity's extension state to Running with zeroed failure and retry counts, then asks
 * the shared tab manager to restart the extension. The state is set before the restart call, and
 * any exception is swallowed.
 */
package com.pelrelio.browser;

import com.pelrelio.geckobrowser.gecko.MidessExtension;

/** Marks the extension as running, clears its counters and restarts it. */
public final class ExtensionStarter {
    public final MainActivity activity;
    public ExtensionStarter(MainActivity a) { this.activity = a; }

    public final void startExtension() {
        try {
            MidessExtension.ExtensionState registry = activity.extension;
            registry.status = MidessExtension.ExtensionStatus.Running;
            registry.failureCount = 0;
            registry.retryCount = 0;
            MainActivity.tabManager.restartExtension();
        } catch (Exception ignored) {}
    }
}
