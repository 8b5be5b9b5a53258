package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.blacklist.FilterManager;
import app.filter.FilterPreferences;

import com.pelrelio.browser.component.ContentBlockingDialog;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoSession;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Tracker protection switched from the report dialog and checked in the engine runtime, and filter
 * lists read from category files or a served database.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockingTest {

    /** Opens the tracker report, taps its footer and confirms the switch. */
    private static void switchBlocking(MainActivity activity) {
        activity.findViewById(R.id.tracking_button).performClick();
        Browser.idle();
        ContentBlockingDialog report = activity.blockingDialog;
        assertNotNull(report);
        report.footer.performClick();
        Browser.idle();
        // The footer tap opens a confirmation; the latest dialog is that one.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Browser.idle();
    }

    private static boolean stored(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                .getBoolean(activity.getString(R.string.pref_content_blocking), true);
    }

    private static boolean strictInRuntime() {
        return GeckoTabManager.runtime.getSettings().getContentBlocking().getStrictSocialTrackingProtection();
    }

    /** The confirmed switch ends the browser (its activity, then its process); it comes back in a new process. */
    private static ActivityController<MainActivity> comeBack(ActivityController<MainActivity> controller) {
        // The confirmed switch has already finished the activity.
        assertTrue(controller.get().isFinishing());
        // The activity is destroyed before the process kill is checked.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // This is the restart intent the app sent before ending; it is taken before newProcess
        // clears the statics.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The statics are cleared before the start, so the new activity builds its runtime from
        // the stored setting alone.
        Browser.newProcess();
        return Browser.start(next);
    }

    private static int levelInRuntime() {
        return GeckoTabManager.runtime.getSettings().getContentBlocking().getEnhancedTrackingProtectionLevel();
    }

    @Test
    public void switchingTrackingProtectionOffAndOnComesBackWithTheSettingInForce() throws Exception {
        ActivityController<MainActivity> browser = Browser.start(null);
        // In GeckoView, level 1 is the default tracking protection and 0 is none.
        assertEquals(1, levelInRuntime());
        Browser.open(browser.get(), "https://example.org/");
        switchBlocking(browser.get());
        assertFalse(stored(browser.get()));
        browser = comeBack(browser);
        assertEquals(0, levelInRuntime());

        Browser.open(browser.get(), "https://example.org/");
        switchBlocking(browser.get());
        assertTrue(stored(browser.get()));
        // Strict protection reaches the running runtime only after other work ends, so it is
        // awaited for up to about two seconds.
        Browser.waitFor(BlockingTest::strictInRuntime);
        assertTrue(strictInRuntime());
        browser = comeBack(browser);
        assertEquals(1, levelInRuntime());
    }

    @Test
    public void trackerReportListsBlockedEventsOfThePage() {
        MainActivity activity = Browser.started();
        Browser.open(activity, "https://news.example/");
        GeckoSession session = MainActivity.tabManager.getActiveTab();
        session.getContentBlockingDelegate().onContentBlocked(session,
                new ContentBlocking.BlockEvent("https://tracker.example/pixel.js", 2, 0, 0));
        // Two blocked loads are reported for the active session; the report lists one row for
        // each.
        session.getContentBlockingDelegate().onContentBlocked(session,
                new ContentBlocking.BlockEvent("https://ads.example/ad.js", 0, 0, 0));
        Browser.idle();

        activity.findViewById(R.id.tracking_button).performClick();
        Browser.idle();
        ContentBlockingDialog report = activity.blockingDialog;
        assertTrue(report.isShowing());
        RecyclerView list = report.eventList;
        // Measured and laid out by hand, so the RecyclerView makes its child rows and getChildAt
        // works.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, report.emptyView.getVisibility());
        TextView first = list.getChildAt(0).findViewById(R.id.site_name);
        // The row shows the host only, not the full URL.
        assertEquals("tracker.example", first.getText().toString());
        android.util.TypedValue dialogColour = new android.util.TypedValue();
        report.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, dialogColour, true);
        // More than 0.5 difference in luminance between the text and the dialog background.
        assertTrue("the host reads on the dialog", Math.abs(androidx.core.graphics.ColorUtils.calculateLuminance(first.getCurrentTextColor())
                - androidx.core.graphics.ColorUtils.calculateLuminance(dialogColour.data)) > 0.5);
        assertTrue("the on/off control says what it does", ((TextView) report.footer.getChildAt(0)).getText().length() > 0);
    }

    @Test
    public void hostListedInCategoryFileIsRefusedAndAnotherLoads() throws Exception {
        // A storage root holding bl/ads, a category file with one host per line.
        java.io.File root = java.nio.file.Files.createTempDirectory("storage").toFile();
        java.io.File bl = new java.io.File(root, "bl");
        bl.mkdirs();
        java.nio.file.Files.write(new java.io.File(bl, "ads").toPath(),
                "blocked.example\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The property is cleared in the finally block, so later tests read their usual storage.
        System.setProperty("storage.root", root.getAbsolutePath());
        try {
            final MainActivity activity = Browser.started();
            // The blacklist database is built and the sync has no downloads pending before any
            // page is opened.
            Browser.waitFor(() -> new java.io.File(activity.getFilesDir().getParentFile(), "databases/Blacklist.db").exists()
                    && app.blacklist.SyncManager.downloadedCount == 0 && app.blacklist.SyncManager.pendingCount == 0);
            // About one more second of looper runs, 50 rounds of 20 ms, for the lists to be
            // applied.
            for (int i = 0; i < 50; i++) { Thread.sleep(20); Browser.idle(); }
            Browser.open(activity, "https://blocked.example/page");
            // A refused page leaves some other URI current, so only inequality is checked.
            assertFalse("https://blocked.example/page".equals(MainActivity.tabManager.getActiveTab().getCurrentUri()));
            Browser.open(activity, "https://fine.example/page");
            assertEquals("https://fine.example/page", MainActivity.tabManager.getActiveTab().getCurrentUri());
        } finally {
            System.clearProperty("storage.root");
        }
    }

    /**
     * Serves the JSON as the realtime database and forgets the filter lists an earlier activity of this
     * process loaded (from no database), as a fresh process would.
     */
    private static void serveDatabase(String json) throws Exception {
        java.io.File db = java.io.File.createTempFile("database", ".json");
        java.nio.file.Files.write(db.toPath(), json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.setProperty("database.file", db.getAbsolutePath());
        // A copy of the keys is walked, so unloading can change the map without breaking the loop.
        for (String key : new java.util.ArrayList<>(FilterManager.loadedFilters.keySet())) {
            FilterManager.unloadFilter(key);
        }
    }

    @Test
    public void filterListWordsAndWhitelistFromTheDatabaseAreMergedIntoTheCache() throws Exception {
        // Both lists have sequence 5, so the merged cache is expected at 10.
        serveDatabase("{\"defaults\": {\"zz\": {\"base\": 5, \"en\": 5}, \"filters\": {"
                + "\"base\": {\"categories\": {\"bets\": {\"shared\": [\"school.example\"], \"ishared\": [\"https://school.example/\"],"
                + " \"wshared\": [\"*.school.example\"], \"locked\": [\"bets.example\"], \"words\": [\"casino\"]}}},"
                + "\"en\": {\"categories\": {\"cards\": {\"words\": [\" poker \"], \"wordsplus\": [\"poker.example/play\"]}}}}}}");
        try {
            MainActivity activity = Browser.started();
            FilterPreferences prefs = FilterPreferences.getInstance(activity);
            // The sequence reaches 10 only once both lists are merged.
            Browser.waitFor(() -> prefs.getFilterSequence("_cache") == 10L);
            // Words of both lists are merged, and " poker " comes out trimmed.
            assertEquals(Arrays.asList("casino", "poker"), prefs.getWords("_cache"));
            assertEquals(Arrays.asList("school.example"), prefs.getWhitelist("_cache"));
            assertEquals(Arrays.asList("https://school.example/"), prefs.getWhitelistFull("_cache"));
            assertEquals(Arrays.asList("*.school.example"), prefs.getWhitePatterns("_cache"));
            assertEquals(Arrays.asList("bets.example"), prefs.getBlacklist("_cache"));
            assertEquals(Arrays.asList("poker.example/play"), prefs.getWordsUrls("_cache"));
            assertEquals(10L, prefs.getFilterSequence("_cache"));
        } finally {
            System.clearProperty("database.file");
        }
    }

    @Test
    public void changingTheAgeInTheAgeDialogReloadsEveryFilterList() throws Exception {
        // Both lists have sequence 7 and hold one section for age 12 each.
        serveDatabase("{\"defaults\": {\"zz\": {\"base\": 7, \"en\": 7}, \"filters\": {"
                + "\"base\": {\"categories\": {\"teen\": {\"age\": 12, \"words\": [\"poker\"]}}},"
                + "\"en\": {\"categories\": {\"teen\": {\"age\": 12, \"words\": [\"dice\"]}}}}}}");
        try {
            MainActivity activity = Browser.started();
            FilterPreferences prefs = FilterPreferences.getInstance(activity);
            // no age stored yet: counted as 3, so the sections for 12 and over block their words
            Browser.waitFor(() -> prefs.getWords("_cache").equals(Arrays.asList("dice", "poker")));
            assertEquals(Arrays.asList("dice", "poker"), prefs.getWords("_cache"));

            // the age step of the consent dialog, as a person answers it (birth date in 1990)
            Dialog consent = Browser.giveConsent(activity);
            // The consent dialog closes after its second accept.
            assertFalse(consent.isShowing());

            // both lists are read again for the new age: their sections are now allowed
            Browser.waitFor(() -> prefs.getWords("_cache").isEmpty());
            assertEquals(Arrays.asList(), prefs.getWords("_cache"));
            // Reloading keeps both lists loaded, so the count stays 2.
            assertEquals(2, FilterManager.loadedFilters.size());
        } finally {
            System.clearProperty("database.file");
        }
    }
}
