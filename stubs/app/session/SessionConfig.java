// Stand-in for the media player's session configuration (part of the ExoPlayer code bundled in GeckoView, which is
// not served); declaration only: the type the library-copy constructor of app/video/DelayedTask names.
package app.session;

public class SessionConfig {
    SessionConfig() {
    }
}
