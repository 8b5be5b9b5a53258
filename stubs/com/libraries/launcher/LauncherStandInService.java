/*
 * Stand-in for the launcher / device-management app's configuration service (a host program,
 * not part of the browser): a plain bound service answering the IServiceMessage requests the way
 * com.pelrelio.configuration.ConfigurationService reads them. Written from those calls.
 *
 * The start command and tests register it for the intent the browser binds to (action
 * "com.pelrelio.launcher3.LauncherService", package from ServiceDetector.packagesFor), e.g. in
 * Robolectric with ShadowPackageManager.addServiceIfNotPresent / addIntentFilterForService and
 * ShadowApplication.setComponentNameAndServiceForBindService.
 */
package com.libraries.launcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.libraries.messaging.IServiceMessage;
import com.libraries.messaging.IServiceMessageCallback;
import com.libraries.messaging.NSMessage;

import java.util.ArrayList;
import java.util.List;

public class LauncherStandInService extends Service {

    // What the service answers (settable by the host / tests).
    public static volatile int internetConfig = 0;
    public static volatile long filterSequence = 0L;
    public static volatile String shared = "";
    public static volatile String blocked = "";
    public static volatile String words = "";
    public static volatile String wordsPlus = "";
    public static volatile String bookmarks = "";
    public static volatile String blackList = "";
    public static volatile String closeUrl = null;
    public static volatile String tempFilter = "";

    // What the browser sent.
    public static final List<String> events = new ArrayList<String>();
    public static final List<String> tabs = new ArrayList<String>();
    public static final List<String> currentTabs = new ArrayList<String>();
    public static final List<String> tabCaptures = new ArrayList<String>();
    public static final List<Long> filterChanges = new ArrayList<Long>();

    /** The browser's registered callbacks. */
    public static final List<IServiceMessageCallback> callbacks = new ArrayList<IServiceMessageCallback>();

    /** Clears answers and records (between tests). */
    public static synchronized void reset() {
        internetConfig = 0;
        filterSequence = 0L;
        shared = blocked = words = wordsPlus = bookmarks = blackList = tempFilter = "";
        closeUrl = null;
        events.clear();
        tabs.clear();
        currentTabs.clear();
        tabCaptures.clear();
        filterChanges.clear();
        callbacks.clear();
    }

    /** Asks the browser for a capture of its current tab (code 116). */
    public static void requestTabCapture() {
        notifyAll(new NSMessage(116));
    }

    /** Tells the browser its filters changed (any code other than 116). */
    public static void sendFilterChange() {
        filterSequence++;
        NSMessage message = new NSMessage(102);
        message.put(filterSequence, "c");
        notifyAll(message);
    }

    private static void notifyAll(NSMessage message) {
        List<IServiceMessageCallback> copy;
        synchronized (LauncherStandInService.class) {
            copy = new ArrayList<IServiceMessageCallback>(callbacks);
        }
        for (IServiceMessageCallback callback : copy) {
            try {
                callback.notify(message);
            } catch (RemoteException ignored) {
            }
        }
    }

    private final IServiceMessage.ServiceMessageStub binder = new IServiceMessage.ServiceMessageStub() {
        @Override
        public NSMessage send(NSMessage message) {
            NSMessage reply = new NSMessage(message.code);
            synchronized (LauncherStandInService.class) {
                switch (message.code) {
                    case 101: reply.put(internetConfig, "a"); break;
                    case 102: reply.put(filterSequence, "c"); break;
                    case 103: reply.put(shared, "e"); break;
                    case 104: reply.put(blocked, "g"); break;
                    case 105: reply.put(words, "i"); break;
                    case 106: reply.put(wordsPlus, "k"); break;
                    case 109: reply.put(bookmarks, "q"); break;
                    case 110: reply.put(blackList, "s"); break;
                    case 111: events.add(String.valueOf(message.get("u"))); break;
                    case 112: tabs.add(String.valueOf(message.get("w"))); break;
                    case 113: currentTabs.add(String.valueOf(message.get("y"))); break;
                    case 114: reply.put(closeUrl, "0"); break;
                    case 115: reply.put(tempFilter, "2"); break;
                    case 117: tabCaptures.add(String.valueOf(message.get("6"))); break;
                    case 118: filterChanges.add((Long) message.get("8")); break;
                    default: break;
                }
            }
            return reply;
        }

        @Override
        public boolean registerCallback(IServiceMessageCallback callback) {
            if (callback == null) return false;
            synchronized (LauncherStandInService.class) {
                if (!callbacks.contains(callback)) callbacks.add(callback);
            }
            return true;
        }

        @Override
        public void unregisterCallback(IServiceMessageCallback callback) {
            synchronized (LauncherStandInService.class) {
                callbacks.remove(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
