/*
 * Implements GeckoView's navigation callbacks for browser tabs: it mirrors back/forward
 * availability into the tab manager, records load failures and answers them with an inline error
 * page, decides whether top-level and subframe loads may proceed, tracks each tab's URL and
 * domain, and creates sessions for new-window requests. The shared state is the tab manager's tab
 * list, where sessionFor maps a GeckoSession to its tab record holding URLs and error info. When
 * engineCallback is non-null it carries UI posting and the browser delegate that makes load
 * decisions. When it is null, both top-level and subframe loads that reach a decision are allowed
 * without further checks.
 */
package app.browser.favicon;

import android.net.Uri;
import android.util.Log;

import com.pelrelio.browser.ActivityTaskCallback;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.ServiceDetector;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import app.browser.callbacks.EmptyDialogClickListener;
import app.filter.ErrorInfo;
import app.filter.SessionInfo;

import app.util.UrlUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebRequestError;

import tabs.PromptHandler;

final public class NavigationHandler implements GeckoSession.NavigationDelegate {

    public final GeckoTabManager tabManager;
    /**
     * May be null; every method checks it before posting UI work or consulting the browser
     * delegate, and a null value switches load checks to allow.
     */
    public final TabEvents engineCallback;

    public NavigationHandler(GeckoTabManager tabManager, TabEvents engineCallback) {
        this.tabManager = tabManager;
        this.engineCallback = engineCallback;
    }

    /**
     * Returns true for any scheme outside the nine the engine handles itself. For example,
     * "mailto" gives true and "https" gives false. The comparison is case-sensitive, so "HTTPS"
     * counts as external. A null scheme would throw, so callers check for null first.
     */
    public static boolean isExternalScheme(String scheme) {
        return !scheme.equals("ws")
                && !scheme.equals("wss")
                && !scheme.equals("moz-extension")
                && !scheme.equals("http")
                && !scheme.equals("about")
                && !scheme.equals("resource")
                && !scheme.equals("ftp")
                && !scheme.equals("data")
                && !scheme.equals("https");
    }

    @Override
    public final void onCanGoBack(GeckoSession geckoSession, boolean b) {
        // The flag is stored under the session's hashCode before the UI task is posted. The final
        // task argument 1 marks a back update, and the forward handler passes 0.
        GeckoTabManager.setCanGoBack(geckoSession.hashCode(), b);
        if (this.engineCallback != null) {
            this.engineCallback.manager.postToUi(new ViewportTask(this.engineCallback, geckoSession, b, 1));
        }
    }

    @Override
    public final void onCanGoForward(GeckoSession geckoSession, boolean b) {
        GeckoTabManager.setCanGoForward(geckoSession.hashCode(), b);
        if (this.engineCallback != null) {
            this.engineCallback.manager.postToUi(new ViewportTask(this.engineCallback, geckoSession, b, 0));
        }
    }

    @Override
    public final GeckoResult<String> onLoadError(GeckoSession session, String uri, WebRequestError error) {
        GeckoTabSession currentTab;

        // Any failure while recording or posting is swallowed, so an error page is still returned.
        try {
            // Returns null for a session the tab list does not track; in that case only the UI
            // notification is sent.
            final GeckoTabSession tabSession = this.tabManager.tabList.sessionFor(session);
            if (tabSession != null) {
                tabSession.setError(uri, error);
            }
            if (engineCallback != null)
                engineCallback.manager.postToUi(new SessionUrlTask(engineCallback, session, uri,
                        error.code, error.category, error.certificate));
        } catch (Exception ec1) {
            // ignored
        }

        // Looked up again after the block above, so error info stored by setError is read even if
        // posting the UI task threw.
        currentTab = this.tabManager.tabList.sessionFor(session);
        ErrorInfo info;
        // errors of category 2 get their own page
        if (currentTab != null && (info = currentTab.getErrorInfo()) != null && info.category == 2) {
            return GeckoResult.fromValue("data:text/html;base64,PCFET0NUWVBFIGh0bWw+CjxodG1sPgo8aGVhZD4KICAgIDx0aXRsZT5FcnJvcjwvdGl0bGU+CiAgICA8bWV0YSBjaGFyc2V0PSJ1dGYtOCI+CiAgICA8bWV0YSBuYW1lPSJ2aWV3cG9ydCIgY29udGVudD0id2lkdGg9ZGV2aWNlLXdpZHRoLGluaXRpYWwtc2NhbGU9MSx1c2VyLXNjYWxhYmxlPW5vIj4KICAgIDxzdHlsZT4KICAgICAgICBodG1sIHsKICAgICAgICAgICAgaGVpZ2h0OiAxMDAlOwogICAgICAgIH0KICAgICAgICBib2R5IHsKICAgICAgICAgICAgYmFja2dyb3VuZC1jb2xvcjogd2hpdGU7CiAgICAgICAgICAgIGNvbG9yOiByZWQ7CiAgICAgICAgICAgIGZvbnQtZmFtaWx5OiBzYW5zOwogICAgICAgICAgICBkaXNwbGF5OiBmbGV4OwogICAgICAgICAgICBqdXN0aWZ5LWNvbnRlbnQ6IGNlbnRlcjsKICAgICAgICAgICAgYWxpZ24taXRlbXM6IGNlbnRlcjsKICAgICAgICAgICAgd2lkdGg6IDEwMCU7CiAgICAgICAgICAgIGhlaWdodDogMTAwJTsKICAgICAgICAgICAgb3ZlcmZsb3ctaGlkZGVuOwogICAgICAgIH0KCiAgICAgICAgZGl2LmNvbnRhaW5lciB7CiAgICAgICAgICAgIGZsZXg6IDEgMSBhdXRvOwogICAgICAgICAgICBtYXJnaW46IGF1dG87CiAgICAgICAgICAgIHRleHQtYWxpZ246IGNlbnRlcjsKICAgICAgICB9CiAgICA8L3N0eWxlPgo8L2hlYWQ+Cjxib2R5Pgo8YnV0dG9uIGlkPSJidXR0b25saW5rIiBzdHlsZT0iZGlzcGxheTpub25lIiBvbmNsaWNrPSJyZWRpcmVjdENlcnQoKSI+Q2VydDwvYnV0dG9uPgo8ZGl2IGNsYXNzPSJjb250YWluZXIiPgogICAgPGJyLz4KICAgIDxkaXYgaWQ9ImV1cmkiPjwvZGl2PgogICAgPGJyLz4KICAgIDxoMSBzdHlsZT0iZGlzcGxheTpub25lIj4kVkFMX1RJVExFPC9oMT4KICAgIDxpbWcgc3R5bGU9IndpZHRoOjI1JTtkaXNwbGF5Om5vbmUiIHNyYz0iZGF0YTppbWFnZS9wbmc7O2Jhc2U2NCwkVkFMX0lNQUdFIi8+CiAgICA8cCBzdHlsZT0iZGlzcGxheTpub25lIj4kVkFMX1RFWFQ8L3A+CiAgICA8cCBzdHlsZT0iZGlzcGxheTpub25lIj4kVkFMX0VSUk9SPC9wPgo8L2Rpdj4KPHNjcmlwdCB0eXBlPSJ0ZXh0L2phdmFzY3JpcHQiPgogICAgICAgIGZ1bmN0aW9uIHJlZGlyZWN0Q2VydCgpIHsKICAgICAgICAgICAgZG9jdW1lbnQuYWRkQ2VydEV4Y2VwdGlvbih0cnVlKS50aGVuKCAoKSA9PiB7CiAgICAgICAgICAgICAgICAgZG9jdW1lbnQucmVsb2FkV2l0aEh0dHBzT25seUV4Y2VwdGlvbigpOwogICAgICAgICAgICB9KTsKICAgICAgICB9OwogICAgICAgIHZhciBmcm9tVXJpID0gJyRWQUxfVVJJJzsKCiAgICAgICAgZnVuY3Rpb24gc3RhcnQoKSB7CiAgICAgICAgICAgIGNvbnNvbGUubG9nKCdlcnJvciBmb3VuZCcpOwogICAgICAgICAgICBkb2N1bWVudC5nZXRFbGVtZW50QnlJZCgnZXVyaScpLmlubmVyVGV4dCA9IGZyb21Vcmk7CiAgICAgICAgfQoKICAgICAgICBmdW5jdGlvbiBjbGlja0V2ZW50KCkgewogICAgICAgICAgICB2YXIgdGhlRXZlbnQgPSBkb2N1bWVudC5jcmVhdGVFdmVudCgiTW91c2VFdmVudCIpOwogICAgICAgICAgICB0aGVFdmVudC5pbml0TW91c2VFdmVudCgiY2xpY2siLCB0cnVlLCB0cnVlLCB3aW5kb3csIDAsIDAsIDAsIDAsIDAsIGZhbHNlLCBmYWxzZSwgZmFsc2UsIGZhbHNlLCAwLCBudWxsKTsKICAgICAgICAgICAgdmFyIGVsZW1lbnQgPSBkb2N1bWVudC5nZXRFbGVtZW50QnlJZCgnYnV0dG9ubGluaycpOwogICAgICAgICAgICBlbGVtZW50LmRpc3BhdGNoRXZlbnQodGhlRXZlbnQpOwogICAgICAgIH0KCiAgICAgICAgd2luZG93LmFkZEV2ZW50TGlzdGVuZXIoImxvYWQiLCBmdW5jdGlvbihldmVudCkgewogICAgICAgICAgICBjb25zb2xlLndhcm4oIkxvYWRlZCEiKTsKICAgICAgICAgICAgY2xpY2tFdmVudCgpOwogICAgICAgIH0pOwoKICAgICAgICAoZnVuY3Rpb24gKHVuZGVmaW5lZCkgewogICAgICAgICAgICBjbGlja0V2ZW50KCk7CiAgICAgICAgICAgIHN0YXJ0KCk7CiAgICAgICAgfSkoKTsKPC9zY3JpcHQ+CjwvYm9keT4KPC9odG1sPgo=");
        } else {
            // Used for every other case, including an untracked tab or no recorded error info.
            return GeckoResult.fromValue("data:text/html;base64,PCFET0NUWVBFIGh0bWw+CjxodG1sPgo8aGVhZD4KICAgIDx0aXRsZT5FcnJvcjwvdGl0bGU+CiAgICA8bWV0YSBjaGFyc2V0PSJ1dGYtOCI+CiAgICA8bWV0YSBuYW1lPSJ2aWV3cG9ydCIgY29udGVudD0id2lkdGg9ZGV2aWNlLXdpZHRoLGluaXRpYWwtc2NhbGU9MSx1c2VyLXNjYWxhYmxlPW5vIj4KICAgIDxzdHlsZT4KICAgICAgICBodG1sIHsKICAgICAgICAgICAgaGVpZ2h0OiAxMDAlOwogICAgICAgIH0KICAgICAgICBib2R5IHsKICAgICAgICAgICAgYmFja2dyb3VuZC1jb2xvcjogd2hpdGU7CiAgICAgICAgICAgIGNvbG9yOiByZWQ7CiAgICAgICAgICAgIGZvbnQtZmFtaWx5OiBzYW5zOwogICAgICAgICAgICBkaXNwbGF5OiBmbGV4OwogICAgICAgICAgICBqdXN0aWZ5LWNvbnRlbnQ6IGNlbnRlcjsKICAgICAgICAgICAgYWxpZ24taXRlbXM6IGNlbnRlcjsKICAgICAgICAgICAgd2lkdGg6IDEwMCU7CiAgICAgICAgICAgIGhlaWdodDogMTAwJTsKICAgICAgICAgICAgb3ZlcmZsb3ctaGlkZGVuOwogICAgICAgIH0KCiAgICAgICAgZGl2LmNvbnRhaW5lciB7CiAgICAgICAgICAgIGZsZXg6IDEgMSBhdXRvOwogICAgICAgICAgICBtYXJnaW46IGF1dG87CiAgICAgICAgICAgIHRleHQtYWxpZ246IGNlbnRlcjsKICAgICAgICB9CiAgICA8L3N0eWxlPgo8L2hlYWQ+Cjxib2R5Pgo8ZGl2IGNsYXNzPSJjb250YWluZXIiPgogICAgPGJyLz4KICAgIDxkaXYgaWQ9ImV1cmkiPjwvZGl2PgogICAgPGJyLz4KPC9kaXY+CjxzY3JpcHQgdHlwZT0idGV4dC9qYXZhc2NyaXB0Ij4KICAgICAgICB2YXIgZnJvbVVyaSA9IGRvY3VtZW50LmxvY2F0aW9uLmhyZWY7CiAgICAgICAgZnVuY3Rpb24gc3RhcnQoKSB7CiAgICAgICAgICAgIGNvbnNvbGUubG9nKCdlcnJvciBmb3VuZCcpOwogICAgICAgICAgICBkb2N1bWVudC5nZXRFbGVtZW50QnlJZCgnZXVyaScpLmlubmVyVGV4dCA9IChmcm9tVXJpICE9PSAnYWJvdXQ6YmxhbmsnKSA/IGZyb21VcmkgOiAnJzsKICAgICAgICB9CiAgICAgICAgKGZ1bmN0aW9uICh1bmRlZmluZWQpIHsKICAgICAgICAgICAgc3RhcnQoKTsKICAgICAgICB9KSgpOwogICAgPC9zY3JpcHQ+Cgo8L2JvZHk+CjwvaHRtbD4K");
        }
    }

    @Override
    public final GeckoResult<AllowOrDeny> onLoadRequest(GeckoSession session, LoadRequest request) {
        String scheme;
        boolean isExternal;
        GeckoTabSession tab;

        try {
            tab = this.tabManager.tabList.sessionFor(session);
            if (tab != null) {
                // Passing a null error clears the error left by an earlier failed load, so the new
                // load starts without one.
                tab.setError(request.uri, null);
            }
        } catch (Exception ec1) {
            // ignored
        }

        if (this.engineCallback != null) {
            request.uri.startsWith("javascript:");

            if (request.uri.equals("about:blank")) {
                return GeckoResult.fromValue(AllowOrDeny.ALLOW);
            }

            // A parse failure or a URI with no scheme leaves scheme null, which skips every check
            // and reaches the final allow.
            try {
                scheme = Uri.parse(request.uri).getScheme();
            } catch (Exception ec2) {
                scheme = null;
            }

            if (scheme != null) {
                if (scheme.equals("jar")) {
                    if (request.uri.startsWith("jar:file:///data/app/")) {
                        return GeckoResult.fromValue(AllowOrDeny.ALLOW);
                    } else {
                        return GeckoResult.fromValue(AllowOrDeny.DENY);
                    }
                } else if (scheme.equals("data") && request.uri.startsWith("data:text/html;base64,")) {
                    return GeckoResult.fromValue(AllowOrDeny.ALLOW);
                } else {
                    isExternal = isExternalScheme(scheme);
                    // stays 0 (deny) when the tab or the callbacks are missing or a lookup fails
                    int code = 0;
                    try {
                        if (isExternal) {
                            // For an external scheme the tab's URLs are updated to the target even
                            // when the tab is in the background. Only the active tab may actually
                            // open another app.
                            tab = this.engineCallback.manager.tabList.sessionFor(session);
                            if (tab != null && this.engineCallback.manager.browserDelegate != null) {
                                boolean active = this.engineCallback.manager.tabList.isActive(session);
                                String targetUri = request.uri;
                                if (!tab.previousUrl.equals(targetUri)) {
                                    tab.previousUrl = targetUri;
                                }
                                tab.currentUrl = targetUri;
                                SessionInfo ti = new SessionInfo(tab);
                                // A background tab leaves code at 0, so its external-scheme load
                                // is denied.
                                if (active) {
                                    boolean val;

                                    try {
                                        // A "scheme" that looks like a dotted domain name (from
                                        // "example.com:8080") is no app scheme; only real schemes
                                        // such as mailto or tel go to the external app.
                                        val = Pattern.compile("^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}")
                                                .matcher(scheme).matches();
                                    } catch (Exception ec16) {
                                        val = false;
                                    }

                                    if (!val) {
                                        code = this.engineCallback.manager.browserDelegate.activity
                                                .openInExternalApp(ti, request.uri, true) ? 1 : 0;
                                    }
                                }
                            }
                        } else {
                            tab = this.engineCallback.manager.tabList.sessionFor(session);
                            if (tab != null && this.engineCallback.manager.browserDelegate != null) {
                                boolean active = this.engineCallback.manager.tabList.isActive(session);
                                // The delegate returns an int code. 1 allows the load, 0 denies
                                // it, and -2 shows the new-window prompt. Any other value, for
                                // example -1, allows the load through the default branch.
                                code = this.engineCallback.manager.browserDelegate
                                        .shouldOverrideLoad(
                                                new SessionInfo(tab),
                                                request,
                                                active);
                            }
                        }
                    } catch (Exception ex) {
                        // the load is denied
                    }

                    // -2 asks the user whether the page may open a new window
                    if (code != -2) {
                        switch (code) {
                            case 1:
                                return GeckoResult.fromValue(AllowOrDeny.ALLOW);
                            case 0:
                                return GeckoResult.fromValue(AllowOrDeny.DENY);
                            default:
                                return GeckoResult.allow();
                        }
                    }

                    // The prompt path always denies this load. The user's answer is only stored
                    // for the host by NewWindowPermissionCallback.
                    try {
                        String host = UrlUtils.getHost2(request.uri);
                        // The host is formatted into a string resource to build the prompt text.
                        String message = this.tabManager.context.getString(2131820843, host);

                        GeckoTabManager instance = GeckoTabManager.instance;
                        if (instance != null) {
                            // A missing active tab or a prompt delegate of another type throws
                            // here, which goes to the catch below and denies the load.
                            PromptHandler prompt = (PromptHandler) instance.getActiveTab().getPromptDelegate();
                            GeckoSession.PermissionDelegate.Callback callback = new NewWindowPermissionCallback(instance, host);
                            new EmptyDialogClickListener();
                            prompt.showPrompt(message, callback);
                        }
                        return GeckoResult.fromValue(AllowOrDeny.DENY);
                    } catch (Exception ec) {
                        Log.e("NavigationDelegate", "NewWindow", ec);
                        // the load stays blocked
                        return GeckoResult.fromValue(AllowOrDeny.DENY);
                    }
                }
            }
        } else {
            return GeckoResult.fromValue(AllowOrDeny.ALLOW);
        }

        // Reached only when the scheme is null.
        return GeckoResult.fromValue(AllowOrDeny.ALLOW);
    }

    @Override
    public final void onLocationChange(GeckoSession session, String url, List<GeckoSession.PermissionDelegate.ContentPermission> permissions, Boolean hasUserGesture) {
        GeckoTabSession tab;
        tab = this.tabManager.tabList.sessionFor(session);
        if (tab != null) {
            if (url != null) {
                if (!tab.previousUrl.equals(url)) {
                    tab.previousUrl = url;
                }
                tab.currentUrl = url;
                // the host's saved desktop mode; a changed mode takes effect on a reload
                if (this.tabManager.applyViewportMode(session)) session.reload();
            }
        }
        // Set even when the tab is untracked or the URL is null, so currentLocation always follows
        // the latest callback.
        this.tabManager.currentLocation = url;
        if (this.engineCallback != null) {
            this.engineCallback.onUrlChanged(url, session);
        }

        try {
            // A null or unparsable URL throws in here, and the domain then keeps its previous
            // value.
            String t = UrlUtils.getHost2(url);
            String topDomain = ServiceDetector.getTopDomain(t);
            this.tabManager.setCurrentDomain(topDomain);
        } catch (Exception ec11) {
            // ignored
        }
    }

    @Override
    public final GeckoResult<GeckoSession> onNewSession(GeckoSession geckoSession, String targetUrl) {
        GeckoTabSession newSession = this.tabManager.createSession(this.tabManager.contextId);
        // Holds the opener session's hashCode, the same key the back/forward flags are stored
        // under.
        newSession.loadFlags = geckoSession.hashCode();
        try {
            GeckoTabManager gtm = this.tabManager;
            if (gtm.tabListener != null) {
                int count = this.tabManager.tabList.sessions.size();
                gtm.tabListener.onTabCountChanged(count);
            }
            // State is saved after the count is reported, so the saved tabs include the new
            // session.
            this.tabManager.saveTabState();
        } catch (Exception ec) {
            // ignored
        }

        // A non-empty target either opens through the activity after a short delay or, with no
        // engine callback, activates the tab right away.
        if (targetUrl != null && !targetUrl.equals("")) {
            if (this.engineCallback != null) {
                try {
                    if (this.engineCallback.manager.browserDelegate != null) {
                        MainActivity.OpenSessionTask task =
                            this.engineCallback.manager.browserDelegate.activity.new OpenSessionTask(newSession, targetUrl);
                        // Runs on the activity's handler 100 ms later, after this method has
                        // already returned the session.
                        this.engineCallback.manager.browserDelegate
                            .activity.handler.postDelayed(task, 100L);
                    }
                } catch (Exception ec3) {
                    // ignored
                }
            } else {
                this.tabManager.activateTab(newSession);
            }
        } else {
            // A null or empty target asks the user to confirm through a dialog.
            // ActivityTaskCallback receives the answer along with the new session.
            Log.w("NavigationDelegate", "newsession:blank");
            if (this.engineCallback != null) {
                try {
                    if (this.engineCallback.manager.browserDelegate != null) {
                        final BrowserDelegate telegramLikeTabsCallbacks = this.engineCallback.manager.browserDelegate;

                        final MainActivity mainActivity = telegramLikeTabsCallbacks.activity;
                        String title = mainActivity.getString(2131820810);

                        String message = mainActivity.getString(2131820811);
                        ActivityTaskCallback callback = new ActivityTaskCallback(telegramLikeTabsCallbacks, newSession);

                        mainActivity.showConfirmDialog(title, message, callback);
                    }
                } catch (Exception ec4) {
                    // ignored
                }
            }
        }

        return GeckoResult.fromValue(newSession);
    }

    @Override
    public final GeckoResult<AllowOrDeny> onSubframeLoadRequest(GeckoSession geckoSession,
                                                                LoadRequest request) {
        if (engineCallback != null) {

            if (request.uri.equals("about:blank")) {
                return GeckoResult.fromValue(AllowOrDeny.ALLOW);
            }

            String scheme;

            try {
                scheme = Uri.parse(request.uri).getScheme();
            } catch (Exception ac) {
                scheme = null;
            }

            if (scheme != null) {
                boolean isExternalScheme = isExternalScheme(scheme);
                GeckoTabSession tab;

                try {
                    // external schemes are never loaded in a subframe
                    if (isExternalScheme) {
                        tab = this.engineCallback.manager.tabList.sessionFor(geckoSession);
                        if (tab != null) {
                            if (this.engineCallback.manager.browserDelegate != null) {
                                this.engineCallback.manager.tabList.isActive(geckoSession);
                            }
                        }
                    } else {
                        // An untracked tab or a missing delegate denies the frame.
                        tab = this.engineCallback.manager.tabList.sessionFor(geckoSession);
                        if (tab != null && engineCallback.manager.browserDelegate != null) {
                            this.engineCallback.manager.tabList.isActive(geckoSession);

                            if (
                                scheme.equals("about") && !request.uri.equals("about:blank")
                            ) {
                                return GeckoResult.deny();
                            }
                            return GeckoResult.allow();
                        } else {
                            return GeckoResult.deny();
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }

                // Reached for external schemes and after any exception, so both end in deny.
                return GeckoResult.deny();
            }
        } else {
            return GeckoResult.fromValue(AllowOrDeny.ALLOW);
        }

        return GeckoResult.allow();
    }
}
