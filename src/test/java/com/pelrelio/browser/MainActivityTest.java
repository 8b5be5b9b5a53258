package com.pelrelio.browser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void starts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getWindow().getDecorView());
    }

    @Test
    public void errorPanelShowsWhileOfflineAndThePollerEndsWithTheActivity() throws Exception {
        ActivityController<MainActivity> controller = Browser.start(null);
        MainActivity activity = controller.get();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Kept so connectivity can be restored after simulating offline.
        NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        assertTrue(Browser.waitFor(() -> activity.connectivityPoller.connected));
        // A null active network info stands for no connection.
        network.setActiveNetworkInfo(null);
        assertTrue(Browser.waitFor(() -> activity.errorPanel.getVisibility() == View.VISIBLE));
        network.setActiveNetworkInfo(online);
        assertTrue(Browser.waitFor(() -> activity.errorPanel.getVisibility() == View.GONE));

        // The thread is taken before destroy so its end can still be checked afterwards.
        Thread poller = activity.connectivityPoller.thread;
        controller.pause().stop().destroy();
        // The two-second bound keeps a poller that never ends from hanging the test; isAlive then
        // decides.
        poller.join(2000);
        assertFalse(poller.isAlive());
    }
}
