/*
 * Immutable HeartBeatResult that rejects a null user agent and bases equality and hashing on the
 * user agent and the date list.
 */
package app.heartbeat;

import java.util.ArrayList;
import java.util.List;

public final class HeartBeatResultValue extends HeartBeatResult {
	public final String userAgent;
	public final ArrayList usedDates;

	public HeartBeatResultValue(final String userAgent, final ArrayList usedDates) {
		if (userAgent == null) {
			throw new NullPointerException("Null userAgent");
		} else {
			this.userAgent = userAgent;
			this.usedDates = usedDates;
		}
	}

	@Override
	public final List<String> getUsedDates() {
		return this.usedDates;
	}

	@Override
	public final String getUserAgent() {
		return this.userAgent;
	}

	@Override
	public final boolean equals(final Object object) {
		boolean result;
		if (object == this) {
			result = true;
		} else if (object instanceof HeartBeatResult) {
			// Compares through the other object's getters, so it matches any HeartBeatResult with
			// equal values, not only this class.
			result = this.userAgent.equals(((HeartBeatResult) object).getUserAgent())
					&& this.usedDates.equals(((HeartBeatResult) object).getUsedDates());
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public final int hashCode() {
		final int prime = 1000003;
		// The agent hash is XORed and multiplied by 1000003 before the dates hash is XORed in; int
		// overflow simply wraps.
		return (this.userAgent.hashCode() ^ prime) * prime ^ this.usedDates.hashCode();
	}

	@Override
	public final String toString() {
		return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
	}
}
