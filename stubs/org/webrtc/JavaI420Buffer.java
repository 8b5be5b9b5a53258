// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

/** A frame in I420 memory. */
public class JavaI420Buffer implements VideoFrame.Buffer {
    JavaI420Buffer() {
    }

    /**
     * Empty here; WebRTC's version drops a reference.
     */
    @Override
    public void release() {
    }
}
