// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

import android.content.Context;
import android.os.Handler;

import org.mozilla.gecko.util.MarkupParser;

/** A capture session on android.hardware.camera2. */
public class Camera2Session implements CameraSession {
    public enum SessionState {
        RUNNING,
        STOPPED
    }

    /** A static the library copy reads (typed as the callers name it). */
    public static MarkupParser r;

    public SessionState state;
    public boolean firstFrameReported;
    public long constructionTimeNs;
    public boolean isCameraFrontFacing;
    public int cameraOrientation;
    public Context applicationContext;
    public CameraSession.Events events;
    Handler cameraThreadHandler;

    Camera2Session() {
    }

    public void checkIsOnCameraThread() {
        // A null handler skips the check here; WebRTC's own check has no such case.
        if (this.cameraThreadHandler != null
                && Thread.currentThread() != this.cameraThreadHandler.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    public class CaptureSessionCallback {
        public final Camera2Session this$0 = Camera2Session.this;
    }
}
