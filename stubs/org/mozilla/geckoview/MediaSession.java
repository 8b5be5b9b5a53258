// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

/** A page's media session; pause() asks the engine to pause it, which reports onPause to the delegate. */
public class MediaSession {
    public interface Delegate {
        default void onActivated(GeckoSession session, MediaSession mediaSession) {
        }

        default void onDeactivated(GeckoSession session, MediaSession mediaSession) {
        }

        default void onFeatures(GeckoSession session, MediaSession mediaSession, long features) {
        }

        default void onFullscreen(GeckoSession session, MediaSession mediaSession, boolean enabled,
                                  ElementMetadata meta) {
        }

        default void onMetadata(GeckoSession session, MediaSession mediaSession, Metadata meta) {
        }

        default void onPause(GeckoSession session, MediaSession mediaSession) {
        }

        default void onPlay(GeckoSession session, MediaSession mediaSession) {
        }

        default void onPositionState(GeckoSession session, MediaSession mediaSession, PositionState state) {
        }

        default void onStop(GeckoSession session, MediaSession mediaSession) {
        }
    }

    public static class Metadata {
        public Metadata() {
        }
    }

    public static class ElementMetadata {
        public ElementMetadata() {
        }
    }

    public static class PositionState {
        public PositionState() {
        }
    }

    final GeckoSession session;
    boolean active = true;

    public MediaSession(GeckoSession session) {
        this.session = session;
    }

    public boolean isActive() {
        return this.active;
    }

    public void pause() {
        final MediaSession.Delegate delegate = this.session.getMediaSessionDelegate();
        if (delegate != null) {
            // Reports onPause to the delegate at once, whether or not anything plays; in GeckoView
            // the engine reports it only once the media has paused.
            this.session.handler().post(new Runnable() {
                @Override
                public void run() {
                    delegate.onPause(MediaSession.this.session, MediaSession.this);
                }
            });
        }
    }
}
