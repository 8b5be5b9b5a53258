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

    /** Runs the main looper (and its clock, which the poller's delays follow) until the condition holds. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            Browser.idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void errorPanelShowsWhileOfflineAndThePollerEndsWithTheActivity() throws Exception {
        ActivityController<MainActivity> controller = Browser.start(null);
        MainActivity activity = controller.get();
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        waitFor(() -> activity.connectivityPoller.connected);
        network.setActiveNetworkInfo(null);
        waitFor(() -> activity.errorPanel.getVisibility() == View.VISIBLE);
        network.setActiveNetworkInfo(online);
        waitFor(() -> activity.errorPanel.getVisibility() == View.GONE);

        Thread poller = activity.connectivityPoller.thread;
        controller.pause().stop().destroy();
        poller.join(2000);
        assertFalse(poller.isAlive());
    }
}
