/*
 * Frees a ByteBuffer through JniCommon.nativeFreeByteBuffer when run; kind 0 and every other kind
 * make the same call.
 */
package app.video;

import java.nio.ByteBuffer;

import org.webrtc.JniCommon;

public final class ByteBufferReleaseTask implements Runnable {
	public final int kind;
	public final ByteBuffer buffer;

	public ByteBufferReleaseTask(ByteBuffer byteBuffer, int kind) {
		this.kind = kind;
		this.buffer = byteBuffer;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			default: {
				JniCommon.nativeFreeByteBuffer(this.buffer);
				return;
			}
			case 0:
		}
		JniCommon.nativeFreeByteBuffer(this.buffer);
	}
}
