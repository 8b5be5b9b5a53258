package app.video;

import org.webrtc.Camera1Session;
import org.webrtc.c_2;

// Kind 0 posts itself to the camera thread as kind 1, which hands the buffer back to the camera.
public final class CallbackTask implements Runnable {
	public final byte[] buffer;
	public final int kind;
	public final c_2 owner;

	public CallbackTask(c_2 owner, byte[] buffer, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.buffer = buffer;
	}

	@Override
	public final void run() {
		// Every kind other than 0 takes the default branch.
		switch (this.kind) {
			default: {
				Camera1Session session = this.owner.a;
				// The buffer goes back to the camera only while the session is RUNNING; otherwise
				// it is dropped.
				if (session.j == Camera1Session.a_2.RUNNING) {
					session.f.addCallbackBuffer(this.buffer);
				}
				return;
			}
			case 0:
		}
		c_2 owner = this.owner;
		owner.a.a.post(new CallbackTask(owner, this.buffer, 1));
	}
}
