// Stand-in for WebRTC (org.webrtc) as bundled inside GeckoView: a device/engine part (camera capture and video
// frames) that is not rebuilt here. Declarations with the members the library copies in app/video and the merged
// classes (app/heartbeat, app/dispatch) reach, under the names they use.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    Logging() {
    }

    /** Debug message. */
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    /** Error message. */
    public static void c(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(Severity severity, String tag, String message) {
        switch (severity) {
            case LS_VERBOSE:
                Log.v(tag, message);
                break;
            case LS_INFO:
                Log.i(tag, message);
                break;
            case LS_WARNING:
                Log.w(tag, message);
                break;
            case LS_ERROR:
                Log.e(tag, message);
                break;
            default:
                break;
        }
    }
}
