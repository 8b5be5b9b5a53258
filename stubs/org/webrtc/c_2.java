// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

/** Camera1Session's preview callback (obfuscated name kept as the library copy uses it). */
public class c_2 {
    public final Camera1Session a;

    c_2(Camera1Session session) {
        this.a = session;
    }
}
