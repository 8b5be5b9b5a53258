/*
 * Switches the GeckoRuntime's secure-DNS setting between 1 and 0 and saves the choice under
 * "startdns" in FilterPreferences. It then posts a DnsUpdateTask to the tab manager's UI handler.
 * Nothing happens if the static runtime is null or already holds the requested value, and any
 * exception is swallowed.
 */
package com.pelrelio.geckobrowser.gecko;

import android.content.SharedPreferences;

import app.DnsUpdateTask;
import app.filter.FilterPreferences;

import com.pelrelio.browser.BrowserDelegate;

import org.mozilla.geckoview.GeckoRuntime;

public final class DnsSecureToggle {
    public final GeckoTabManager tab;
    public final BrowserDelegate mainActivityRef;


    public DnsSecureToggle(GeckoTabManager tab, BrowserDelegate mainActivityRef) {
        this.tab = tab;
        this.mainActivityRef = mainActivityRef;
    }

    public final void setDnsSecure(boolean toggle) {
        final GeckoTabManager tab;
        try {
            tab = this.tab;
            GeckoRuntime runtime = GeckoTabManager.runtime;
            if (runtime != null
                    && runtime.getSettings().getNetworkDnsSecure() != (toggle ? 1 : 0)) {
                GeckoTabManager.runtime.getSettings().setNetworkDnsSecure(toggle ? 1 : 0);
                SharedPreferences preferences = FilterPreferences.getInstance(tab.context).prefs;
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("startdns", toggle ? 1 : 0);
                // commit writes synchronously, so the value is stored before the UI task is
                // posted.
                edit.commit();
                tab.uiHandler.post(new DnsUpdateTask(this, toggle));
            }
        } catch (Exception ignored) { }
    }
}
