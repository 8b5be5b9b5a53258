// Stand-in for GeckoView's HLS media player (org.mozilla.gecko.media), part of the Gecko engine, which is not
// rebuilt here. Declarations only: the type names the library branches that reach it use (app/video DelayedTask).
package org.mozilla.gecko.media;

public class GeckoHlsPlayer {
    GeckoHlsPlayer() {
    }

    /** One of the player's internal listeners. */
    public static class f_2 {
        f_2() {
        }
    }
}
