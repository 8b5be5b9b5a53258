package app.browser.favicon;

import android.graphics.Bitmap;

import app.filter.BlockEventHolder;
import app.filter.ErrorInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.mozilla.geckoview.MediaSession;
import org.mozilla.geckoview.WebExtension;
import org.mozilla.geckoview.WebRequestError;

public final class GeckoTabSession extends GeckoSession {
    /** bitmap of the page's favicon (may be null) */
    public Bitmap favicon;
    /** list of pages in the history */
    public GeckoSession.HistoryDelegate.HistoryList historyList;
    /**
     * Serialized session state, which getCurrentUri reads while currentUrl is still empty.
     */
    public String savedState;
    public int loadFlags;
    public BlockEventHolder siteState;
    public JSONObject sessionJson;
    public final ArrayList<WeakReference<MediaSession>> mediaSessions;

    public final HashMap<String,String> tabData;

    /**
     * Both stay empty until the first load through this class, and getCurrentUri treats "" as
     * unset.
     */
    public String previousUrl = "", currentUrl = "";
    /**
     * Error info per exact URL string, filled by setError and read for currentUrl by getErrorInfo.
     */
    public final HashMap<String,ErrorInfo> errorInfoByUrl;
    public final HashMap<String, Integer> pageInfoByUrl;
    public boolean loading;

    public int historyIndex;
    public boolean secure;

    public WebExtension.Action action;

    public GeckoTabSession() {
        // Passes null settings to the GeckoSession constructor.
        super(null);
        this.errorInfoByUrl = new HashMap<>();
        this.pageInfoByUrl = new HashMap<>();
        this.loading = false;
        this.historyIndex = -1;
        this.secure = false;

        favicon = null;
        historyList = null;
        savedState = null;
        loadFlags = 0;
        siteState = null;
        sessionJson = null;
        mediaSessions = new ArrayList();
        tabData = new HashMap();
    }

    public GeckoTabSession(GeckoSessionSettings settings) {
        super(settings);
        this.errorInfoByUrl = new HashMap<>();
        this.pageInfoByUrl = new HashMap<>();
        this.loading = false;
        this.historyIndex = -1;

        favicon = null;
        historyList = null;
        savedState = null;
        loadFlags = 0;
        siteState = null;
        sessionJson = null;
        mediaSessions = new ArrayList();
        tabData = new HashMap();
    }

    public String getCurrentUri() {
        String uri = "";
        if (!this.currentUrl.equals("")) {
            uri = this.currentUrl;
        }
        else {
            // With no tracked URL, the URI of the last history item in the saved state is
            // returned. A null state, an empty history or any parse failure gives "".
            String data = this.savedState;
            if (data != null) {
                try {
                    GeckoSession.SessionState sessionState = GeckoSession.SessionState.fromString(data);
                    if (sessionState != null) {
                        int size = sessionState.size();
                        if (size > 0) {
                            // Takes the last item in the list, whatever index was current when the
                            // state was saved.
                            GeckoSession.HistoryDelegate.HistoryItem item = sessionState.get(sessionState.size() - 1);
                            if (item != null) {
                                return item.getUri();
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        return uri;
    }

    @Override
    public void loadUri(String uri) {
        // When the tab is at one fixed data: URI, compared exactly, the load uses flag 64 instead
        // of a plain loadUri.
        String data = getCurrentUri();
        int flags = 0;
        if (data != null) {
            try {
                if (data.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")) {
                    flags = 64;
                }
            } catch (Exception ex) {
            }
        }

        if (!uri.matches("(?s)(data|about|mailto|tel|javascript|intent):.*") && uri.indexOf("//") < 0) {
            uri = "https://" + uri;
        }
        // The URL being left becomes previousUrl, unless the new URL already equals previousUrl.
        // For example, at B with previous A, loading C sets previous to B, but loading A keeps
        // previous as A.
        if (!uri.equals(this.previousUrl)) {
            this.previousUrl = this.currentUrl;
        }
        this.currentUrl = uri;
        if (flags == 0) {
            super.loadUri(uri);
        } else {
            super.load(new GeckoSession.Loader().uri(this.currentUrl).flags(flags));
        }
    }

    public String getBaseUrl() {
        String currentUri = getCurrentUri();
        int index = currentUri.indexOf("?");
        if (index >= 0) {
            currentUri = currentUri.substring(0, index);
        }
        int index2 = currentUri.indexOf("#");
        return index2 >= 0 ? currentUri.substring(0, index2) : currentUri;
    }

    /**
     * A URL already mapped to a non-null info keeps its category and only gets the new error. A
     * key present with a null value is left as it is, and a new URL gets a fresh info with
     * category 0.
     */
    public void setError(String url, WebRequestError error) {
        if (this.errorInfoByUrl.containsKey(url)) {
            ErrorInfo info = this.errorInfoByUrl.get(url);
            if (info != null) {
                info.error = error;
                this.errorInfoByUrl.put(url, info);
            }
        }
        else {
            ErrorInfo info2 = new ErrorInfo();
            info2.error = error;
            info2.category = 0;
            this.errorInfoByUrl.put(url, info2);
        }
    }

    /**
     * Uses the same https and previousUrl rules as loadUri, but always loads with the given flags
     * and skips the data: URI check.
     */
    public void loadUriWithFlags(int flags, String uri) {
        if (!uri.matches("(?s)(data|about|mailto|tel|javascript|intent):.*") && uri.indexOf("//") < 0) {
            uri = "https://" + uri;
        }
        if (!uri.equals(this.previousUrl)) {
            this.previousUrl = this.currentUrl;
        }
        this.currentUrl = uri;
        super.load(new GeckoSession.Loader().uri(this.currentUrl).flags(flags));
    }

    /**
     * Returns null when currentUrl has no recorded error.
     */
    public ErrorInfo getErrorInfo() {
        ErrorInfo info = null;
        if (this.errorInfoByUrl.containsKey(this.currentUrl)) {
            info = this.errorInfoByUrl.get(this.currentUrl);
        }
        return info;
    }

}
