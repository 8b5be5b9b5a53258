/*
 * Bundles several unrelated callbacks into one class: kind selects the behavior, and target holds
 * the object acted on. Each callback casts target to the type its kind expects, so a wrong pairing
 * fails with ClassCastException only when the callback fires. The Firebase component path builds
 * the HeartBeatController. Frames from both camera session types are rotated and forwarded.
 * Database results are merged into the static tab-state maps of TabsStateStore. Delayed UI steps
 * scroll the tab strip or rebuild favorites.
 */
package app.heartbeat;

import app.browser.callbacks.ActionTask;
import app.browser.callbacks.FavoritesDragListener;
import app.browser.favicon.ContentEvents;
import app.cache.ClickGuard;
import app.dialog.DialogHelper;

import android.content.Context;
import android.hardware.Camera;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

import com.pelrelio.browser.SessionRestoreTask;
import com.pelrelio.browser.TabActions;
import com.pelrelio.browser.TabSwitchCallback;
import com.pelrelio.browser.component.FavoritesManager;
import com.pelrelio.browser.component.TabBar;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.TabRef;
import com.pelrelio.geckobrowser.gecko.TabsStateStore;
import com.pelrelio.geckobrowser.gecko.UnusedHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.SlowScriptResponse;
import org.webrtc.Camera1Session;
import org.webrtc.Camera2Session;
import org.webrtc.CameraSession;
import org.webrtc.Logging;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import version.info.VersionInfo;

import com.pelrelio.geckobrowser.database.TabDatabase;
import com.pelrelio.geckobrowser.database.TabEntry;

public final class DelayedAction implements ComponentFactory,
		VideoSink,
		Runnable,
		ClickGuard.ClickAction,
		TabDatabase.TaskRunner.CallableTask,
		GeckoResult.OnValueListener {

	/**
	 * Each callback method reads this on its own, so one number can mean different things: 7 loads
	 * every tab row in onComplete but resets the consent flag in run.
	 */
	public final int kind;
	public final Object target;

	public DelayedAction(final Object target, final int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void dispatch() {
		TabActions tabListener = ((TabBar) this.target).tabListener;
		tabListener.getClass();
		try {
			// ActionTask kind 1 is posted to the activity's UI thread, so dispatch may be called
			// from any thread.
			tabListener.activity.runOnUiThread(new ActionTask(tabListener, 1));
		} catch (Exception e) {
		}
	}

	@Override
	public void onFrame(VideoFrame videoFrame) {
		Object receiver = this.target;
		switch (kind) {
			case 1: {
				Camera1Session session = (Camera1Session) receiver;
				// Checks that the frame is handled on the session's camera thread before the
				// session state is read.
				session.checkIsOnCameraThread();
				// Frames arriving after the session has left RUNNING are logged and dropped, and
				// never reach the events listener.
				if (session.state != Camera1Session.SessionState.RUNNING) {
					Logging.a("Camera1Session", "Texture frame captured but camera is no longer running.");
				} else {
					if (!session.firstFrameReported) {
						TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - session.constructionTimeNs);
						session.firstFrameReported = true;
					}

					TextureBufferImpl textureBuffer = (TextureBufferImpl) videoFrame.buffer;
					Camera.CameraInfo cameraInfo = session.info;
					// Camera1 mirrors the texture only for facing 1 and adds no rotation to the
					// matrix; the rotation travels in the frame instead.
					VideoFrame.Buffer buffer = CameraSession.createTextureBufferWithModifiedTransformMatrix(textureBuffer,
							cameraInfo.facing == 1, 0);
					int deviceOrientation = CameraSession.getDeviceOrientation(session.applicationContext);
					// Back-facing cameras turn against the device rotation.
					int rotation = cameraInfo.facing == 0 ? 360 - deviceOrientation : deviceOrientation;
					// Example: sensor orientation 90, device at 0, back camera gives rotation 360,
					// and (90 + 360) % 360 is 90; the modulo keeps the result between 0 and 359.
					VideoFrame rotatedFrame = new VideoFrame(buffer, (cameraInfo.orientation + rotation) % 360,
							videoFrame.timestampNs);
					session.events.onFrameCaptured(session, rotatedFrame);
					// The derived buffer is released once the listener has returned, so a listener
					// that keeps the frame must retain it itself.
					buffer.release();
				}
				return;
			}
			default: {
				Camera2Session.CaptureSessionCallback callback = (Camera2Session.CaptureSessionCallback) receiver;
				callback.getClass();

				org.mozilla.gecko.util.MarkupParser staticField = Camera2Session.r;
				Camera2Session session = callback.this$0;
				session.checkIsOnCameraThread();
				if (session.state != Camera2Session.SessionState.RUNNING) {
					Logging.a("Camera2Session", "Texture frame captured but camera is no longer running.");
				} else {
					if (!session.firstFrameReported) {
						session.firstFrameReported = true;
						TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - session.constructionTimeNs);
					}

					VideoFrame.Buffer buffer = CameraSession.createTextureBufferWithModifiedTransformMatrix(
							(TextureBufferImpl) videoFrame.buffer, session.isCameraFrontFacing, -session.cameraOrientation);
					int deviceOrientation = CameraSession.getDeviceOrientation(session.applicationContext);
					int rotation = !session.isCameraFrontFacing ? 360 - deviceOrientation : deviceOrientation;
					// Example: front camera, orientation 270, device at 90 gives (270 + 90) % 360,
					// which is 0.
					VideoFrame rotatedFrame = new VideoFrame(buffer, (session.cameraOrientation + rotation) % 360,
							videoFrame.timestampNs);
					session.events.onFrameCaptured(session, rotatedFrame);
					buffer.release();
				}
				return;
			}
		}
	}

	@Override
	public GeckoResult onValue(final Object value) {
		SlowScriptResponse response = (SlowScriptResponse) value;
		final ContentEvents b = (ContentEvents) this.target;
		// Resets the warned flag on the content events and hands back the same response as an
		// already completed result.
		b.slowScriptWarned = false;
		return GeckoResult.fromValue(response);
	}

	@Override
	public Object create(ComponentContainer container) {
		// Kind 0 builds a HeartBeatController whose executor is looked up with target as the
		// qualifier. Any other kind returns target itself.
		switch (this.kind) {
			case 0: {
				// The storage key is the FirebaseApp persistence key. The executor is fetched
				// under target, so target must be a Qualified executor key when kind is 0.
				HeartBeatController controller = new HeartBeatController(container.get(Context.class),
						container.get(FirebaseApp.class).getPersistenceKey(),
						container.setOf(Qualified.unqualified(HeartBeatConsumer.class)),
						container.getProvider(VersionInfo.class),
						(Executor) container.get((Qualified) target));
				return controller;
			}
		}
		return target;
	}

	@Override
	public void onComplete(final Object value) {
		switch (this.kind) {
			case 7: {
				// Kind 7 rebuilds the in-memory tab map from all database rows, grouped as
				// namespace, then key, then TabState.
				List<TabEntry> tabList = (List) value;
				((UnusedHolder) target).getClass();

				// A null list skips the merge, but loading is still marked finished and listeners
				// are still notified.
				if (tabList != null) {
					try {
						Iterator iterator = tabList.iterator();

						while (iterator.hasNext()) {
							TabEntry entry = (TabEntry) iterator.next();
							boolean known = TabsStateStore.tabsByNamespace.containsKey(entry.namespace);
							String namespace = entry.namespace;
							HashMap<Integer, TabsStateStore.TabState> tabStateMap;
							// containsKey can be true while the stored value is null, so a missing
							// inner map is created in either branch.
							if (known) {
								tabStateMap = TabsStateStore.tabsByNamespace.get(namespace);
								if (tabStateMap == null) {
									tabStateMap = new HashMap<>();
									TabsStateStore.tabsByNamespace.put(namespace, tabStateMap);
								}
							} else {
								tabStateMap = new HashMap<>();
								TabsStateStore.tabsByNamespace.put(namespace, tabStateMap);
							}

							TabsStateStore.TabState state = new TabsStateStore.TabState();
							state.tabId = entry.tabId;
							state.url = entry.url;
							// Example: rows (namespace a, key 1) and (namespace a, key 2) end up
							// in one inner map for a with two entries. A repeated key in the same
							// namespace overwrites the earlier state.
							tabStateMap.put(entry.key, state);
						}
					} catch (Exception ignored) {
						// A failing entry discards everything read so far.
						TabsStateStore.tabsByNamespace = new HashMap<>();
					}
				}

				// Loading counts as finished on every path, including a null list and a failed
				// merge, and each listener is passed true.
				TabsStateStore.loadFinished = true;

				for (TabsStateStore.LoadListener loadListener : TabsStateStore.loadListeners) {
					loadListener.onStateLoaded(true);
				}
				return;
			}
			case 8: {
				// Kind 8 removes one tab, looked up by its tab id within its namespace. An unknown
				// namespace or id leaves the maps unchanged.
				TabRef tabRef = (TabRef) target;
				int tabId = tabRef.tabId;
				String namespace = tabRef.namespace;
				try {
					HashMap<String, HashMap<Integer, TabsStateStore.TabState>> tabsByNamespace = TabsStateStore.tabsByNamespace;
					if (tabsByNamespace != null && tabsByNamespace.containsKey(namespace)) {
						HashMap<Integer, TabsStateStore.TabState> tabMap = TabsStateStore.tabsByNamespace.get(namespace);

						if (tabMap.containsKey(tabId)) {
							tabMap.remove(Integer.valueOf(tabId));
						}

						for (TabsStateStore.LoadListener loadListener : TabsStateStore.loadListeners) {
							loadListener.getClass();
						}
					}
				} catch (Exception ignored) {
				}
				return;
			}
			default: {
				HashMap<Integer, TabsStateStore.TabState> tabStateMap;
				// The remaining kinds insert one loaded row using the same grouping as kind 7. An
				// exception here leaves the existing maps as they are rather than clearing them.
				TabEntry entry = ((TabsStateStore.Loader) this.target).entry;
				try {
					if (TabsStateStore.tabsByNamespace.containsKey(entry.namespace)) {
						tabStateMap = TabsStateStore.tabsByNamespace.get(entry.namespace);
						if (tabStateMap == null) {
							tabStateMap = new HashMap<>();
							TabsStateStore.tabsByNamespace.put(entry.namespace, tabStateMap);
						}
					} else {
						tabStateMap = new HashMap<>();
						TabsStateStore.tabsByNamespace.put(entry.namespace, tabStateMap);
					}

					TabsStateStore.TabState state = new TabsStateStore.TabState();
					state.tabId = entry.tabId;
					state.url = entry.url;
					tabStateMap.put(entry.key, state);

					for (TabsStateStore.LoadListener loadListener : TabsStateStore.loadListeners) {
						loadListener.getClass();
					}
				} catch (Exception ignored) {
				}
				return;
			}
		}
	}

	@Override
	public void run() {
		switch (this.kind) {
			case 4:
				// 100 ms after the current tab was closed: the tab strip scrolls to the tab now
				// selected.
				((SessionRestoreTask) this.target).owner.activity.tabBar.scrollToSelected();
				return;
			case 5:
				// A second after a drag in the organizer ended: the start page's favorites are
				// rebuilt in their new order.
				((FavoritesDragListener) this.target).activity.favoritesAdapter.rebuild();
				return;
			case 6:
				// 100 ms after a ready tab was shown: the tab strip scrolls to it.
				((TabSwitchCallback) this.target).tabActions.activity.tabBar.scrollToSelected();
				return;
			case 7:
				// The consent dialog was closed without consent: the consent stays missing and is
				// asked again on the next action that needs it.
				DialogHelper.shown = false;
				return;
			case 11:
				// Favorites or their namespaces changed: the favorites grid is rebuilt, and the
				// organizer's rows, which share its grid items, are bound to them again.
				FavoritesManager.FavoritesAdapter favorites = (FavoritesManager.FavoritesAdapter) this.target;
				favorites.rebuild();
				if (favorites.activity.tabAdapter != null) favorites.activity.tabAdapter.notifyDataSetChanged();
				return;
			case 12:
				// The database task failed: its callback gets a null result.
				((TabDatabase.TaskRunner.CallableTask) this.target).onComplete(null);
				return;
			case 14:
				// A site permission changed: the toolbar and site toggles are updated.
				((GeckoTabManager) this.target).browserDelegate.postUpdate();
				return;
			default:
				// Kind 15: the tab is ready.
				((GeckoTabManager.OnTabReady) this.target).onReady();
				return;
		}
	}
}
