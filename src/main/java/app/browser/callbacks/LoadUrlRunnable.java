package app.browser.callbacks;

import app.browser.favicon.GeckoTabSession;
import app.filter.SessionInfo;

/**
 * Loads a URL into a tab; the argument order of the constructor decides the mode.
 */
public final class LoadUrlRunnable implements Runnable {
    private final /* synthetic */ int mode;
    private final /* synthetic */ SessionInfo tab;
    private final /* synthetic */ String url;

    public LoadUrlRunnable(SessionInfo tab, String url) {
        this.mode = 0;
        this.tab = tab;
        this.url = url;
    }

    public LoadUrlRunnable(String url, SessionInfo tab) {
        this.mode = 1;
        this.url = url;
        this.tab = tab;
    }

    @Override
    public final void run() {
        SessionInfo tabInfo = tab;
        String targetUrl = url;
        switch (mode) {
            case 0:
                try {
                    //load https request
                    String httpsUrl = "https://" + targetUrl;
                    GeckoTabSession tabSession = tabInfo.session;
                    if (tabSession != null) {
                        tabSession.loadUri(httpsUrl);
                    }
                } catch (Exception ex) {
                    //ignore error
                }
                break;
            default:
                try {
                    //load as is when a scheme is given, else over https
                    if (targetUrl.startsWith("https://") || targetUrl.startsWith("http://")) {
                        GeckoTabSession tabSession = tabInfo.session;
                        if (tabSession != null) {
                            tabSession.loadUri(targetUrl);
                        }
                    } else {
                        String httpsUrl = "https://" + targetUrl;
                        GeckoTabSession tabSession = tabInfo.session;
                        if (tabSession != null) {
                            tabSession.loadUri(httpsUrl);
                        }
                    }
                } catch (Exception ex) {
                    //ignore error
                }
                break;
        }
    }
}
