// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

/** Delivers frames of a SurfaceTexture; its fields keep the library copy's names. */
public class SurfaceTextureHelper {
    /** pending listener / texture (cleared by the copy) */
    public Object g;
    public Object l;
    /** a frame is pending */
    public boolean h;
    /** a texture is in use */
    public boolean i;
    /** texture width and height */
    public int j;
    public int k;

    SurfaceTextureHelper() {
    }

    /** Delivers the pending frame; frames come from the engine's GL thread, which is not here. */
    public void b() {
    }
}
