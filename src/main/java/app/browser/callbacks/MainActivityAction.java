/*
 * Runs one MainActivity operation picked by an integer action code, usually posted to the
 * activity's handler so it runs on that handler's thread. run switches on the code and works on
 * the activity's views and the static MainActivity.tabManager. Some codes chain to others by
 * posting a new MainActivityAction: 3 clears sessions and then posts 15, 7 clears sessions and
 * then posts 18, and 11 posts 5. Most branches swallow any exception, so a failure at one step
 * silently skips the rest of that branch.
 */
package app.browser.callbacks;

import app.browser.favicon.SessionRegistry;
import app.tabs.TabEntry;
import app.cache.ImageCache;
import app.filter.SessionInfo;
import androidx.appcompat.content.res.AppCompatResources;
import app.util.UrlUtils;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrelio.browser.AllowedHosts;
import com.pelrelio.browser.CacheCleanCallback;
import com.pelrelio.browser.CacheCleanCallbackTwo;
import com.pelrelio.browser.ClearAllDataCallback;
import com.pelrelio.browser.ClearDataCallback;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.ServiceDetector;
import com.pelrelio.browser.component.TabBar;
import com.pelrelio.configuration.ConfigurationService;

import java.util.ArrayList;
import java.util.List;

public final class MainActivityAction implements Runnable
{
    /**
     * Activity whose views, handler and helpers every branch reads or changes.
     */
    public final MainActivity activity;
    /**
     * Selects the branch in run; codes 0 to 18 have their own case, and any other value, negative
     * ones included, falls to the service-banner branch.
     */
    public final int action;
    
    public MainActivityAction(final MainActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }
    
    /**
     * Each call runs exactly one branch, so the same instance can be posted again and will repeat
     * the same work.
     */
    @Override
    public final void run() {
        // Cases 15 and 18 compare the current cookie policy against this value and open a tab only
        // when it matches.
        final CookiePolicy allowed = CookiePolicy.Allow;
        final MainActivity activity = this.activity;
        switch (this.action) {
            case 18: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    // This break sits inside the try, so it leaves the whole switch: no tab opens,
                    // and afterReset is not called.
                    if (MainActivity.getCookiePolicy() != allowed) {
                        break;
                    }
                    // Opens the fixed data: URL that this class also treats as its blank-tab page;
                    // case 5 labels tabs showing it with a string resource instead of a favicon.
                    MainActivity.tabManager.openUrlInNewTab(0, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
                    final TabBar tabBar = activity.tabBar;
                    // The tab bar may not exist yet, so scrolling it is optional, but afterReset
                    // still runs.
                    if (tabBar != null) {
                        tabBar.scrollToSelected();
                    }
                    activity.afterReset();
                }
                catch (Exception ex) {}
                break;
            }
            case 17: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    // Cases 9 and 17 show the same title and message and differ only in the
                    // callback that runs on confirmation; cases 10 and 16 pair the same way.
                    activity.showConfirmDialog(activity.getString(2131820870), activity.getString(2131820580), new CacheCleanCallbackTwo(activity));
                }
                catch (Exception ex) {}
                break;
            }
            case 16: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    activity.showConfirmDialog(activity.getString(2131820872), activity.getString(2131820580), new ClearAllDataCallback());
                }
                catch (Exception ex) {}
                break;
            }
            case 15: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    if (MainActivity.getCookiePolicy() != allowed) {
                        break;
                    }
                    MainActivity.tabManager.openUrlInNewTab(0, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
                    // The flag is set before either runnable is posted, so both see it. The
                    // handler runs them in posting order, postResetRunnable first.
                    activity.pendingReset = true;
                    activity.handler.post(activity.postResetRunnable);
                    activity.handler.post(activity.resetRunnable);
                }
                catch (Exception ex) {}
                break;
            }
            case 14: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    activity.showMenu();
                }
                catch (Exception ex) {
                    // Only this branch prints the stack trace; every other try here drops the
                    // exception without trace.
                    ex.printStackTrace();
                }
                break;
            }
            case 13: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    activity.closeTabs();
                }
                catch (Exception ex) {}
                break;
            }
            case 12: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    MainActivity.tabManager.openUrlInNewTab(0, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
                    // Besides opening the blank page in a new tab at once, this schedules the same
                    // URL to open again after a delay of 100.
                    activity.openUrlDelayed(100, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
                }
                catch (Exception ex) {}
                break;
            }
            case 11: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    if (activity.browserTabs != null) {
                        // Rather than rebuilding the tab list in this call, this posts case 5 so
                        // the rebuild runs as a later handler message.
                        activity.handler.post(new MainActivityAction(activity, 5));
                    }
                }
                catch (Exception ex) {}
                break;
            }
            case 10: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    activity.showConfirmDialog(activity.getString(2131820872), activity.getString(2131820580), new ClearDataCallback());
                }
                catch (Exception ex) {}
                break;
            }
            case 9: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    activity.showConfirmDialog(activity.getString(2131820870), activity.getString(2131820580), new CacheCleanCallback(activity));
                }
                catch (Exception ex) {}
                break;
            }
            case 8: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                // The toolbar slides by the dimension converted through dpToPixels; the animation
                // is started here and not awaited.
                final int dpToPx = (int) UrlUtils.dpToPixels(activity.getResources().getDimension(2131165695), activity);
                activity.toolbarLayout.animate().translationY(dpToPx);
                activity.urlInput.requestFocus();
                final String string = activity.urlInput.getText().toString();
                // Visibility 8 is View.GONE and 0 is View.VISIBLE, here and in the later branches.
                activity.suggestionsView.setVisibility(8);
                // Only non-empty input is resubmitted. The shared urlRunnable is removed before it
                // is changed and posted again, so a copy still pending in the queue does not run a
                // second time.
                if (!string.equals("")) {
                    final Handler handler = activity.handler;
                    MainActivity.UrlRunnable urlRunnable = activity.urlRunnable;
                    final MainActivity.UrlRunnable urlRunnable2 = urlRunnable;
                    handler.removeCallbacks(urlRunnable2);
                    urlRunnable.url = string;
                    urlRunnable.fromUser = true;
                    activity.handler.post(urlRunnable2);
                }
                // Fetches the input method service and asks it to show the keyboard for the URL
                // field; flag 1 is InputMethodManager.SHOW_IMPLICIT.
                final EditText urlInput = activity.urlInput;
                ((InputMethodManager)activity.getSystemService("input_method")).showSoftInput(urlInput, 1);
                break;
            }
            case 7: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    MainActivity.tabManager.clearSessions();
                    // Case 18 reopens a blank tab only when cookies are allowed, so under any
                    // other policy the sessions stay empty after this call.
                    activity.handler.post(new MainActivityAction(activity, 18));
                }
                catch (Exception ex) {}
                break;
            }
            case 6: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    activity.refreshTabs();
                }
                catch (Exception ex) {}
                break;
            }
            case 5: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    if (activity.browserTabs != null) {
                        // Builds one TabEntry per session in registry order, so list positions
                        // match session positions.
                        final ArrayList<TabEntry> list = new ArrayList<TabEntry>();
                        final SessionRegistry registry = MainActivity.tabManager.tabList;
                        final List sessions = SessionRegistry.getTabList();
                        // Ends up as the index of the last active session found. With 3 sessions
                        // where only the second is active, the result is 1.
                        int selectedIndex = -1;
                        for (int i = 0; i < sessions.size(); ++i) {
                            final SessionInfo sessionInfo = (SessionInfo)sessions.get(i);
                            if (registry.isActive(sessionInfo.session)) {
                                selectedIndex = i;
                            }
                            final String displayTitle = sessionInfo.getDisplayTitle(activity);
                            final String url = sessionInfo.session.getCurrentUri();
                            // A null, empty or blank-page URL gets a string-resource title and the
                            // launcher icon. Any other URL gets its favicon and icon key from
                            // ImageCache, looked up by that URL.
                            if (url != null && !url.equals("") && !url.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")) {
                                final Bitmap favicon = ImageCache.getIcon(activity, url);
                                final String iconName = ImageCache.getIconKey(activity, url);
                                final BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), favicon);
                                list.add(new TabEntry(displayTitle, displayTitle, url, false, iconName, bitmapDrawable, new RectF()));
                            }
                            else {
                                final String string2 = activity.getString(2131820841);
                                list.add(new TabEntry(string2, string2, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=", false, "ic_launcher", AppCompatResources.getDrawable(activity, 2131623941), new RectF()));
                            }
                        }
                        // With no active session the last entry is selected: 3 entries give index
                        // 2. An empty list passes -1.
                        if (selectedIndex == -1) {
                            activity.browserTabs.setItems(list, list.size() - 1);
                        }
                        else {
                            activity.browserTabs.setItems(list, selectedIndex);
                        }
                    }
                }
                catch (Exception ex) {}
                break;
            }
            case 4: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                // The string resource is appended to a fixed base URL that ends in a slash. One
                // leading slash is dropped first, so "/help" becomes base plus "help"; "//help"
                // would keep one slash.
                final String path = activity.getString(2131820852);
                final StringBuilder sb = new StringBuilder("https://vendor.example/");
                String substring = path;
                if (path.startsWith("/")) {
                    substring = path.substring(1);
                }
                MainActivity.tabManager.openUrlInNewTab(0, sb.append(substring).toString());
                break;
            }
            case 3: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                // Same order as case 7: clear sessions first, then post the follow-up case, here
                // 15, which re-checks the cookie policy.
                MainActivity.tabManager.clearSessions();
                activity.handler.post(new MainActivityAction(activity, 15));
                break;
            }
            case 2: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                activity.reloadPage();
                break;
            }
            case 1: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    // Hiding the buttons has its own try, so the background update below still
                    // runs if this part throws.
                    activity.searchClearButton.setVisibility(8);
                    activity.searchSubmitButton.setVisibility(8);
                    activity.hideSuggestions();
                }
                catch (Exception ex) {}
                try {
                    // Reads the overlay field when it exists, otherwise the main URL field. Empty
                    // text picks one background resource, any text the other.
                    if (((activity.overlayUrlInput != null) ? activity.overlayUrlInput : activity.urlInput).getText().toString().isEmpty()) {
                        activity.searchBar.setBackgroundResource(2131623952);
                    }
                    else {
                        activity.searchBar.setBackgroundResource(2131623953);
                    }
                }
                catch (Exception ex) {}
                break;
            }
            case 0: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    // The drawable resource is converted to a bitmap through ImageCache and shown
                    // in the favicon view; any failure leaves the old image in place.
                    activity.faviconView.setImageBitmap(new BitmapDrawable(activity.getResources(), ImageCache.drawableToBitmap(AppCompatResources.getDrawable(activity, 2131623947))).getBitmap());
                }
                catch (Exception ex) {}
                break;
            }
            default: {
                final boolean debugEnabled = MainActivity.debugEnabled;
                try {
                    // With the service check turned off, the banner is hidden without any
                    // detection.
                    if (activity.serviceCheckEnabled) {
                        int level;
                        try {
                            // The detected index is cached in the static
                            // AllowedHosts.serviceIndex. While it is negative, detection reruns on
                            // each call; once it is non-negative it is never rechecked here, and
                            // serviceKind is set only at the moment detection succeeds.
                            if (AllowedHosts.serviceIndex < 0 && (AllowedHosts.serviceIndex = ConfigurationService.isKnoxServiceInstalled(activity)) >= 0) {
                                AllowedHosts.serviceKind = AllowedHosts.ServiceKind.WithServiceKnox;
                            }
                            final int serviceIndex = AllowedHosts.serviceIndex;
                            if (serviceIndex >= 0) {
                                // The level comes from SERVICE_LEVELS by index. Any exception,
                                // including an index outside the table, gives level 0, which hides
                                // the banner.
                                level = ServiceDetector.SERVICE_LEVELS[serviceIndex];
                            }
                            else {
                                level = 0;
                            }
                        }
                        catch (Exception ex) {
                            level = 0;
                        }
                        // Levels 1, 2 and 3 each show the banner with their own status string.
                        // Every other level hides it.
                        switch (level) {
                            case 1: {
                                activity.serviceStatusText.setText(activity.getString(2131820817));
                                activity.serviceBanner.setVisibility(0);
                                break;
                            }
                            case 2: {
                                activity.serviceStatusText.setText(activity.getString(2131820816));
                                activity.serviceBanner.setVisibility(0);
                                break;
                            }
                            case 3: {
                                activity.serviceStatusText.setText(activity.getString(2131820815));
                                activity.serviceBanner.setVisibility(0);
                                break;
                            }
                            default: {
                                activity.serviceBanner.setVisibility(8);
                                break;
                            }
                        }
                    }
                    else {
                        activity.serviceBanner.setVisibility(8);
                    }
                }
                catch (Exception ex) {}
                break;
            }
        }
    }
}
