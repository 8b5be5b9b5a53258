/*
 * Holds a callback and the executor to run it on, plus a mutable job and pane listener that both
 * start null.
 */
package pane;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import app.settings.BlockingSettings;

import tasks.PaneJob;

public final class PaneCallbackHolder {
    public PaneJob job;
    public SlidingPaneLayout.PaneListener listener;
    public final BlockingSettings callback;
    public final Executor executor;

    public PaneCallbackHolder(BlockingSettings blockingSettings, Executor executor) {
        // A null executor throws here at once.
        Intrinsics.checkNotNullParameter(executor, "executor");
        this.callback = blockingSettings;
        this.executor = executor;
    }
}
