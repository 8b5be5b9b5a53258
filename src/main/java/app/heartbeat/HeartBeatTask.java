/*
 * Runs one of three jobs chosen by kind. Kind 0 drains the controller's stored heartbeats into a
 * compressed header string, kind 1 stores a heartbeat for the current time, and any other kind
 * converts a texture buffer to an I420 buffer. Both heartbeat jobs hold the controller's lock for
 * their whole read and write of storage.
 */
package app.heartbeat;

import android.opengl.GLException;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.JavaI420Buffer;
import org.webrtc.Logging;
import org.webrtc.TextureBufferImpl;
import org.webrtc.YuvConverter;

public final class HeartBeatTask implements Callable {
	public final int kind;
	public final Object target;

	public HeartBeatTask(final Object target, final int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final Object call() throws IOException, JSONException {
		switch (this.kind) {
			case 0: {
				final HeartBeatController controller = (HeartBeatController) this.target;
				synchronized (controller) {
					final HeartBeatStorage storage = (HeartBeatStorage) controller.storage.get();
					// Stored entries are read and then cleared under one lock, so a heartbeat
					// returned here is not returned again by a later header.
					final ArrayList storedHeartBeats = storage.getStoredHeartBeats();
					storage.clear();
					final JSONArray heartBeats = new JSONArray();
					for (int i = 0; i < storedHeartBeats.size(); i++) {
						final HeartBeatResult heartBeat = (HeartBeatResult) storedHeartBeats.get(i);
						final JSONObject entry = new JSONObject();
						entry.put("agent", heartBeat.getUserAgent());
						entry.put("dates", new JSONArray(heartBeat.getUsedDates()));
						heartBeats.put(entry);
					}
					// Payload shape: {"heartbeats":[{"agent":..., "dates":[...]}], "version":"2"}.
					// Empty storage gives an empty heartbeats array.
					final JSONObject payload = new JSONObject();
					payload.put("heartbeats", heartBeats);
					payload.put("version", "2");
					final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// 11 = URL_SAFE | NO_WRAP | NO_PADDING
					try (Base64OutputStream base64 = new Base64OutputStream(bytes, 11);
							OutputStream gzip = new GZIPOutputStream(base64)) {
						gzip.write(payload.toString().getBytes("UTF-8"));
					}
					// Base64 output is ASCII, so decoding the bytes as UTF-8 yields the same
					// characters.
					return bytes.toString("UTF-8");
				}
			}
			case 1: {
				final HeartBeatController controller = (HeartBeatController) this.target;
				synchronized (controller) {
					final HeartBeatStorage storage = (HeartBeatStorage) controller.storage.get();
					final long currentTimeMillis = System.currentTimeMillis();
					// Stores the provider's version info together with the current wall-clock time
					// in milliseconds.
					storage.storeHeartBeat(controller.heartBeatInfoProvider.get().getVersionInfo(), currentTimeMillis);
				}
				return null;
			}
			default: {
				final TextureBufferImpl textureBuffer = (TextureBufferImpl) this.target;
				final YuvConverter converter = textureBuffer.yuvConverter;
				converter.getClass();
				JavaI420Buffer buffer;
				try {
					buffer = converter.convert(textureBuffer);
				} catch (GLException e) {
					final Logging.Severity severity = Logging.Severity.LS_WARNING;
					Logging.log(severity, "YuvConverter", "Failed to convert TextureBuffer");
					Logging.log(severity, "YuvConverter", e.toString());
					final StringWriter writer = new StringWriter();
					e.printStackTrace(new PrintWriter(writer));
					Logging.log(severity, "YuvConverter", writer.toString());
					buffer = null;
				}
				return buffer;
			}
		}
	}
}
