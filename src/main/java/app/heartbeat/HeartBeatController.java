/*
 * Builds and records Firebase heartbeats. Both public methods hand work to a HeartBeatTask on the
 * given executor: kind 0 drains stored heartbeats into a header, and kind 1 stores one heartbeat.
 * Both tasks lock this controller, so they never interleave. While UserManagerCompat reports the
 * user as still locked, neither method touches storage.
 */
package app.heartbeat;

import android.content.Context;

import androidx.core.os.UserManagerCompat;

import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.inject.Provider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.Executor;

import version.info.VersionInfo;

public final class HeartBeatController implements HeartBeatInfo {
	public final Context context;
	public final Executor executor;
	public final Provider<VersionInfo> heartBeatInfoProvider;
	public final ProviderFactory storage;
	public final Set<HeartBeatConsumer> heartBeatSources;

	public HeartBeatController(final Context context, final String storageKey, final Set<HeartBeatConsumer> heartBeatSources,
			final Provider<VersionInfo> heartBeatInfoProvider, final Executor executor) {
		// Each task opens storage lazily through this provider; nothing is opened here.
		this.storage = new ProviderFactory(0, context, storageKey);
		this.heartBeatSources = heartBeatSources;
		this.executor = executor;
		this.heartBeatInfoProvider = heartBeatInfoProvider;
		this.context = context;
	}

	// Not meant to be called; always fails.
	public HeartBeatController() {
		throw null;
	}

	@Override
	public final Task<String> getHeartBeatHeader() {
		if (!UserManagerCompat.isUserUnlocked(this.context)) {
			// A locked user gets an empty header as an already completed task.
			return Tasks.forResult("");
		} else {
			return Tasks.call(this.executor, new HeartBeatTask(this, 0));
		}
	}

	public final void recordHeartBeat() {
		// Nothing is recorded when no consumer is registered or the user is still locked.
		// Otherwise, storing runs on the executor rather than the caller's thread.
		if (this.heartBeatSources.size() <= 0) {
			Tasks.forResult(null);
		} else if (!UserManagerCompat.isUserUnlocked(this.context)) {
			Tasks.forResult(null);
		} else {
			Tasks.call(this.executor, new HeartBeatTask(this, 1));
		}
	}
}
