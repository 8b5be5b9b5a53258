/*
 * Value type pairing a user agent string with the dates it was used on.
 */
package app.heartbeat;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class HeartBeatResult {
	public abstract List<String> getUsedDates();

	public abstract String getUserAgent();
}
