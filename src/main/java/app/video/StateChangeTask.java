/*
 * Runnable whose kind picks the target's type. Kind 0 stores arg1 and arg2 into a
 * SurfaceTextureHelper's j and k and calls b(). Other kinds reload a DnsSecureToggle's tab when
 * either argument is 2, swallowing any failure.
 */
package app.video;

import com.pelrelio.geckobrowser.gecko.DnsSecureToggle;

import org.webrtc.SurfaceTextureHelper;

public final class StateChangeTask implements Runnable {
	public final int arg2;
	public final int arg1;
	public final int kind;
	public final Object target;

	public StateChangeTask(Object target, int arg1, int arg2, int kind) {
		this.kind = kind;
		this.target = target;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			default: {
				DnsSecureToggle dnsSecureToggle = (DnsSecureToggle)this.target;
				// Either argument equal to 2 triggers the reload; for example, (1,2) reloads and
				// (1,3) returns.
				if (this.arg1 != 2 && this.arg2 != 2) return;
				try {
					dnsSecureToggle.tab.reloadTab();
					return;
				}
				catch (Exception exception) {
					return;
				}
			}
			case 0:
		}
		// The target must be a SurfaceTextureHelper for kind 0, or the cast throws
		// ClassCastException.
		SurfaceTextureHelper surfaceTextureHelper = (SurfaceTextureHelper)this.target;
		surfaceTextureHelper.j = this.arg1;
		surfaceTextureHelper.k = this.arg2;
		surfaceTextureHelper.b();
	}
}
