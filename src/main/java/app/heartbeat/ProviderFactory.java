/*
 * Supplies a storage object only when get() is called, using first as the Context and second as
 * the name.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.inject.Provider;

/**
 * kind picks the product. 0 creates a new HeartBeatStorage on each get(), and 1 opens
 * SharedPreferences named by second.
 */
public final class ProviderFactory implements Provider {
	public final int kind;
	public final Object first;
	public final Object second;

	public ProviderFactory(final int kind, final Object first, final Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object get() {
		switch (this.kind) {
			case 0: {
				final HeartBeatStorage storage = new HeartBeatStorage((Context) this.first, (String) this.second);
				return storage;
			}
			case 1: {
				// Mode 0 is Context.MODE_PRIVATE.
				SharedPreferences preferences = ((Context) this.first).getSharedPreferences((String) this.second, 0);
				return preferences;
			}
		}
		// Any kind other than 0 or 1 throws here; for example, kind 2 produces the message "kind
		// 2".
		throw new IllegalArgumentException("kind " + this.kind);
	}
}
