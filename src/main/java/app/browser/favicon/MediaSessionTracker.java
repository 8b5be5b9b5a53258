/*
 * Keeps a per-tab list of active media sessions and pauses playback in tabs whose historyIndex
 * holds certain values. Activation appends a weak reference to the tab's mediaSessions list,
 * deactivation removes the matching entries, and onPlay checks the tab's state. Tabs are found
 * through the manager's tabList, and sessions it doesn't hold are ignored.
 */
package app.browser.favicon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.MediaSession;

public final class MediaSessionTracker implements MediaSession.Delegate {

    public final GeckoTabManager engine;

    public MediaSessionTracker(final GeckoTabManager engine) {
        this.engine = engine;
    }

    @Override
    public void onActivated(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession
    ) {
        GeckoTabSession tab = engine.tabList.sessionFor(session);
        if (tab != null) {
            // A weak reference lets the media session be garbage collected while its entry is
            // still in the list.
            WeakReference<MediaSession> ref = new WeakReference<MediaSession>(mediaSession);
            tab.mediaSessions.add(ref);
        }
    }

    @Override
    public void onDeactivated(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession
    ) {
        GeckoTabSession tab = engine.tabList.sessionFor(session);
        if (tab != null) {
            try {
                ArrayList<WeakReference<MediaSession>> list = tab.mediaSessions;
                // Every matching entry is removed: for [A, B, A] with A deactivated, index 0 goes,
                // i steps back and then sees B at 0, and the second A at index 1 goes, leaving
                // [B].
                for (int i = 0; i < list.size(); i++) {
                    MediaSession ms = list.get(i).get();
                    // Comparison is by identity, and entries whose session was already collected
                    // are left in place.
                    if (ms != null) {
                        if (ms == mediaSession) {
                            list.remove(i);
                            // stay on the same index after the removal
                            i--;
                        }
                    }
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Feature, fullscreen, metadata, pause, position and stop events are accepted and ignored.
     */
    @Override
    public void onFeatures(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession,
            long features
    ) { }

    @Override
    public void onFullscreen(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession,
            boolean videoFullscreen,
            @Nullable MediaSession.ElementMetadata meta
    ) { }

    @Override
    public void onMetadata(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession,
            @Nullable MediaSession.Metadata meta
    ) { }

    @Override
    public void onPause(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession
    ) { }

    @Override
    public void onPlay(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession
    ) {
        try {
            GeckoTabSession tab = engine.tabList.sessionFor(session);
            if (tab != null) {
                // For historyIndex 3, 4, 5, 6 or 11 the session is paused right after it starts;
                // any other value lets it play.
                int historyIndex = tab.historyIndex;
                // playback is not allowed while the tab is in one of these states
                boolean inactiveStates = historyIndex == 3
                    || historyIndex == 4
                    || historyIndex == 5
                    || historyIndex == 6
                    || historyIndex == 11;

                if (inactiveStates) {
                    mediaSession.pause();
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public void onPositionState(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession,
            @Nullable MediaSession.PositionState state
    ) { }

    @Override
    public void onStop(
            @NonNull GeckoSession session,
            @NonNull MediaSession mediaSession
    ) { }
}
