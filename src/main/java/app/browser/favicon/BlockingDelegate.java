/*
 * Receives GeckoView content-blocking notifications for a tab and records every blocked event in a
 * list. It also logs loaded events and forwards each notification to the UI thread through the
 * owning tab's manager as a ContentBlockingTask. The task's last argument separates the two cases:
 * 0 for a blocked event and 1 for a loaded one. With a null owner, recording and logging still
 * happen but nothing reaches the UI.
 */
package app.browser.favicon;

import android.util.Log;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.util.ArrayList;

import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoSession;

public final class BlockingDelegate implements ContentBlocking.Delegate {
    /**
     * Grows for the delegate's whole life. Only blocked events are added, never loaded ones, and
     * nothing here removes entries.
     */
    public final ArrayList<ContentBlocking.BlockEvent> blockedEvents;
    public final GeckoTabManager.TabEvents owner;

    public BlockingDelegate(GeckoTabManager.TabEvents callback) {
        ArrayList<ContentBlocking.BlockEvent> arrayList = new ArrayList<>();
        this.blockedEvents = arrayList;
        arrayList.clear();
        this.owner = callback;
    }

    @Override // org.mozilla.geckoview.ContentBlocking.Delegate
    public final void onContentBlocked(GeckoSession geckoSession, ContentBlocking.BlockEvent blockEvent) {
        // Stored before the owner null check, so blocked events accumulate even when no callback
        // is attached.
        this.blockedEvents.add(blockEvent);
        GeckoTabManager.TabEvents engineCallback = this.owner;
        if (engineCallback != null) {
            engineCallback.manager.postToUi(new ContentBlockingTask(engineCallback, geckoSession, blockEvent, 0));
        }
    }

    @Override // org.mozilla.geckoview.ContentBlocking.Delegate
    public final void onContentLoaded(GeckoSession geckoSession, ContentBlocking.BlockEvent blockEvent) {
        Log.i("ContentBlocking", "onContentBlocked AT: " + blockEvent.getAntiTrackingCategory() + " SB: " + blockEvent.getSafeBrowsingCategory() + " CB: " + blockEvent.getCookieBehaviorCategory() + " URI: " + blockEvent.uri);
        blockEvent.getAntiTrackingCategory();
        blockEvent.getAntiTrackingCategory();
        blockEvent.getAntiTrackingCategory();
        blockEvent.getAntiTrackingCategory();
        blockEvent.getAntiTrackingCategory();
        blockEvent.getAntiTrackingCategory();
        Log.i("ContentBlocking", "onContentLoaded AT: " + blockEvent.getAntiTrackingCategory() + " SB: " + blockEvent.getSafeBrowsingCategory() + " CB: " + blockEvent.getCookieBehaviorCategory() + " URI: " + blockEvent.uri);
        // Loaded events are only logged and handed to the UI task tagged 1; they never enter
        // blockedEvents.
        GeckoTabManager.TabEvents engineCallback = this.owner;
        if (engineCallback != null) {
            engineCallback.manager.postToUi(new ContentBlockingTask(engineCallback, geckoSession, blockEvent, 1));
        }
    }
}
