package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.browser.favicon.GeckoTabSession;
import app.browser.favicon.SessionRegistry;

import com.pelrelio.browser.component.HorizontalImagesView;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebRequestError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives MainActivity and the active tab's delegates the way the engine would call them; tab state
 * lives in statics such as MainActivity.tabManager and SessionRegistry, which is why every test
 * starts with a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPageTest {
    /** Each test is a fresh process: no tabs left over from the one before (static lists outlive Robolectric's app). */
    @Before
    public void freshProcess() {
        Browser.newProcess();
    }

    @Test
    public void typedUrlLoadsInActiveTab() {
        MainActivity activity = Browser.started();
        activity.urlInput.setText("https://example.org/a");
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        // An array so the lambda can set it; OR-ing keeps it true once seen, because by the time
        // step returns the load is over and the bar is hidden again.
        boolean[] progressShown = {false};
        step(() -> progressShown[0] |= activity.progressView.getVisibility() == View.VISIBLE);
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        assertEquals("https://example.org/a", tab.getCurrentUri());
        assertEquals("https://example.org/a", activity.urlInput.getText().toString());
        assertTrue("the address field has room on a phone's screen", activity.urlInput.getWidth() > 100);
        assertTrue("the progress bar shows while the page loads", progressShown[0]);
        assertFalse("and hides when it is done", activity.isLoading());
        assertNotEquals(View.VISIBLE, activity.progressView.getVisibility());
        // the page names itself
        tab.getContentDelegate().onTitleChange(tab, "Page A");
        Browser.idle();
        assertEquals("Page A", activity.titleView.getText().toString());
    }

    @Test
    public void toolbarBackKeyAndSwipesNavigate() {
        MainActivity activity = Browser.started();
        Browser.open(activity, "https://example.org/a");
        Browser.open(activity, "https://example.org/b");
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();

        activity.onBackPressed();
        Browser.idle();
        assertEquals("https://example.org/a", tab.getCurrentUri());
        assertEquals("https://example.org/a", activity.urlInput.getText().toString());

        // From the right edge goes forward to b; from the left edge goes back to a.
        swipe(activity, true);
        assertEquals("https://example.org/b", tab.getCurrentUri());
        swipe(activity, false);
        assertEquals("https://example.org/a", tab.getCurrentUri());

        activity.findViewById(R.id.forward_button).performClick();
        Browser.idle();
        assertEquals("https://example.org/b", tab.getCurrentUri());
        assertEquals("https://example.org/b", activity.urlInput.getText().toString());

        // reload: the page reports a load again
        boolean[] progressShown = {false};
        activity.reloadButton.performClick();
        step(() -> progressShown[0] |= activity.isLoading());
        assertTrue(progressShown[0]);
        assertEquals("https://example.org/b", tab.getCurrentUri());

        // stop: while a page loads the same button ends the load
        activity.urlInput.setText("https://example.org/c");
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        // One task at a time, stopping as soon as loading starts, so the next tap lands mid-load;
        // Browser.idle would let the load finish first. The 200-task cap lets a load that never
        // starts fail the assert instead of spinning.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !activity.isLoading(); i++) looper.runOneTask();
        assertTrue(activity.isLoading());
        // While a page loads, the reload button acts as stop.
        activity.reloadButton.performClick();
        Browser.idle();
        assertFalse(activity.isLoading());
        assertFalse("the stopped page is never recorded as visited",
                MainActivity.tabManager.visitedUrls.containsKey("https://example.org/c"));
    }

    @Test
    public void linkOpensInNewTabThenTabsSwitchAndClose() {
        MainActivity activity = Browser.started();
        Browser.open(activity, "https://example.org/a");
        GeckoTabSession first = MainActivity.tabManager.getActiveTab();
        int before = MainActivity.tabManager.getTabCount();

        // a link with target=_blank, followed by a tap
        first.getNavigationDelegate().onNewSession(first, "https://example.org/linked");
        Browser.idle();
        assertEquals(before + 1, MainActivity.tabManager.getTabCount());
        GeckoTabSession linked = MainActivity.tabManager.getActiveTab();
        assertNotEquals(first, linked);
        assertEquals("https://example.org/linked", linked.getCurrentUri());
        assertEquals("https://example.org/linked", activity.urlInput.getText().toString());

        // a tap on the first tab in the tab row
        activity.browserTabs.onTabClicked(SessionRegistry.indexOf(first));
        Browser.idle();
        assertEquals(first, MainActivity.tabManager.getActiveTab());
        assertEquals("https://example.org/a", activity.urlInput.getText().toString());

        // swiping the active tab's card away closes it; the other tab shows
        removeTabCard(activity, SessionRegistry.indexOf(first));
        assertEquals(before, MainActivity.tabManager.getTabCount());
        assertEquals(linked, MainActivity.tabManager.getActiveTab());
        assertEquals("https://example.org/linked", activity.urlInput.getText().toString());

        // the last tab closes to a blank tab
        while (MainActivity.tabManager.getTabCount() > 1) removeTabCard(activity, 0);
        removeTabCard(activity, 0);
        assertEquals(1, MainActivity.tabManager.getTabCount());
        String blank = MainActivity.tabManager.getActiveTab().getCurrentUri();
        // Either an empty URI or BLANK_URL counts as blank, but the address field must show
        // neither.
        assertTrue(blank, blank.isEmpty() || blank.equals(MainActivity.BLANK_URL));
        assertEquals("", activity.urlInput.getText().toString());
    }

    @Test
    public void popupWithoutGestureIsRefusedAndDoesNotLoad() throws Throwable {
        MainActivity activity = Browser.started();
        Browser.open(activity, "https://example.org/a");
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        int tabs = MainActivity.tabManager.getTabCount();
        GeckoSession.NavigationDelegate nav = tab.getNavigationDelegate();

        // Only the fourth argument differs from the tap case below; without it the window is
        // denied, no tab opens and the current page stays.
        AllowOrDeny answer = nav.onLoadRequest(tab, new GeckoSession.NavigationDelegate.LoadRequest(
                "https://popup.example.net/ad", "https://example.org/a", 2, false, false)).poll();
        Browser.idle();
        assertEquals(AllowOrDeny.DENY, answer);
        assertEquals(tabs, MainActivity.tabManager.getTabCount());
        assertEquals("https://example.org/a", tab.getCurrentUri());
        assertEquals("https://example.org/a", activity.urlInput.getText().toString());

        // the same window opened by a tap, and a plain link in the page, may load
        assertEquals(AllowOrDeny.ALLOW, nav.onLoadRequest(tab, new GeckoSession.NavigationDelegate.LoadRequest(
                "https://popup.example.net/ad", "https://example.org/a", 2, true, false)).poll());
        // The same flags with the other target value is a link inside the page, allowed without a
        // tap.
        assertEquals(AllowOrDeny.ALLOW, nav.onLoadRequest(tab, new GeckoSession.NavigationDelegate.LoadRequest(
                "https://example.org/next", "https://example.org/a", 1, false, false)).poll());
    }

    @Test
    public void loadErrorShowsErrorPageAndRetryReloads() throws Throwable {
        MainActivity activity = Browser.started();
        Browser.open(activity, "https://example.org/a");
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();

        // the engine fails the page and asks the app which page to show instead
        String errorPage = tab.getNavigationDelegate().onLoadError(tab, "https://example.org/a",
                new WebRequestError(69, 3)).poll();
        // Ending the failed load is what clears isLoading; the error page alone does not.
        tab.getProgressDelegate().onPageStop(tab, false);
        Browser.idle();
        assertTrue(errorPage, errorPage.startsWith("data:text/html;base64,"));
        assertFalse(activity.isLoading());

        // a tap on the page brings up the app's error view with its retry button
        tap(activity);
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());

        boolean[] reloaded = {false};
        activity.errorButton.performClick();
        step(() -> reloaded[0] |= activity.isLoading());
        assertTrue("retry loads the page again", reloaded[0]);
        assertEquals(View.GONE, activity.errorPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.geckoView.getVisibility());
        assertEquals("https://example.org/a", tab.getCurrentUri());
    }

    /** Links to other apps leave the browser; a host:port link is no app scheme; jar: only from the app's own files. */
    @Test
    public void loadRequestSchemesFollowTheirRules() throws Throwable {
        MainActivity activity = Browser.started();
        Browser.open(activity, "https://example.org/a");
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        GeckoSession.NavigationDelegate nav = tab.getNavigationDelegate();
        // Both URLs get an app that would handle them, so the DENY for host:port comes from the
        // scheme rule, not from a missing app.
        for (String url : new String[]{"mailto:someone@example.org", "example.com:8080/page"}) {
            android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
            view.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
            android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
            app.activityInfo = new android.content.pm.ActivityInfo();
            app.activityInfo.packageName = "org.example.mail";
            app.activityInfo.name = "org.example.mail.Compose";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, app);
        }

        // The returned answer is not checked here; only the started intent matters.
        nav.onLoadRequest(tab, request("mailto:someone@example.org")).poll();
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:someone@example.org", started == null ? null : started.getDataString());

        assertEquals(AllowOrDeny.DENY, nav.onLoadRequest(tab, request("example.com:8080/page")).poll());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        assertEquals(AllowOrDeny.ALLOW, nav.onLoadRequest(tab, request("about:blank")).poll());
        // jar: is allowed from a local file and denied from a web address.
        assertEquals(AllowOrDeny.ALLOW, nav.onLoadRequest(tab, request("jar:file:///data/app/x.apk!/page.html")).poll());
        assertEquals(AllowOrDeny.DENY, nav.onLoadRequest(tab, request("jar:https://example.org/x.jar!/page.html")).poll());
    }

    /** A bare address gets https://; about:, data: and addresses with // load as written. */
    @Test
    public void tabLoadsAddressesWithTheRightScheme() {
        Browser.started();
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        // Pairs of typed address and expected URI; the input doubles as the assertion message.
        String[][] cases = {
                {"example.org/x", "https://example.org/x"},
                {"about:blank", "about:blank"},
                {"data:text/html;base64,PGgxPkhpPC9oMT4=", "data:text/html;base64,PGgxPkhpPC9oMT4="},
                {"http://example.org/plain", "http://example.org/plain"},
        };
        for (String[] c : cases) {
            tab.loadUri(c[0]);
            Browser.idle();
            assertEquals(c[0], c[1], tab.getCurrentUri());
        }
    }

    /** Two URLs through the active tab's GeckoTabSession, the project's delegates answering in the engine's order. */
    @Test
    public void twoUrlsThroughGeckoTabSessionReachDelegatesInOrder() {
        MainActivity activity = Browser.started();
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        GeckoTabManager manager = MainActivity.tabManager;
        tab.loadUri("https://example.org/one");
        Browser.idle();
        // The first load gives the tab history, so "can go back" can turn true during the second.
        assertTrue(manager.visitedUrls.containsKey("https://example.org/one"));

        String url = "https://example.org/two";
        // note records each condition the first time it holds, so the list is the order in which
        // they first became true.
        ArrayList<String> seen = new ArrayList<>();
        tab.loadUri(url);
        step(() -> {
            note(seen, "progress shown", activity.isLoading());
            note(seen, "location", url.equals(manager.currentLocation));
            note(seen, "can go back", GeckoTabManager.canGoBack(tab.hashCode()));
            note(seen, "title", url.equals(tab.tabData.get(tab.getBaseUrl())));
            note(seen, "visited", manager.visitedUrls.containsKey(url));
            // Counts only after "progress shown", or the idle state before the load starts would
            // record it first.
            note(seen, "progress done", seen.contains("progress shown") && !activity.isLoading());
        });
        ArrayList<String> order = new ArrayList<>();
        order.add("progress shown");
        order.add("location");
        order.add("can go back");
        order.add("title");
        order.add("visited");
        order.add("progress done");
        // List equality checks both that every step happened and their order.
        assertEquals(order, seen);
        assertEquals(url, activity.urlInput.getText().toString());
    }

    /** The start command: a VIEW intent with a URL ends with that page in the active tab once the terms are accepted. */
    @Test
    public void viewIntentUrlLoadsAfterTermsGate() {
        MainActivity activity = Browser.start(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("https://example.org/given"))).get();
        Browser.idle();
        assertEquals(1, MainActivity.tabManager.getTabCount());
        assertEquals("https://example.org/given", MainActivity.tabManager.getActiveTab().getCurrentUri());
        assertEquals("https://example.org/given", activity.urlInput.getText().toString());
        // a page from another app is no page of the app's own: its site info opens
        activity.findViewById(R.id.site_icon).performClick();
        Browser.idle();
        assertTrue(activity.certificateDialog.isShowing());
    }

    /** With tabs saved from the last run, the given URL opens beside them instead of replacing the restored tab. */
    @Test
    public void viewIntentUrlOpensBesideRestoredTabs() throws Exception {
        // A first run leaves a saved tab: open a page, destroy the activity, then let the database
        // write it.
        org.robolectric.android.controller.ActivityController<MainActivity> last = Browser.start(null);
        Browser.open(last.get(), "https://example.org/one");
        settle();
        last.pause().stop().destroy();
        settle();

        MainActivity activity = Browser.start(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("https://example.org/given"))).get();
        settle();
        // The restored tab plus the given URL; the given one does not replace it.
        assertEquals(2, MainActivity.tabManager.getTabCount());
        // The restored tab keeps index 0 and the new one becomes active.
        assertEquals("https://example.org/one", SessionRegistry.sessions.get(0).getCurrentUri());
        assertEquals("https://example.org/given", MainActivity.tabManager.getActiveTab().getCurrentUri());
        assertEquals("https://example.org/given", activity.urlInput.getText().toString());
    }

    // ------------------------------------------------------------------ shared steps

    /** Lets the tab database thread finish its queued work and delivers the results on the main thread. */
    private static void settle() throws Exception {
        // Three rounds because results posted back to the main thread may queue more database
        // work.
        for (int i = 0; i < 3; i++) {
            // A no-op queued behind the pending work; on the single database thread, its
            // completion means everything before it has run.
            java.util.concurrent.FutureTask<Void> done = new java.util.concurrent.FutureTask<>(() -> null);
            com.pelrelio.geckobrowser.database.TabDatabase.TaskRunner.databaseExecutor.execute(done);
            // The timeout turns a stuck database thread into a failure instead of a hang.
            done.get(10, java.util.concurrent.TimeUnit.SECONDS);
            Browser.idle();
        }
    }

    /**
     * Gesture set and page a as trigger, so only the URL's scheme decides the answer.
     */
    private static GeckoSession.NavigationDelegate.LoadRequest request(String url) {
        return new GeckoSession.NavigationDelegate.LoadRequest(url, "https://example.org/a", 1, true, false);
    }

    private static void note(ArrayList<String> seen, String what, boolean now) {
        if (now && !seen.contains(what)) seen.add(what);
    }

    /** Runs the main looper one task at a time (up to 2 s ahead), calling probe after each. */
    private static void step(Runnable probe) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is on the looper's clock, 2 s from now; delayed tasks past it are left
        // unrun.
        long end = SystemClock.uptimeMillis() + 2000;
        // Probe once before running anything, to catch state already set by the call that started
        // the load.
        probe.run();
        // The 5000 cap stops tasks that keep rescheduling themselves.
        for (int i = 0; i < 5000; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            // A zero time means no task is queued.
            if (next.isZero() || next.toMillis() > end) break;
            looper.runOneTask();
            probe.run();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger from the left edge moving right goes back; from the right edge moving left goes forward. */
    private static void swipe(MainActivity activity, boolean fromRight) {
        View page = activity.geckoView;
        float w = page.getWidth();
        float y = page.getHeight() / 2f;
        // Starts 2 px from the edge and travels 198 px; on a 1080 px wide page a right-edge swipe
        // goes from 1078 to 880.
        float x0 = fromRight ? w - 2 : 2;
        float x1 = fromRight ? w - 200 : 200;
        touch(page, MotionEvent.ACTION_DOWN, x0, y);
        // A midway MOVE so the gesture sees movement before it ends.
        touch(page, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(page, MotionEvent.ACTION_MOVE, x1, y);
        touch(page, MotionEvent.ACTION_UP, x1, y);
        Browser.idle();
    }

    private static void tap(MainActivity activity) {
        View page = activity.geckoView;
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f);
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f);
        Browser.idle();
    }

    /** What the tab strip does when a card is swiped away. */
    private static void removeTabCard(MainActivity activity, int index) {
        // Iterating a copy keeps the loop valid if a listener changes the list while handling the
        // removal.
        for (HorizontalImagesView.ItemChangeListener l : new ArrayList<>(activity.tabBar.tabStrip.itemChangeListeners)) {
            l.onItemRemoved(index);
        }
        Browser.idle();
    }
}
