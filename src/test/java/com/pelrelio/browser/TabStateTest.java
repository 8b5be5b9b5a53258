package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.pelrelio.browser.component.HorizontalImagesView;
import app.browser.favicon.GeckoTabSession;
import app.browser.favicon.SessionRegistry;
import com.pelrelio.geckobrowser.database.TabDatabase;
import com.pelrelio.geckobrowser.gecko.TabsStateStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabStateTest {
    @Test
    public void openTabsComeBackAfterRestart() throws Exception {
        // A fresh process, so tabs and captures start empty.
        Browser.newProcess();
        ActivityController<MainActivity> controller = Browser.start(null);
        MainActivity activity = controller.get();
        Browser.open(activity, "https://example.org/one");
        newTab(activity, "https://example.org/two");
        newTab(activity, "https://example.org/three");
        settle();
        List<Bitmap> captures = new ArrayList<>();
        // Captures are taken before shutdown and compared with the cards after the restart.
        for (GeckoTabSession s : SessionRegistry.sessions) captures.add(captured(s));
        controller.pause().stop().destroy();
        settle();

        Browser.newProcess();
        ActivityController<MainActivity> next = Browser.start(null);
        settle();
        // The tabs are restored in the order they were opened.
        assertEquals(List.of("https://example.org/one", "https://example.org/two", "https://example.org/three"), urls());
        // The last opened tab is active again.
        assertEquals("https://example.org/three", MainActivity.tabManager.getActiveTab().getCurrentUri());
        // each tab's card shows the capture read back from its file
        app.cache.ImageCache.schedule(() -> { }).get(10, TimeUnit.SECONDS);
        settle();
        for (int i = 0; i < captures.size(); i++) {
            // Cards are compared by index with the tabs' order in SessionRegistry.
            Bitmap card = next.get().tabBar.entries.get(i).bitmap;
            assertTrue(card != null && card.sameAs(captures.get(i)));
        }
        next.pause().stop().destroy();
        settle();

        // a link that starts the new process opens in a new tab next to them
        Browser.newProcess();
        // A VIEW intent stands for a link that starts the app.
        next = Browser.start(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/link")));
        settle();
        // The linked page is added after the restored tabs and becomes active.
        assertEquals(List.of("https://example.org/one", "https://example.org/two", "https://example.org/three", "https://example.org/link"), urls());
        assertEquals("https://example.org/link", MainActivity.tabManager.getActiveTab().getCurrentUri());
        next.pause().stop().destroy();
    }

    /** Waits for the tab's page capture to be written to its file, and returns it. */
    private static Bitmap captured(GeckoTabSession tab) throws Exception {
        // The file is captures/<MD5 of the hex hashCode of the tab>.png, the same key the strip
        // entries use.
        java.io.File file = new java.io.File(app.cache.ImageCache.appContext.getFilesDir(), "captures/" + app.cache.ImageCache.md5Hex(Integer.toHexString(tab.hashCode())) + ".png");
        // Up to 5 s for the file to appear.
        for (int i = 0; i < 50 && !file.exists(); i++) Thread.sleep(100);
        assertTrue(file.exists());
        // The tab's favicon field is the bitmap compared with the card.
        return tab.favicon;
    }

    /** The namespace is the stored "tabsnamespaceactive" setting that the start reads (through the process's one tab store). */
    @Test
    public void twoNamespacesKeepTheirOwnTabs() throws Exception {
        inNamespace("work", "https://example.org/work");
        // The empty string is a namespace of its own.
        inNamespace("", "https://example.org/home");
        // A null URL only restores, so each list shows what that namespace kept.
        assertEquals(List.of("https://example.org/work"), inNamespace("work", null));
        assertEquals(List.of("https://example.org/home"), inNamespace("", null));
    }

    /** Starts in the namespace, opens the URL in the active tab if given, and returns the tabs' URLs after the restore. */
    private static List<String> inNamespace(String namespace, String url) throws Exception {
        // The preference is written in the store's context, which is where the start reads it.
        android.content.Context store = TabsStateStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).context;
        // commit writes synchronously, before the start reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(store.getApplicationContext()).edit().putString("tabsnamespaceactive", namespace).commit();
        ActivityController<MainActivity> controller = Browser.start(null);
        settle();
        List<String> restored = urls();
        if (url != null) Browser.open(controller.get(), url);
        settle();
        controller.pause().stop().destroy();
        settle();
        return restored;
    }

    @Test
    public void finishedPageIsCapturedAsItsTabCard() throws Exception {
        ActivityController<MainActivity> controller = Browser.start(null);
        MainActivity activity = controller.get();
        Browser.open(activity, "https://example.org/pic");
        settle();
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        String key = Integer.toHexString(tab.hashCode());
        // the capture files live in the files dir of the context the cache first got (one per process)
        java.io.File file = new java.io.File(app.cache.ImageCache.appContext.getFilesDir(), "captures/" + app.cache.ImageCache.md5Hex(key) + ".png");
        for (int i = 0; i < 50 && !file.exists(); i++) Thread.sleep(100);
        assertTrue(file.exists());
        assertNotNull(tab.favicon);

        // the tab strip shows the capture on the tab's card
        activity.findViewById(R.id.tabs_button).performClick();
        Browser.idle();
        HorizontalImagesView strip = activity.tabBar.tabStrip;
        // Measuring and laying out the list at 1000×400 makes it create card views that
        // findViewByPosition can return.
        strip.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.recyclerView.layout(0, 0, 1000, 400);
        int card = 0;
        while (!activity.tabBar.entries.get(card).key.equals(key)) card++;
        assertTrue(activity.tabBar.entries.get(card).bitmap.sameAs(tab.favicon));
        assertTrue(shows(strip.recyclerView.getLayoutManager().findViewByPosition(card), activity.tabBar.entries.get(card).bitmap));
        controller.pause().stop().destroy();
    }

    /** Whether an ImageView in the card shows the bitmap. */
    private static boolean shows(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            // Identity, not pixels: the card must show the very bitmap object.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == bitmap;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), bitmap)) return true;
            }
        }
        return false;
    }

    /** The new-tab button; the first time, the consent dialog is answered (accept, then close at the age step). */
    private static void newTab(MainActivity activity, String url) throws Exception {
        int tabs = SessionRegistry.sessions.size();
        activity.findViewById(R.id.new_tab_button).performClick();
        Browser.idle();
        // An unchanged tab count means the consent dialog opened instead of a tab.
        if (SessionRegistry.sessions.size() == tabs) {
            Dialog consent = ShadowDialog.getLatestDialog();
            consent.findViewById(R.id.btn_accept).performClick();
            consent.findViewById(R.id.btn_close).performClick();
            Browser.idle();
            // After the consent the button is tapped again to open the tab.
            activity.findViewById(R.id.new_tab_button).performClick();
        }
        settle();
        Browser.open(activity, url);
        settle();
    }

    /** Lets the database thread finish its queued work and delivers the results on the main thread. */
    private static void settle() throws Exception {
        // Three rounds, since results delivered on the main thread can queue more database work.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            // Waits until the database executor has run a no-op submitted now.
            TabDatabase.TaskRunner.databaseExecutor.execute(done);
            done.get(10, TimeUnit.SECONDS);
            Browser.idle();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> urls() {
        List<String> urls = new ArrayList<>();
        for (GeckoTabSession s : SessionRegistry.sessions) {
            urls.add(s.getCurrentUri());
        }
        return urls;
    }
}
