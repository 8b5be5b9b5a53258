package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stores on which days (UTC) each user agent sent a heartbeat, in SharedPreferences named after
 * the storage key.
 */
public final class HeartBeatStorage {
	public final SharedPreferences preferences;

	public HeartBeatStorage(Context context, String storageKey) {
		// Each storage key gets its own preferences file, so heartbeats stored under different
		// keys never mix.
		this.preferences = context.getSharedPreferences("FirebaseHeartBeat" + storageKey, Context.MODE_PRIVATE);
	}

	/**
	 * Records the day of millis for userAgent; a day already recorded for it is kept once.
	 */
	public synchronized void storeHeartBeat(String userAgent, long millis) {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe. UTC
		// makes the day independent of the device zone: 01:30 local time in UTC+2 is stored as the
		// previous UTC day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = format.format(new Date(millis));
		// The set from getStringSet must not be modified in place, so it is copied. A repeated day
		// stays single because this is a Set.
		Set<String> dates = new HashSet<>(preferences.getStringSet(userAgent, new HashSet<String>()));
		dates.add(date);
		// commit writes synchronously, so a following getStoredHeartBeats sees the new day.
		preferences.edit().putStringSet(userAgent, dates).commit();
	}

	/**
	 * One result per user agent with its recorded days.
	 */
	public synchronized ArrayList<HeartBeatResult> getStoredHeartBeats() {
		ArrayList<HeartBeatResult> result = new ArrayList<>();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			// Only string-set entries are heartbeat lists. Values of any other type in the same
			// file are skipped.
			if (entry.getValue() instanceof Set) {
				ArrayList<String> dates = new ArrayList<>();
				for (Object date : (Set<?>) entry.getValue()) {
					dates.add(String.valueOf(date));
				}
				result.add(new HeartBeatResultValue(entry.getKey(), dates));
			}
		}
		return result;
	}

	public synchronized void clear() {
		preferences.edit().clear().commit();
	}
}
