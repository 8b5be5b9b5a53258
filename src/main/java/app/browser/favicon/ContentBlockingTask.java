/*
 * Records a content-blocking event on the tab that owns a GeckoSession and forwards it to the UI
 * thread. run finds the tab through SessionRegistry and stores the event, wrapped in a
 * BlockEventHolder, as the tab's siteState. If a BrowserDelegate is attached, it then posts a
 * BlockEventUpdate built from a SessionInfo of the tab and a flag saying whether the session is
 * the active tab. The two branches differ only in the last BlockEventUpdate argument: mode 0
 * passes 1 and any other mode passes 0. Any exception ends run silently.
 */
package app.browser.favicon;

import app.browser.callbacks.BlockEventUpdate;
import app.filter.BlockEventHolder;
import app.filter.SessionInfo;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoSession;

public final class ContentBlockingTask implements Runnable {
    public final int mode;
    public final TabEvents owner;
    public final GeckoSession session;
    public final ContentBlocking.BlockEvent event;

    public ContentBlockingTask(TabEvents callback, GeckoSession session, ContentBlocking.BlockEvent event, int mode) {
        this.mode = mode;
        this.owner = callback;
        this.session = session;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GeckoSession s0 = this.session;
                ContentBlocking.BlockEvent ev0 = this.event;
                GeckoTabManager m0 = owner.manager;
                try {
                    // getClass() throws NullPointerException when tabList is null, and the outer
                    // catch turns that into a quiet return before any tab state is touched.
                    m0.tabList.getClass();
                    GeckoTabSession tab0 = SessionRegistry.sessionFor(s0);
                    // A session with no registered tab is ignored, so nothing is stored and
                    // nothing is posted.
                    if (tab0 == null) return;

                    BlockEventHolder holder0 = new BlockEventHolder(ev0);
                    // siteState is replaced before the delegate check, so the tab keeps the latest
                    // event even when no delegate is attached.
                    tab0.siteState = holder0;
                    // The active flag is read on this thread before the post, not when the UI
                    // thread runs the update.
                    boolean active0 = m0.tabList.isActive(s0);
                    BrowserDelegate d0 = m0.browserDelegate;
                    if (d0 != null) {
                        try {
                            SessionInfo info0 = new SessionInfo(tab0);
                            d0.activity.runOnUiThread(new BlockEventUpdate(d0, active0, info0, holder0, 1));
                        } catch (Exception ex0) { return; }
                    }
                } catch (Exception ex1) { return; }
                break;
            default:
                GeckoSession s1 = this.session;
                ContentBlocking.BlockEvent ev1 = this.event;
                GeckoTabManager m1 = owner.manager;
                try {
                    m1.tabList.getClass();
                    GeckoTabSession tab1 = SessionRegistry.sessionFor(s1);
                    if (tab1 == null) return;

                    BlockEventHolder holder1 = new BlockEventHolder(ev1);
                    tab1.siteState = holder1;
                    boolean active1 = m1.tabList.isActive(s1);
                    BrowserDelegate d1 = m1.browserDelegate;
                    if (d1 != null) {
                        try {
                            SessionInfo info1 = new SessionInfo(tab1);
                            d1.activity.runOnUiThread(new BlockEventUpdate(d1, active1, info1, holder1, 0));
                        } catch (Exception ex2) { return; }
                    }
                } catch (Exception ex3) { return; }
                break;
        }
    }
}
