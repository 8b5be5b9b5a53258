// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public interface CameraSession {
    interface Events {
        /** The camera was disconnected. */
        void b(CameraSession session);

        /** The camera failed, with its message. */
        void c(CameraSession session, String error);

        void onFrameCaptured(CameraSession session, VideoFrame frame);
    }

    /** The device rotation in degrees (0, 90, 180, 270). */
    static int getDeviceOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** A texture buffer with the mirror/rotation applied to its transform; GL work of the engine, which is not here. */
    static VideoFrame.Buffer createTextureBufferWithModifiedTransformMatrix(TextureBufferImpl buffer, boolean mirror,
                                                                           int rotation) {
        // Every call throws here, where WebRTC returns the transformed buffer, so callers must not
        // reach it.
        throw new UnsupportedOperationException("texture transforms are done by the engine's WebRTC, which is not part of this build");
    }
}
