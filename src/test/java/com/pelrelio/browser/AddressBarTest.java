package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrelio.browser.component.AutoCompleteUrl;

import app.browser.favicon.GeckoTabSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a 360dp phone, where the provider list under the field has room for its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddressBarTest {
    /**
     * The second provider's {0} is filled with the language; the tests expect hl=en from the test
     * locale. Its row sits at index 1 in the provider list.
     */
    private static final String TWO_PROVIDERS = "[{\"title\":\"Google\",\"url\":\"https://www.google.com/search?q=\",\"source\":0},"
            + "{\"title\":\"Local\",\"url\":\"https://find.example/find?hl={0}&q=\",\"source\":1}]";

    /** Started with its window focused, as on a device, so that keys reach the focused view. */
    private static MainActivity started() {
        return Browser.start(null).windowFocusChanged(true).get();
    }

    /** The provider list as the configuration stores it. */
    private static void storeTwoProviders(MainActivity activity) {
        // commit() writes before returning, so the list is stored before the looper runs what
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putString("searchprovider", TWO_PROVIDERS).commit();
        Browser.idle();
    }

    /** Types into the tapped address field and presses the keyboard's Go. */
    private static void go(MainActivity activity, String text) {
        activity.urlInput.requestFocus();
        Browser.open(activity, text);
    }

    /** Types into the focused address bar and waits for the suggestion filter (it runs on its own thread). */
    private static ListAdapter type(MainActivity activity, String text) throws InterruptedException {
        activity.urlInput.requestFocus();
        activity.urlInput.setText(text);
        // At most 60 rounds of 50 ms, about three seconds. The loop ends once there are rows and a
        // completion; a case that expects no completion waits the full time.
        for (int i = 0; i < 60 && (activity.urlInput.getAdapter() == null || activity.urlInput.getAdapter().getCount() == 0
                || activity.urlInput.completion.isEmpty()); i++) {
            Browser.idle();
            Thread.sleep(50);
        }
        return activity.urlInput.getAdapter();
    }

    @Test
    public void partOfVisitedUrlIsSuggestedAndCompleted() throws Exception {
        MainActivity activity = Browser.started();
        activity.urlInput.setText("https://example.org/start");
        // Go is sent straight to the field, so the load runs without the keyboard.
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        // the engine reports where the page went
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        // The page reported as visited differs from the one typed, so a suggestion can only come
        // from this report.
        tab.getHistoryDelegate().onVisited(tab, "https://example.org/visited/page", "https://example.org/start", 0);
        Browser.idle();

        ListAdapter suggestions = type(activity, "https://example.org/vi");
        assertEquals(1, suggestions.getCount());
        assertEquals("https://example.org/visited/page", ((AutoCompleteUrl.Suggestion) suggestions.getItem(0)).url);
        // The completion holds the whole URL, not only the part after the typed text.
        assertEquals("https://example.org/visited/page", activity.urlInput.completion);
        activity.urlInput.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
        // Only drawing places the inline text, so completionX is checked after the draw.
        assertTrue("inline completion drawn after the typed text", activity.urlInput.completionX >= 0);
    }

    @Test
    public void wordsAreSearchedWithTheSelectedProvider() {
        MainActivity activity = started();
        go(activity, "red apples");
        // With no provider picked, the first one is used and the space becomes '+'.
        assertEquals("https://www.google.com/search?q=red+apples", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void typedAddressOpensOnceOnGo() {
        MainActivity activity = started();
        go(activity, "https://example.org/page");
        // a second submit from the Enter that follows Go would reload the page shown before
        assertEquals("https://example.org/page", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void typedWordsAreSearchedWithThePickedProvider() throws Exception {
        MainActivity activity = started();
        storeTwoProviders(activity);

        // the provider list under the field offers the typed words
        activity.urlInput.requestFocus();
        activity.urlInput.setText("red apples");
        Browser.idle();
        ListView list = (ListView) activity.suggestionsView;
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 1 is the second provider; a tap on its container runs the search at once.
        list.getChildAt(1).findViewById(R.id.searchproviderinfocontainer).performClick();
        Browser.idle();
        assertEquals("https://find.example/find?hl=en&q=red+apples", MainActivity.tabManager.getActiveTab().getCurrentUri());

        // the drop-down's "Search with Local" row (the drop-down shown again: the search's load reports closed it)
        type(activity, "green pears");
        // The drop-down is shown again because the search's load closed it.
        activity.urlInput.showDropDown();
        Browser.idle();
        // Position 1 is the second "Search with" row, since the provider rows come first.
        activity.urlInput.onCommitCompletion(new CompletionInfo(1, 1, "green pears"));
        Browser.idle();
        assertEquals("https://find.example/find?hl=en&q=green+pears", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void choosingAnotherProviderChangesTheSearch() {
        MainActivity activity = started();
        storeTwoProviders(activity);
        // the field emptied: the provider list picks the provider
        activity.urlInput.requestFocus();
        activity.urlInput.setText("");
        Browser.idle();
        ListView list = (ListView) activity.suggestionsView;
        // The field is empty, so the list has only the provider rows, one per provider.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).findViewById(R.id.searchproviderinfocontainer).performClick();
        Browser.idle();
        // Index 1 marks the second provider as the chosen one for later searches.
        assertEquals(1, activity.urlInput.getLeftItemIndex());

        go(activity, "red apples");
        assertEquals("https://find.example/find?hl=en&q=red+apples", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void goOnEmptyInputOpensSettings() {
        MainActivity activity = started();
        // Activities started earlier are cleared, so the next one read is the one this Go starts.
        shadowOf(activity).clearNextStartedActivities();
        String before = MainActivity.tabManager.getActiveTab().getCurrentUri();
        go(activity, "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.browser.callbacks.SettingsActivity.class.getName(), started.getComponent().getClassName());
        // A second start would mean the empty Go was handled twice.
        assertNull("opened once", shadowOf(activity).getNextStartedActivity());
        // The tab keeps its page: the empty Go only opens settings.
        assertEquals(before, MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void searchedWordsComeBackAfterTheProviderEntries() throws Exception {
        MainActivity activity = started();
        go(activity, "red apples");

        // text that is no URL: one "Search with" entry per provider first, then the remembered search
        ListAdapter suggestions = type(activity, "apple");
        // The default providers are used here, so the count comes from the field rather than a
        // fixed number.
        int providers = activity.urlInput.leftItems.size();
        assertTrue(providers >= 1);
        // One row per provider plus the remembered search; with one provider that is 2.
        assertEquals(providers + 1, suggestions.getCount());
        AutoCompleteUrl.Suggestion provider = (AutoCompleteUrl.Suggestion) suggestions.getItem(0);
        assertEquals("Search with " + activity.urlInput.leftItems.get(0).text, provider.title);
        // A provider row carries the typed text, not a built search URL.
        assertEquals("apple", provider.url);
        assertEquals("red apples", ((AutoCompleteUrl.Suggestion) suggestions.getItem(providers)).url);
        assertEquals("red apples", activity.urlInput.completion);

        // a URL-like text leaves the remembered searches out
        activity.urlInput.setText("");
        suggestions = type(activity, "red.apples");
        // When nothing matches, the wait in type() runs its full three seconds before this check.
        assertTrue(suggestions.getCount() == 0 || activity.urlInput.completion.isEmpty());
    }
}
