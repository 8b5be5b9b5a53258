/*
 * Forwards SurfaceTexture frame notifications to a SurfaceTextureHelper by setting its pending
 * flag h and calling b().
 */
package app.video;

import android.graphics.SurfaceTexture;

import org.webrtc.Logging;
import org.webrtc.SurfaceTextureHelper;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
	public final SurfaceTextureHelper helper;

	public FrameAvailableListener(SurfaceTextureHelper surfaceTextureHelper) {
		this.helper = surfaceTextureHelper;
	}

	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
		SurfaceTextureHelper surfaceTextureHelper = this.helper;
		// An already-set flag only adds a log message; the flag is still set and b() is still
		// called.
		if (surfaceTextureHelper.h) {
			Logging.a("SurfaceTextureHelper", "A frame is already pending, dropping frame.");
		}
		surfaceTextureHelper.h = true;
		surfaceTextureHelper.b();
	}
}
