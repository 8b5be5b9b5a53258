/*
 * Kotlin Function1 callback that receives a tab index from the tab strip. By default it switches
 * asynchronously to the tab at that index when the tab has a non-empty content description, and
 * otherwise queues MainActivityAction 7 on the UI thread. Code 0 hides the keyboard, overlay and
 * panel when the tab is missing or shows the fixed data page. invoke always returns null.
 */
package app.browser.callbacks;

import app.browser.favicon.SessionRegistry;
import app.filter.SessionInfo;
import app.tabs.TabEntry;

import com.pelrelio.browser.MainActivity;

import kotlin.jvm.functions.Function1;

/**
 * Callback that receives a tab index from the tab strip; {@code action} selects the behaviour.
 */
public final class TabIndexCallback implements Function1 {
    public final int action;
    public final MainActivity activity;

    public TabIndexCallback(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object value) {
        final MainActivity a = activity;
        Object result = null;
        switch (action) {
            default: {
                try {
                    if (a.browserTabs != null) {
                        // The argument is unboxed as an Integer; any other type throws, and the
                        // exception is dropped.
                        final int INDEX = (Integer) value;
                        final TabEntry TAB = a.browserTabs.getTab(INDEX);

                        if (TAB != null && !TAB.contentDescription.equals("")) {
                            // The same index picks the SessionInfo from SessionRegistry's tab
                            // list, so the strip and the registry must use the same ordering.
                            final SessionInfo OTHER = (SessionInfo) SessionRegistry.getTabList().get(INDEX);
                            // TabLoadCallback receives the activity, the session and the index, to
                            // handle the async selection.
                            MainActivity.tabManager.selectTabAsync(OTHER, new TabLoadCallback(a, OTHER, INDEX));
                        } else {
                            a.runOnUiThread(new MainActivityAction(a, 7));
                        }
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 0: {
                try {
                    final TabEntry tab = a.browserTabs.getTab(((Integer) value).intValue());
                    final String URL_BASE_64 = "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=";

                    // A null tab, or one whose description equals this fixed data URL, is treated
                    // as the blank page, so the keyboard, overlay and panel are hidden.
                    if (tab == null || tab.contentDescription.equals(URL_BASE_64)) {
                        a.hideKeyboard();
                        a.hideOverlay();
                        a.hidePanel();
                    }
                } catch (Exception e) {
                }
                break;
            }
        }

        return result;
    }
}
