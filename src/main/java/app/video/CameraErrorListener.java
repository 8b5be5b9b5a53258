/*
 * Camera.ErrorCallback that logs the error, calls session.e() on the Camera1Session, and then
 * reports to the session's events. Code 2 is reported through b(); every other code goes to c()
 * with the logged message.
 */
package app.video;

import android.hardware.Camera;


import org.webrtc.Camera1Session;
import org.webrtc.CameraSession;
import org.webrtc.Logging;

public final class CameraErrorListener implements Camera.ErrorCallback {
	public final Camera1Session session;

	public CameraErrorListener(Camera1Session session) {
		this.session = session;
	}

	// 100 is Camera.CAMERA_ERROR_SERVER_DIED, 2 is Camera.CAMERA_ERROR_EVICTED
	@Override
	public final void onError(int error, Camera camera) {
		// Code 100 gets a fixed message; any other code embeds its number, for example "Camera
		// error: 1".
		String message = error == 100 ? "Camera server died!" : "Camera error: " + error;
		Logging.c("Camera1Session", message);
		Camera1Session session = this.session;
		session.e();
		CameraSession.Events events = session.b;
		if (error == 2) {
			events.b(session);
			return;
		}
		events.c(session, message);
	}
}
