package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.pelrelio.browser.component.HorizontalImagesAdapter;
import com.pelrelio.browser.component.HorizontalImagesView;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoSession;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    /** A page opens a link in a new window, as the engine reports it. */
    private static void newWindow(String url) {
        GeckoSession s = MainActivity.tabManager.getActiveTab();
        // The navigation delegate is called directly, as the engine would on a page's new-window
        // request.
        s.getNavigationDelegate().onNewSession(s, url);
        Browser.idle();
        // 500 ms of main-looper time runs delayed posts the new session started.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Browser.idle();
    }

    /** Lets the engine's worker thread and the main looper finish what a tap started. */
    private static void settle() {
        Browser.idle();
        // The tab manager's worker looper runs apart from the main one; idling the main looper on
        // both sides delivers what the worker posts back.
        org.robolectric.Shadows.shadowOf(GeckoTabManager.workerLooper).idle();
        Browser.idle();
    }

    /** A finger drags a card up off the strip. */
    private static void swipeUp(RecyclerView rv, View card) {
        long t = android.os.SystemClock.uptimeMillis();
        // Touches the card's horizontal centre at the strip's vertical centre.
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = rv.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves up a tenth of a card height every 50 ms, so the finger ends one full card
            // height up at 600 ms.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * card.getHeight() / 10f, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - card.getHeight(), 0));
        // 2 s of main-looper time for the card's exit animation and the removal.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void stripShowsOneCardPerTabTapSwitchesSwipeCloses() {
        MainActivity a = Browser.started();
        Browser.open(a, "https://one.example/a");
        newWindow("https://two.example/b");
        HorizontalImagesView strip = a.tabBar.tabStrip;
        RecyclerView rv = strip.recyclerView;
        assertEquals(2, MainActivity.tabManager.getTabCount());
        // One card per tab.
        assertEquals(2, rv.getChildCount());
        // Over 100 px shows the strip was laid out at a real size, not at zero.
        assertTrue("the strip is as high as a card", rv.getHeight() >= rv.getChildAt(0).getHeight() && rv.getHeight() > 100);

        ((HorizontalImagesAdapter.ImageItemViewHolder) rv.findViewHolderForAdapterPosition(0)).textArea.performClick();
        Browser.idle();
        assertEquals("https://one.example/a", MainActivity.tabManager.getActiveTab().getCurrentUri());

        // Closing the second card leaves the first tab, which the tap made active, active.
        swipeUp(rv, rv.findViewHolderForAdapterPosition(1).itemView);
        Browser.idle();
        assertEquals(1, MainActivity.tabManager.getTabCount());
        assertEquals(1, rv.getChildCount());
        assertEquals("https://one.example/a", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void desktopModeForASiteAppliesAndIsKeptForItsHost() {
        MainActivity a = Browser.started();
        Browser.open(a, "https://one.example/a");
        GeckoSession s = MainActivity.tabManager.getActiveTab();
        // GeckoView's viewport mode: 0 is mobile, 1 is desktop.
        assertEquals(0, s.getSettings().getViewportMode());
        // As the next assert shows, this button turns on desktop mode for the site.
        a.findViewById(R.id.tabbar_site_permission).performClick();
        settle();
        assertEquals(1, s.getSettings().getViewportMode());
        // another page of the same host keeps the desktop mode
        Browser.open(a, "https://one.example/b");
        assertEquals(1, MainActivity.tabManager.getActiveTab().getSettings().getViewportMode());
        // the next start reads the host's mode back
        Browser.started();
        assertTrue(GeckoTabManager.appSettings.isDesktopMode("one.example"));
    }

    @Test
    public void savedDesktopModeIsAppliedWhenItsHostOpensInANewTabAndAfterRestart() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Browser.start(null);
        MainActivity a = c.get();
        Browser.open(a, "https://one.example/a");
        a.findViewById(R.id.tabbar_site_permission).performClick();
        settle();
        // A new tab on the same host must take the saved mode at once.
        newWindow("https://one.example/c");
        app.browser.favicon.GeckoTabSession fresh = MainActivity.tabManager.getActiveTab();
        assertEquals("https://one.example/c", fresh.getCurrentUri());
        assertEquals(1, fresh.getSettings().getViewportMode());
        // another host in that tab is shown mobile
        Browser.open(a, "https://two.example/d");
        // The mode follows the host, not the tab.
        assertEquals(0, fresh.getSettings().getViewportMode());
        c.pause().stop().destroy();
        Browser.idle();
        // after a restart the restored tabs take their host's mode again
        Browser.start(null);
        settle();
        // Both tabs come back after the restart.
        assertEquals(2, app.browser.favicon.SessionRegistry.sessions.size());
        for (app.browser.favicon.GeckoTabSession s : app.browser.favicon.SessionRegistry.sessions) {
            // The URL is the message, so a failure names the tab.
            assertEquals(s.getCurrentUri(), s.getCurrentUri().startsWith("https://one.example/") ? 1 : 0, s.getSettings().getViewportMode());
        }
    }

    @Test
    public void desktopToggleSwitchesTheSiteToDesktopAndBackAndIsKept() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Browser.start(null);
        // The port is dropped from the key; the mode is stored under "one.example".
        Browser.open(c.get(), "https://one.example:8443/a");
        c.get().findViewById(R.id.tabbar_desktop).performClick();
        settle();
        assertEquals(1, MainActivity.tabManager.getActiveTab().getSettings().getViewportMode());
        c.pause().stop().destroy();
        Browser.idle();
        // the next start shows the site desktop again, and the toggle switches it back
        MainActivity a = Browser.started();
        settle();
        GeckoSession s = MainActivity.tabManager.getActiveTab();
        assertEquals(1, s.getSettings().getViewportMode());
        a.findViewById(R.id.tabbar_desktop).performClick();
        settle();
        assertEquals(0, s.getSettings().getViewportMode());
    }

    @Test
    public void textZoomInOutAndResetChangeTheFontSize() {
        MainActivity a = Browser.started();
        Browser.open(a, "https://one.example:8443/a");
        // As the asserts show, reloadIcon zooms text in by 0.1, forwardIcon resets it to 1.0, and
        // stopIcon zooms out by 0.1.
        a.tabBar.reloadIcon.performClick();
        Browser.idle();
        assertEquals(1.1f, MainActivity.tabManager.getFontSize(), 0.001f);
        assertEquals(1.1f, GeckoTabManager.appSettings.getTextZoom("one.example"), 0.001f);
        // Lets the first tap's delayed main-looper work run before the next tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        a.tabBar.forwardIcon.performClick();
        Browser.idle();
        assertEquals(1.0f, MainActivity.tabManager.getFontSize(), 0.001f);
        assertEquals(1.0f, GeckoTabManager.appSettings.getTextZoom("one.example"), 0.001f);
        a.tabBar.stopIcon.performClick();
        Browser.idle();
        assertEquals(0.9f, MainActivity.tabManager.getFontSize(), 0.001f);
        // the zoom is the site's (a host with a port too): another site shows unscaled, and coming back brings 0.9 again
        Browser.open(a, "https://two.example/b");
        assertEquals(1.0f, MainActivity.tabManager.getFontSize(), 0.001f);
        Browser.open(a, "https://one.example:8443/c");
        assertEquals(0.9f, MainActivity.tabManager.getFontSize(), 0.001f);
    }

    /** The engine asks about a popup the page opens; the answer the app gives, or null while it asks the user. */
    private static Object popupAnswer(String target) throws Throwable {
        GeckoSession s = MainActivity.tabManager.getActiveTab();
        // The prompt is built directly, as the engine would pass it for a popup the page opens.
        org.mozilla.geckoview.GeckoResult<?> result = s.getPromptDelegate().onPopupPrompt(s, new GeckoSession.PromptDelegate.PopupPrompt(target));
        Browser.idle();
        Object response;
        try {
            // poll throws IllegalStateException while the result is not complete, which here means
            // the app is asking the user.
            response = result.poll();
        } catch (IllegalStateException pending) {
            return null;
        }
        // The answer is read from the response's private field named value.
        java.lang.reflect.Field f = response.getClass().getDeclaredField("value");
        f.setAccessible(true);
        return f.get(response);
    }

    @Test
    public void sitePopupRuleIsStoredAndApplied() throws Throwable {
        MainActivity a = Browser.started();
        Browser.open(a, "http://one.example:9090/a");
        // No rule is stored yet for the host, so the user is asked.
        assertEquals(null, popupAnswer("http://one.example:9090/pop"));
        // As the asserts show, each click toggles the host's popup rule, first to allow and then
        // to deny.
        a.findViewById(R.id.tabbar_media).performClick();
        settle();
        assertEquals(org.mozilla.geckoview.AllowOrDeny.ALLOW, popupAnswer("http://one.example:9090/pop"));
        a.findViewById(R.id.tabbar_media).performClick();
        settle();
        assertEquals(org.mozilla.geckoview.AllowOrDeny.DENY, popupAnswer("http://one.example:9090/pop"));
        // The stored rule reads back as 1 through getZoomLevel, under the host without its port.
        assertEquals(1, GeckoTabManager.appSettings.getZoomLevel("one.example"));
    }
}
