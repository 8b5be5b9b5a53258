// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

public class YuvConverter {
    YuvConverter() {
    }

    /** Reads a texture frame back as I420; that is GPU work of the engine, which is not here. */
    public JavaI420Buffer convert(TextureBufferImpl buffer) {
        throw new UnsupportedOperationException("texture conversion is done by the engine's WebRTC, which is not part of this build");
    }
}
