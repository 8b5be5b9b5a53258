// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

/** A frame held in a GL texture. */
public class TextureBufferImpl implements VideoFrame.Buffer {
    public final YuvConverter yuvConverter;

    TextureBufferImpl(YuvConverter yuvConverter) {
        this.yuvConverter = yuvConverter;
    }

    @Override
    public void release() {
    }
}
