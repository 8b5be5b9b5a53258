package app;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.DnsSecureToggle;

/**
 * Posted on the UI handler after the secure DNS setting changed: the UI is brought up to date
 * with the new setting.
 */
public final class DnsUpdateTask implements Runnable {
    public final DnsSecureToggle toggle;
    public final boolean enabled;

    public DnsUpdateTask(DnsSecureToggle toggle, boolean enabled) {
        this.toggle = toggle;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Runs on the UI handler. A toggle without an activity reference does nothing, and any
        // exception is dropped so the handler keeps running.
        try {
            BrowserDelegate browserDelegate = this.toggle.mainActivityRef;
            if (browserDelegate != null) {
                browserDelegate.postUpdate();
            }
        } catch (Exception ignored) {
        }
    }
}
