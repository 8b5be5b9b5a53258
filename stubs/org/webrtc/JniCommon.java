// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

import java.nio.ByteBuffer;

public class JniCommon {
    JniCommon() {
    }

    /** Frees a buffer the engine's native code allocated; no native code is here, so there is nothing to free. */
    public static void nativeFreeByteBuffer(ByteBuffer buffer) {
    }
}
