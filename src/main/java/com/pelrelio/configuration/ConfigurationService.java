/*
 * Binds to an external messaging service chosen by the detected service kind and exchanges request
 * and notification messages with it over Binder. startConnection runs a DoStart task that builds
 * an instance; its constructor registers the activity as a listener and binds. onServiceConnected
 * then wraps the binder as an IServiceMessage, stores it in service and registers mCallback. Each
 * getter sends one request code and reads one key from the reply, returning a default when service
 * is null or the call fails. Incoming callbacks fan out to the static listener list as capture-tab
 * or filter-change events.
 */
package com.pelrelio.configuration;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.pelrelio.browser.AllowedHosts;
import com.pelrelio.browser.ServiceDetector;
import com.libraries.messaging.IServiceMessage;
import com.libraries.messaging.IServiceMessageCallback;
import com.libraries.messaging.NSMessage;

import java.util.Enumeration;
import java.util.List;

public class ConfigurationService extends ConfigurationServiceBase {

    public static final String DTAG = "LauncherService"; //$NON-NLS-1$
    public static final boolean LOG = false;

    /**
     * The pending start task, read and replaced only while holding mStartSync, so a new start
     * cancels the one before it.
     */
    private static DoStartTask mDoStartStask;

    private static final Object mStartSync = new Object();

    /**
     * Sent as the BPWD extra, with REGISTER_ID as BSID, on every query and bind intent built here.
     */
    private static final String REGISTER_PASSWORD = "REGISTER_PASSWORD_PLACEHOLDER";
    private static final int REGISTER_ID = 100;
    public static final String privateKey = "PRIVATE_KEY_PLACEHOLDER";
    /**
     * Text of the most recent callback message, returned by getLastCallbackMessage.
     */
    private String mLastCallbackMessage = "";
    /**
     * Last tab list sent by sendCurrentTabs; it is cleared on connect and on disconnect, so the
     * first send after either one always goes out.
     */
    private String mLastCurrentTabs = "";

    /**
     * Receives messages from the service and stores each one's text first. Code 116 goes to the
     * capture-tab listeners, and every other code goes to the filter-change listeners.
     */
    private final IServiceMessageCallback mCallback = new IServiceMessageCallback.ServiceCallbackStub() {
        @Override
        public void notify(NSMessage message) {
            setLastCallbackMessage(ConfigurationService.this, message.toString());
            if (message.code == 116) {
                notifyCaptureTab();
            } else {
                notifyFilterChange();
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub itself is the Binder handed to the service.
            return this;
        }
    };

    public ConfigurationService(Activity activity, IBinder binder, int flags) {
        this(activity, binder);
    }

    //  Register for Callbacks
    public void registerCallback() {
        try {
            // Stores whether the service accepted the registration; a RemoteException is handled
            // as binder death.
            callbackRegistered = ((IServiceMessage)service).registerCallback(mCallback);
        } catch (RemoteException e) {
            doBinderDeath();
        }
    }

    //  Un-Register for Callbacks
    public void unregisterCallback() {
        // Any failure is ignored, but callbackRegistered is cleared only when the unregister call
        // returns.
        try {
            ((IServiceMessage)service).unregisterCallback(mCallback);
            callbackRegistered = false;
        } catch (Exception e) {
        }
    }

    /**
     * The activity must implement LauncherServiceListener, because it is cast and added as a
     * listener before binding starts.
     */
    private ConfigurationService(Activity activity, IBinder binder) {
        parent = activity.getApplicationContext();
        this.binder = binder;
        ServiceDetector.detectServiceState(parent);
        addListener((LauncherServiceListener) activity);
        _DoStartWithExtras(activity);
    }

    @Override
    public void registerCallback(IInterface callback) {
        try {
            if (service != null) {
                ((IServiceMessage)service).registerCallback((IServiceMessageCallback) callback);
            }
        } catch (RemoteException e) {
            doBinderDeath();
        }
    }

    @Override
    public void unregisterCallback(IInterface callback) {
        try {
            if (service != null) {
                ((IServiceMessage)service).unregisterCallback(callback != null ? (IServiceMessageCallback) callback : mCallback);
            }
        } catch (RemoteException e) {
            doBinderDeath();
        }
    }

    /**
     * For each package the detected kind offers, builds an intent for that kind's service action
     * and goes on only if exactly one service resolves. A second intent copies the first, names
     * this browser in BSRC, targets the resolved component explicitly and binds with
     * BIND_AUTO_CREATE. The loop stops at the first bind that succeeds. found becomes true for any
     * package with a single match, even if binding then failed or threw. Every exception in the
     * method is swallowed.
     */
    private void _DoStartWithExtras(Activity activity) {
        boolean found = false;
        String pkg = "";
        String intentCls = "";
        try {
            parent = activity.getApplicationContext();
            AllowedHosts.ServiceKind sk = ServiceDetector.detectServiceState(parent);
            String[] packages = ServiceDetector.packagesFor(sk);
            for (int i = 0; i < packages.length; i++) {
                pkg = packages[i];
                // Kinds 1 and 3 bind the launcher service, kind 2 the Knox service classes
                switch (sk.ordinal()) {
                    case 1:
                    case 3:
                        intentCls = "com.pelrelio.launcher3.LauncherService";
                        break;
                    case 2:
                        // Indexes the class-name list in step with packages, so that list needs at
                        // least as many entries as there are packages.
                        intentCls = ServiceDetector.SERVICE_CLASS_NAMES[i];
                        break;
                    default:
                        intentCls = "";
                        break;
                }

                Intent it = new Intent(intentCls);
                it.setPackage(pkg);
                it.putExtra("BSRC", getClass().getName());
                it.putExtra("BPWD", REGISTER_PASSWORD);
                it.putExtra("BSID", REGISTER_ID);
                List<ResolveInfo> ri = activity.getPackageManager().queryIntentServices(it, 0);
                // Zero matches or several matches count as no match, and the next package is
                // tried.
                if (ri.size() != 1) {
                    continue;
                }
                ServiceInfo service = ri.get(0).serviceInfo;
                Intent intent2 = new Intent(it);
                intent2.putExtra("BSRC", "com.pelrelio.safebrowser");
                intent2.putExtra("BPWD", REGISTER_PASSWORD);
                intent2.putExtra("BSID", REGISTER_ID);
                intent2.setComponent(new ComponentName(service.applicationInfo.packageName,
                        service.name));
                boolean bound = false;
                try {
                    bound = parent.bindService(intent2, this, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    System.out.println(e.toString());
                    // A binding error marks the link as down, but the loop still tries the
                    // remaining packages.
                    markAsDisconnected();
                }
                found = true;
                if (bound) break;
            }
            // Reached only when no package resolved to exactly one service: the link is marked
            // down, the user sees a toast and doOnLauncherNotReady runs with null.
            if (!found) {
                markAsDisconnected();
                Toast.makeText(activity, "Cannot find a matching service!",
                        Toast.LENGTH_LONG).show();
                doOnLauncherNotReady(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skips a listener that is already present, so each listener is notified once per event.
     */
    public static synchronized void addListener(LauncherServiceListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    private static void doOnCaptureTab() {
        Enumeration<LauncherServiceListener> enumeration = listeners.elements();
        while (enumeration.hasMoreElements()) {
            ((LauncherServiceListener) enumeration.nextElement()).OnCaptureTab();
        }
    }

    private static void doOnFilterChange() {
        Enumeration<LauncherServiceListener> enumeration = listeners.elements();
        while (enumeration.hasMoreElements()) {
            ((LauncherServiceListener) enumeration.nextElement()).OnFilterChange();
        }
    }

    /**
     * Static setter that takes the instance explicitly; the anonymous callback uses it to record
     * message text.
     */
    public static void setLastCallbackMessage(ConfigurationService configurationService,
                                              String message) {
        configurationService.mLastCallbackMessage = message;
    }

    public static void notifyCaptureTab() {
        doOnCaptureTab();
    }

    public static void notifyFilterChange() {
        doOnFilterChange();
    }

    /**
     * Returns the index of the first Knox package whose intent resolves to exactly one service, or
     * -1 if none does. The index also picks the matching class name.
     */
    public static int isKnoxServiceInstalled(Activity activity) {
        String packageName, className;
        Intent it;
        String[] packages = ServiceDetector.packagesFor(AllowedHosts.ServiceKind.WithServiceKnox);
        for (int i = 0; i < packages.length; i++) {
            packageName = packages[i];
            className = ServiceDetector.SERVICE_CLASS_NAMES[i];
            it = new Intent(className);
            it.setPackage(packageName);
            it.putExtra("BSRC", ConfigurationService.class.getName());
            it.putExtra("BPWD", REGISTER_PASSWORD);
            it.putExtra("BSID", REGISTER_ID);
            List<ResolveInfo> ri = activity.getPackageManager().queryIntentServices(it, 0);
            if (ri.size() == 1) return i;
        }
        return -1;
    }

    public static synchronized void removeListener(LauncherServiceListener listener) {
        if (listeners.contains(listener)) {
            listeners.removeElement(listener);
        }
    }

    public static void startConnection(Activity activity, Bundle bundle) {
        // Starts only when checkConnection allows it. Any task still pending is cancelled first,
        // so a later call replaces an earlier one.
        if (checkConnection()) {
            synchronized (mStartSync) {
                if (mDoStartStask != null) {
                    backCancel(mDoStartStask);
                    mDoStartStask = null;
                }
                mDoStartStask = new DoStart(activity, bundle);
                backExecute(mDoStartStask);
            }
        }
    }

    public static void stopStartConnection() {
        synchronized (ConfigurationService.mStartSync) {
            if (ConfigurationService.mDoStartStask != null) {
                backCancel(ConfigurationService.mDoStartStask);
                ConfigurationService.mDoStartStask = null;
            }
        }
    }

    @Override
    public void addEvent(String source, String event) {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                // Request 111 carries the event under "u" and a fixed integer under "v"; the reply
                // is not read.
                NSMessage message = new NSMessage(111);
                message.put(event, "u");
                message.put(9, "v");
                servicelocal.send(message);
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
    }

    @Override
    public String getBlackList() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                // Request 110; the reply's string under "s" is returned. A null service, a
                // RemoteException or a non-string value all give an empty string.
                NSMessage message = new NSMessage(110);
                message = servicelocal.send(message);
                return (String) message.get("s");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        return "";
    }

    @Override
    public String getBlocked() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                // Request 104, with the string read under "g" and the same empty-string fallbacks.
                NSMessage message = new NSMessage(104);
                message = servicelocal.send(message);
                return (String) message.get("g");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        return "";
    }

    @Override
    public String getBookmarks() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                // Request 109, with the string read under "q".
                NSMessage message = new NSMessage(109);
                message = servicelocal.send(message);
                return (String) message.get("q");
            }

        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        return "";
    }

    @Override
    public String getCloseUrl() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(114);
                message = servicelocal.send(message);
                return (String) message.get("0");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        // Unlike the string getters, no service or a failed call gives null instead of an empty
        // string.
        return null;
    }

    @Override
    public long getFilterSecuence() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(102);
                message = servicelocal.send(message);
                return (Long) message.get("c");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        // -1 means no service or a failed call.
        return -1L;
    }

    @Override
    public int getInternetConfig() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(101);
                message = (NSMessage) servicelocal.send(message);
                // Only RemoteException is caught here, so a reply whose "a" value is not an
                // Integer throws to the caller.
                return (Integer) message.get("a");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        }
        return -1;
    }

    public String getLastCallbackMessage() {
        return mLastCallbackMessage;
    }

    @Override
    public String getShared() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(103);
                message = (NSMessage) servicelocal.send(message);
                return (String) message.get("e");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        return "";
    }

    @Override
    public String getSharedPatterns() {
        // Never queries the service.
        return "";
    }

    @Override
    public String getTempFilter() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(115);
                message = (NSMessage) servicelocal.send(message);
                // A missing "2" value gives the empty string, as does any error other than
                // RemoteException, which all fall to the broad catch.
                Object filter = message.get("2");
                if (filter != null)
                    return (String) filter;
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (Exception err3) {
        }
        return "";
    }

    @Override
    public String getWords() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(105);
                message = (NSMessage) servicelocal.send(message);
                return (String) message.get("i");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        return "";
    }

    @Override
    public String getWordsPlus() {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(106);
                message = (NSMessage) servicelocal.send(message);
                return (String) message.get("k");
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
        return "";
    }

    @Override
    public synchronized void onServiceConnected(ComponentName componentName, IBinder binderf) {
        IServiceMessage serviceLocal = null;
        // Cancels any start task still queued, since the connection is now up.
        stopStartConnection();
        mLastCurrentTabs = "";
        binder = binderf;

        if (binder == null) {
            serviceLocal =  null;
        } else {
            // A service in the same process returns its own object here; otherwise a proxy carries
            // calls across processes.
            IInterface localInterface = binder
                    .queryLocalInterface("com.libraries.messaging.IServiceMessage");
            if ((localInterface == null) || (!(localInterface instanceof IServiceMessage))) {

                serviceLocal = new IServiceMessage.ServiceMessageStub.ServiceMessageProxy(binder);
            } else {

                serviceLocal = (IServiceMessage) localInterface;
            }
        }

        service = serviceLocal;

        // super is reached only after registration returns. A RemoteException skips it silently,
        // while any other exception, such as the null service left by a null binder, calls
        // disconnect(false).
        try {
            // Register for callbacks
            callbackRegistered = ((IServiceMessage)service).registerCallback(mCallback);
            super.onServiceConnected(componentName , binder);
        } catch (RemoteException remoteException) {
        } catch (Exception e) {
            disconnect(false);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        try {
            ((IServiceMessage)service ).unregisterCallback(mCallback);
        } catch (Exception e) {
        }
        // A service whose process died cannot unregister; the state is still cleared.
        try {
            callbackRegistered = false;
            mLastCurrentTabs = "";
            super.onServiceDisconnected(componentName);
        } catch (Exception e) {
        }
        // Cleared last, so every request method afterwards sees no service and returns its
        // default.
        service = null;
    }

    @Override
    public void onTabCapture(String source, String capture) {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                // Request 117 carries the capture under "6" and a fixed integer under "7".
                NSMessage message = new NSMessage(117);
                message.put(capture, "6");
                message.put(14, "7");
                servicelocal.send(message);
            }
        } catch (RemoteException e) {
            doBinderDeath();
        } catch (ClassCastException err) {
        }
    }

    @Override
    public void sendCurrentTabs(String source, String tabs, boolean ch) {
        try {
            // Sends only when ch forces it or when tabs differ from the last list sent. For
            // example, sending "a,b" twice with ch false sends once, and the stored list changes
            // only after a send returns.
            if (service != null && (ch || !mLastCurrentTabs.equals(tabs))) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(113);
                message.put(tabs, "y");
                message.put(10, "z");
                servicelocal.send(message);
                mLastCurrentTabs = tabs;
            }
        } catch (RemoteException e) {
            doBinderDeath();
        }
    }

    @Override
    public boolean sendFilterChanged(String source, long filterSeq) {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                NSMessage message = new NSMessage(118);
                message.put(filterSeq, "8");
                message.put(10, "9");
                servicelocal.send(message);
                // True once the send returns; false when there is no service or a RemoteException
                // occurs.
                return true;
            }
        } catch (RemoteException e) {
            doBinderDeath();
        }
        return false;
    }

    @Override
    public void sendTabs(String source, String tabs) {
        try {
            if (service != null) {
                IServiceMessage servicelocal = (IServiceMessage)service;
                // Unlike sendCurrentTabs, this sends every time, with no comparison to earlier
                // lists.
                NSMessage message = new NSMessage(112);
                message.put(tabs, "w");
                message.put(10, "x");
                servicelocal.send(message);
            }
        } catch (RemoteException e) {
            doBinderDeath();
        }
    }

    public static class DoStart extends DoStartTask {
        public DoStart(Activity activity, Bundle bundle) {
            super(activity, bundle);
        }

        @Override
        public void createService(Activity activity, IBinder binder) {
            // Builds the service from the task's stored activity. The new instance is not stored
            // here, because binding starts inside its constructor.
            new ConfigurationService(mActivity, binder, 0);
        }
    }

}
