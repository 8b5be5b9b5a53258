/*
 * Contract for producing the heartbeat header asynchronously as a Task of String.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;

public interface HeartBeatInfo {
	Task<String> getHeartBeatHeader();
}
