// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

/** A capture session on android.hardware.Camera. */
public class Camera1Session implements CameraSession {
    public enum a_2 {
        RUNNING,
        STOPPED
    }

    public enum SessionState {
        RUNNING,
        STOPPED
    }

    /** camera thread handler */
    public Handler a;
    public CameraSession.Events b;
    public Camera f;
    public a_2 j;

    public SessionState state;
    public boolean firstFrameReported;
    public long constructionTimeNs;
    public Camera.CameraInfo info;
    public Context applicationContext;
    public CameraSession.Events events;

    Camera1Session() {
    }

    public void checkIsOnCameraThread() {
        // A null handler skips the check here; WebRTC's own check has no such case.
        if (this.a != null && Thread.currentThread() != this.a.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    /** Stops the session. */
    public void e() {
        this.j = a_2.STOPPED;
        this.state = SessionState.STOPPED;
    }
}
