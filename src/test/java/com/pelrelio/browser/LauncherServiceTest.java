package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import com.libraries.launcher.LauncherStandInService;
import com.pelrelio.configuration.ConfigurationServiceBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherServiceTest {

    @Before
    public void reset() {
        LauncherStandInService.reset();
        ConfigurationServiceBase.stopThread();
    }

    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
        ConfigurationServiceBase.stopThread();
    }

    private MainActivity start() {
        controller = Browser.start(null);
        return controller.get();
    }

    /** Registers the stand-in for an intent action in a package, as the launcher app would declare it. */
    private static void register(String pkg, String action) {
        register(pkg, action, Robolectric.setupService(LauncherStandInService.class).onBind(null));
    }

    private static ComponentName register(String pkg, String action, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName cn = new ComponentName(pkg, LauncherStandInService.class.getName());
        pm.addServiceIfNotPresent(cn);
        pm.addIntentFilterForService(cn, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindService(cn, binder);
        return cn;
    }

    @Test
    public void connectsAtStartAndBannerShowsServiceLevel() throws Exception {
        register("com.pelrelio.enterprise", "com.pelrelio.launcher3.LauncherService");
        register("com.pelrelio.educastab", "com.pelrelio.educastab.IServiceMessage");
        final MainActivity activity = start();
        Browser.waitFor(() -> activity.configurationService != null);
        assertNotNull(activity.configurationService);
        assertTrue(MainActivity.servicesAvailable);
        assertEquals(1, LauncherStandInService.callbacks.size());
        Browser.idle();
        assertEquals(View.VISIBLE, activity.serviceBanner.getVisibility());
        assertEquals(activity.getString(R.string.service_level_3), activity.serviceStatusText.getText().toString());
    }

    @Test
    public void tabCaptureRequestProducesCaptureReadableThroughTabProvider() throws Exception {
        register("com.pelrelio.enterprise", "com.pelrelio.launcher3.LauncherService");
        final MainActivity activity = start();
        activity.urlInput.setText("https://example.org/");
        activity.urlInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        Browser.waitFor(() -> activity.configurationService != null);

        LauncherStandInService.requestTabCapture();
        Browser.waitFor(() -> !LauncherStandInService.tabCaptures.isEmpty());
        // activities other test classes left running are listeners too, so each of them may answer
        assertEquals("currenttabimage.png", LauncherStandInService.tabCaptures.get(0));

        android.content.ContentResolver resolver = activity.getContentResolver();
        android.database.Cursor row = resolver.query(TabProvider.CONTENT_URI, null, null, null, null);
        assertTrue(row.moveToFirst());
        android.net.Uri image = android.net.Uri.parse(row.getString(row.getColumnIndex("imageUri")));
        row.close();
        // left open: closing a ParcelFileDescriptor stream needs java.io opened to Robolectric on Java 17
        java.io.InputStream in = resolver.openInputStream(image);
        android.graphics.Bitmap capture = android.graphics.BitmapFactory.decodeStream(in);
        assertNotNull(capture);
        assertTrue(capture.getWidth() > 0);
    }

    @Test
    public void serviceWhoseProcessDiedIsDisconnected() throws Exception {
        final IBinder local = Robolectric.setupService(LauncherStandInService.class).onBind(null);
        final boolean[] died = {false};
        // the service's binder as another process hands it: no local interface, and every call
        // fails once that process has died
        ComponentName cn = register("com.pelrelio.enterprise", "com.pelrelio.launcher3.LauncherService", new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (died[0]) throw new DeadObjectException();
                return local.transact(code, data, reply, flags);
            }
        });
        final MainActivity activity = start();
        Browser.waitFor(() -> activity.configurationService != null);
        assertEquals(1, LauncherStandInService.callbacks.size());

        died[0] = true;
        activity.configurationService.onServiceDisconnected(cn);
        Browser.idle();
        assertNull(activity.configurationService);
        assertFalse(MainActivity.servicesAvailable);
    }

    @Test
    public void withoutServiceBrowserRunsOnAndShowsItHasNone() throws Exception {
        final MainActivity activity = start();
        Browser.waitFor(() -> "Cannot find a matching service!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cannot find a matching service!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.configurationService);
        assertFalse(MainActivity.servicesAvailable);
        assertEquals(View.GONE, activity.serviceBanner.getVisibility());

        Browser.open(activity, "https://example.org/b");
        assertEquals("https://example.org/b", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void filterChangeSentByServiceReloadsThePage() throws Exception {
        register("com.pelrelio.enterprise", "com.pelrelio.launcher3.LauncherService");
        final MainActivity activity = start();
        activity.urlInput.setText("https://example.org/c");
        activity.urlInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        Browser.waitFor(() -> activity.configurationService != null);
        Browser.idle();

        org.mozilla.geckoview.GeckoSession session = MainActivity.tabManager.getActiveTab();
        final org.mozilla.geckoview.GeckoSession.ProgressDelegate app = session.getProgressDelegate();
        final java.util.List<String> started = new java.util.ArrayList<>();
        session.setProgressDelegate(new org.mozilla.geckoview.GeckoSession.ProgressDelegate() {
            @Override
            public void onPageStart(org.mozilla.geckoview.GeckoSession s, String url) {
                started.add(url);
                app.onPageStart(s, url);
            }

            @Override
            public void onPageStop(org.mozilla.geckoview.GeckoSession s, boolean success) {
                app.onPageStop(s, success);
            }
        });

        LauncherStandInService.sendFilterChange();
        Browser.waitFor(() -> !started.isEmpty());
        assertEquals(java.util.Arrays.asList("https://example.org/c"), started);
    }
}
