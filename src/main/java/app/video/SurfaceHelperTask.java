/*
 * Runnable acting on a SurfaceTextureHelper by kind. Kind 0 clears its g and l references; any
 * other kind clears flag i and then calls b(), so b() sees the cleared flag.
 */
package app.video;

import org.webrtc.SurfaceTextureHelper;

public final class SurfaceHelperTask implements Runnable {
	public final int kind;
	public final SurfaceTextureHelper helper;

	public SurfaceHelperTask(SurfaceTextureHelper surfaceTextureHelper, int kind) {
		this.kind = kind;
		this.helper = surfaceTextureHelper;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			default: {
				this.helper.i = false;
				this.helper.b();
				return;
			}
			case 0:
		}
		SurfaceTextureHelper surfaceTextureHelper = this.helper;
		surfaceTextureHelper.g = null;
		surfaceTextureHelper.l = null;
	}
}
