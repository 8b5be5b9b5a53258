/*
 * Forwards GeckoView page progress, security and session-state events to a TabEvents listener,
 * logging each event and timing load start and stop. Page start also clears the blocking
 * delegate's blocked events, so each new page begins with an empty list. Start and stop reach the
 * listener through onProgressChange as 0 and 100, which gives it a single progress stream. Each
 * forward checks for a null listener, so when none is set the events are only logged.
 */
package app.browser.favicon;

import android.os.SystemClock;
import android.util.Log;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import org.mozilla.geckoview.GeckoSession;

public final class GeckoProgressListener implements GeckoSession.ProgressDelegate {
    public final BlockingDelegate controller;
    public final TabEvents listener;

    public GeckoProgressListener(TabEvents listener, BlockingDelegate controller) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onPageStart(GeckoSession session, String url) {
        Log.i("ProgressDelegate","Starting to load page at " + url);
        Log.i("ProgressDelegate","zerdatime " + SystemClock.elapsedRealtime() + " - page load start");

        // Cleared before the listener sees progress 0, so anything reading blocked events during
        // that update sees only the new page.
        controller.blockedEvents.clear();

        // Read once into a local, so the null check and the call use the same value.
        TabEvents callback = this.listener;
        if (callback != null) {
            // a page start is reported as progress 0
            callback.onProgressChange(session, 0);
        }
    }

    @Override
    public void onPageStop(GeckoSession session, boolean success) {
        Log.i("ProgressDelegate","Stopping page load " + (success ? "successfully" : "unsuccessfully"));
        Log.i("ProgressDelegate","zerdatime " + SystemClock.elapsedRealtime() + " - page load stop");

        TabEvents callback = this.listener;
        if (callback != null) {
            // a page stop is reported as progress 100, whatever the outcome
            callback.onProgressChange(session, 100);
        }
    }

    @Override
    public void onProgressChange(GeckoSession session, int progress) {
        Log.i("ProgressDelegate","onProgressChange " + progress);

        TabEvents callback = this.listener;
        if (callback != null) {
            callback.onProgressChange(session, progress);
        }
    }

    @Override
    public void onSecurityChange(GeckoSession session, SecurityInformation securityInfo) {
        // A null security info is logged rather than dereferenced, and it is still passed on to
        // the listener.
        if (securityInfo != null)
            Log.i("ProgressDelegate","Security status changed to " + securityInfo.securityMode);
        else
            Log.i("ProgressDelegate","Security status changed to null");

        TabEvents callback = this.listener;
        if (callback != null) {
            callback.onSecurityChange(session, securityInfo);
        }
    }

    @Override
    public void onSessionStateChange(GeckoSession session, GeckoSession.SessionState sessionState) {
        TabEvents callback = this.listener;
        if (callback != null) {
            callback.onSessionStateChange(session, sessionState);
        }
    }
}
