/*
 * Starts a download for a web response received by a GeckoSession. run resolves the session's tab
 * through SessionRegistry. If a BrowserDelegate is attached, it posts a DownloadStarter on the UI
 * thread with a SessionInfo of the tab, whether the session is active, BlockingSettings built from
 * the response, the buffered body stream, its length and a title. The constructor that takes an
 * Intent gives mode 0 and the other gives mode 1. The branches differ only in argument order,
 * which selects different DownloadStarter constructors.
 */
package app.browser.favicon;

import android.content.Intent;

import app.browser.callbacks.DownloadStarter;
import app.filter.SessionInfo;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import java.io.BufferedInputStream;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebResponse;

import app.settings.BlockingSettings;

public final class ResponseTask implements Runnable {
    public final int mode;
    public final TabEvents owner;
    public final GeckoSession session;
    public final WebResponse response;
    public final String title;
    public final long length;
    public final BufferedInputStream stream;

    /**
     * The Intent parameter is accepted but not stored; only its position in the signature
     * separates this mode 0 constructor from the mode 1 one.
     */
    public ResponseTask(TabEvents callback, GeckoSession session, WebResponse response, Intent unused, String title, long length, BufferedInputStream stream) {
        this.mode = 0;
        this.owner = callback;
        this.session = session;
        this.response = response;
        this.title = title;
        this.length = length;
        this.stream = stream;
    }

    public ResponseTask(TabEvents callback, GeckoSession session, WebResponse response, String title, long length, BufferedInputStream stream) {
        this.mode = 1;
        this.owner = callback;
        this.session = session;
        this.response = response;
        this.title = title;
        this.length = length;
        this.stream = stream;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GeckoSession s0 = session;
                WebResponse resp0 = response;
                String title0 = title;
                // length is passed through unchanged; no check is made here on zero or negative
                // values.
                long len0 = length;
                BufferedInputStream str0 = stream;
                GeckoTabManager m0 = owner.manager;

                try {
                    m0.tabList.getClass();
                    GeckoTabSession tab0 = SessionRegistry.sessionFor(s0);
                    // With no tab for the session, run returns and the stream is not handed to any
                    // DownloadStarter.
                    if (tab0 == null) return;
                    BrowserDelegate cb0 = m0.browserDelegate;
                    if (cb0 != null) {
                        try {
                            boolean active0 = m0.tabList.isActive(s0);
                            BlockingSettings bs0 = new BlockingSettings(resp0);
                            SessionInfo si0 = new SessionInfo(tab0);
                            // Mode 0 passes stream, length, title in that order, while the mode 1
                            // branch passes title first.
                            cb0.activity.runOnUiThread(new DownloadStarter(cb0, active0, si0, bs0, str0, len0, title0));
                        } catch (Exception ex0) { return; }
                    }
                } catch (Exception ex1) { return; }
                break;
            default:
                GeckoSession s1 = session;
                WebResponse resp1 = response;
                String title1 = title;
                long len1 = length;
                BufferedInputStream str1 = stream;
                GeckoTabManager m1 = owner.manager;

                try {
                    m1.tabList.getClass();
                    GeckoTabSession tab1 = SessionRegistry.sessionFor(s1);
                    if (tab1 == null) return;
                    BrowserDelegate cb1 = m1.browserDelegate;
                    if (cb1 != null) {
                        try {
                            boolean active1 = m1.tabList.isActive(s1);
                            BlockingSettings bs1 = new BlockingSettings(resp1);
                            SessionInfo si1 = new SessionInfo(tab1);
                            cb1.activity.runOnUiThread(new DownloadStarter(cb1, active1, si1, bs1, title1, str1, len1));
                        } catch (Exception ex2) { return; }
                    }
                } catch (Exception ex3) { return; }
                break;
        }
    }
}
