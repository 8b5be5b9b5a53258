// Stand-in for GeckoView's engine glue (org.mozilla.gecko), part of the Gecko engine, which is not rebuilt here.
// Declarations only, with the obfuscated names of the one library branch that reaches it (app/video DelayedTask
// kind 5): the engine's network-state manager, which has no engine to report to here.
package org.mozilla.gecko;

public class GeckoNetworkManager {
    /** The manager's events. */
    public enum a_2 {
        enableNotifications
    }

    static GeckoNetworkManager instance;

    GeckoNetworkManager() {
    }

    /** The single manager. */
    public static synchronized GeckoNetworkManager a() {
        if (instance == null) {
            instance = new GeckoNetworkManager();
        }
        return instance;
    }

    a_2 lastEvent;

    /** Handles one event; with no engine behind it, it is only recorded. */
    public void c(a_2 event) {
        this.lastEvent = event;
    }
}
