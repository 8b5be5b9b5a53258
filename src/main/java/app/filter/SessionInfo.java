/*
 * Derives display data for one GeckoTabSession: host, tracker-blocking counts and events, a title
 * and a hex hash. Each method reads the session's state at call time, so results follow later
 * navigation; nothing is cached here.
 */
package app.filter;

import app.browser.favicon.BlockingDelegate;
import app.browser.favicon.GeckoTabSession;
import app.browser.favicon.NavigationHandler;

import app.util.UrlUtils;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import com.pelrelio.geckobrowser.gecko.MidessExtension;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.geckoview.ContentBlocking;

public final class SessionInfo {
    public final GeckoTabSession session;

    public SessionInfo(GeckoTabSession session) {
        this.session = session;
    }

    public final String getDisplayUrl() {
        return UrlUtils.getHost2(session.currentUrl);
    }

    /**
     * Returns the number of recorded block events, or 0 without a BlockingDelegate. The per-event
     * HTML lines (category "none" for anti-tracking category 0, "other" otherwise, followed by the
     * host) are built and then only counted.
     */
    public final int countBlockedTrackers() {
        BlockingDelegate blockingDelegate = (BlockingDelegate) this.session.getContentBlockingDelegate();
        int count = 0;
        if (blockingDelegate != null) {
            ArrayList<Spanned> list = new ArrayList<>();
            for (ContentBlocking.BlockEvent blockEvent : blockingDelegate.blockedEvents) {
                String host = Uri.parse(blockEvent.uri).getHost();
                String categoryName = blockEvent.getAntiTrackingCategory() == 0 ? "none" : "other";
                Spanned html = Html.fromHtml(MessageFormat.format("<b><span style='color:#000000'>{0}</span></b>: <span style='color:#D55C7C'>{1}</span> <br/>", categoryName, host), 63);
                list.add(html);
            }
            count = list.size();
        }
        return count;
    }

    /**
     * Reads the count the session stores for its current URL; a map holding 4 for the current URL
     * returns 4, and a missing map or key gives 0.
     */
    public final int getBlockCount() {
        GeckoTabSession geckoTabSession = this.session;
        int i = 0;
        HashMap<String, Integer> hashMap = geckoTabSession.pageInfoByUrl;
        if (hashMap != null && hashMap.containsKey(geckoTabSession.currentUrl)) {
            Integer num = hashMap.get(geckoTabSession.currentUrl);
            i = num.intValue();
        }
        return i;
    }

    /**
     * Returns a fresh copy, so callers can change it without altering the delegate's list; without
     * a delegate the list is empty.
     */
    public final ArrayList getBlockEvents() {
        BlockingDelegate blockingDelegate = (BlockingDelegate) this.session.getContentBlockingDelegate();
        if (blockingDelegate == null) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        for (Object obj : blockingDelegate.blockedEvents) {
            arrayList.add(obj);
        }
        return arrayList;
    }

    /**
     * Without a load error, the title is the tabData entry for the base URL, or an empty string.
     * With an error, the current URL is shown instead, shortened by dropping its scheme.
     */
    public final String getDisplayTitle(Context context) {
        String sanitizedUrl;

        GeckoTabSession session = this.session;
        sanitizedUrl = "";
        if (session != null) {
            ErrorInfo errorInfo = session.getErrorInfo();
            // A null errorInfo and an error code of 0 both mean the page loaded normally.
            if (errorInfo == null || errorInfo.getErrorCode() == 0) {
                String baseUrl = session.getBaseUrl();
                if (session.tabData.containsKey(baseUrl)) {
                    return session.tabData.get(baseUrl);
                }
                return sanitizedUrl;
            }
            String currentUrl = session.getCurrentUri();
            try {
                // Extension pages show a fixed string resource instead of their internal URL.
                if (MidessExtension.isExtensionUrl(currentUrl)) {
                    return context.getApplicationContext().getString(2131820835);
                }
                String scheme = null;
                try {
                    Uri parse = Uri.parse(currentUrl);
                    scheme = parse.getScheme();
                } catch (Exception ignored) {
                }
        
                // Without a parsable scheme there is nothing to strip, so the URL is returned as
                // is.
                if (scheme == null) {
                    return currentUrl;
                }
        
                // Schemes that NavigationHandler classifies as external keep their full URL, so
                // the scheme stays visible.
                if (NavigationHandler.isExternalScheme(scheme)) {
                    return currentUrl;
                }
        
                int idx = currentUrl.indexOf("://");
                if (idx < 0) {
                    return currentUrl;
                }
        
                return currentUrl.substring(idx + 3);
            } catch (Exception exception) {
                return currentUrl;
            }
        }
        // Reached only when session is null.
        return sanitizedUrl;
    }

    /**
     * Hex form of the session's hash, matching hashCode below; a hash of 255 gives "ff".
     */
    public final String getHashHex() {
        return Integer.toHexString(this.session.hashCode());
    }

    @Override
    public final int hashCode() {
        // Delegates to the session, so wrappers of the same session hash alike.
        return this.session.hashCode();
    }
}
