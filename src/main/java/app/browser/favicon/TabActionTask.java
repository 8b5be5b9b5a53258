/*
 * Performs one action on a tab for the tab manager, chosen by action. Action 0 loads the manager's
 * URL. Action 1 restores the saved state and reopens the session. Action 2 loads an inline data
 * page and reports the URL change. Any other value tells the tab listener the tab was added. Every
 * branch swallows its exceptions.
 */
package app.browser.favicon;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import org.mozilla.geckoview.GeckoSession;

public final class TabActionTask implements Runnable {
    public final GeckoTabManager tabManager;
    public final GeckoTabSession tab;
    public final int action;
    public TabActionTask(GeckoTabManager tabManager, GeckoTabSession tab, int action) {
        this.action = action;
        this.tabManager = tabManager;
        this.tab = tab;
    }
    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Load the browser url
                try {
                    tab.loadUri(tabManager.url);
                } catch (Exception ignored) {
                }
                break;
            }
            case 1: {
                // Restore the saved session state and reopen the tab
                try {
                    GeckoTabSession currentTab = tabManager.getActiveTab();
                    // A tab counts as current when its hash code matches the active tab's; with no
                    // active tab the left side is 0, so only a tab whose hash code is 0 would
                    // match.
                    boolean isCurrent = (currentTab != null ? currentTab.hashCode() : 0) == tab.hashCode();
                    GeckoSession.SessionState state = GeckoSession.SessionState.fromString(tab.savedState);
                    // When fromString yields null, the tab reopens without restoring any state.
                    if (state != null) {
                        tab.restoreState(state);
                    }
                    // Delegates are attached before the session opens on the shared runtime, so
                    // they are in place for its first events.
                    tabManager.setupSessionDelegates(tab);
                    tab.open(GeckoTabManager.runtime);
                    // Only the tab that was current is re-activated, shown in the view, marked
                    // active for extensions and announced. Each step has its own try, so one
                    // failure does not skip the rest.
                    if (isCurrent) {
                        try {
                            tabManager.tabList.activate(tab);
                        } catch (Exception ignored) {
                        }
                        try {
                            tabManager.geckoView.setSession(tab);
                        } catch (Exception ignored) {
                        }
                        try {
                            GeckoTabManager.runtime.getWebExtensionController().setTabActive(tab, true);
                        } catch (Exception ignored) {
                        }
                        GeckoTabManager.TabEvents listener = tabManager.tabListener;
                        if (listener != null) {
                            listener.onTabAdded(tab);
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 2: {
                try {
                    // Flag 64 and the inline page go straight to the loader; the listener then
                    // receives whatever URI the tab reports right after the call.
                    tab.loadUriWithFlags(64, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
                    GeckoTabManager.TabEvents listener = tabManager.tabListener;
                    if (listener != null) {
                        listener.onUrlChanged(tab.getCurrentUri(), tab);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            // Action 3 does the same as the default branch.
            case 3: {
                try {
                    GeckoTabManager.TabEvents listener = tabManager.tabListener;
                    if (listener != null) {
                        listener.onTabAdded(tab);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                try {
                    GeckoTabManager.TabEvents listener = tabManager.tabListener;
                    if (listener != null) {
                        listener.onTabAdded(tab);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
