package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrelio.browser.component.AutoCompleteUrl;

import app.browser.favicon.GeckoTabSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressBarTest {
    private static void go(MainActivity activity, String text) {
        activity.urlInput.setText(text);
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        Browser.idle();
    }

    /** Types into the focused address bar and waits for the suggestion filter (it runs on its own thread). */
    private static ListAdapter type(MainActivity activity, String text) throws InterruptedException {
        activity.urlInput.requestFocus();
        activity.urlInput.setText(text);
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
        activity.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        // the engine reports where the page went
        GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
        tab.getHistoryDelegate().onVisited(tab, "https://example.org/visited/page", "https://example.org/start", 0);
        Browser.idle();

        ListAdapter suggestions = type(activity, "https://example.org/vi");
        assertEquals(1, suggestions.getCount());
        assertEquals("https://example.org/visited/page", ((AutoCompleteUrl.Suggestion) suggestions.getItem(0)).url);
        assertEquals("https://example.org/visited/page", activity.urlInput.completion);
        activity.urlInput.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));
        assertTrue("inline completion drawn after the typed text", activity.urlInput.completionX >= 0);
    }

    @Test
    public void wordsAreSearchedWithTheSelectedProvider() {
        MainActivity activity = Browser.started();
        go(activity, "red apples");
        assertEquals("https://www.google.com/search?q=red+apples", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void choosingAnotherProviderChangesTheSearch() {
        MainActivity activity = Browser.started();
        // the provider list as the configuration stores it
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putString("searchprovider",
                "[{\"title\":\"Google\",\"url\":\"https://www.google.com/search?q=\",\"source\":0},"
                        + "{\"title\":\"Local\",\"url\":\"http://127.0.0.1:9/find?hl={0}&q=\",\"source\":1}]").commit();
        Browser.idle();
        ListView list = (ListView) activity.suggestionsView;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.searchproviderinfocontainer).performClick();
        Browser.idle();
        assertEquals(1, activity.urlInput.getLeftItemIndex());

        go(activity, "red apples");
        assertEquals("http://127.0.0.1:9/find?hl=en&q=red+apples", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void goOnEmptyInputOpensSettings() {
        MainActivity activity = Browser.started();
        shadowOf(activity).clearNextStartedActivities();
        String before = MainActivity.tabManager.getActiveTab().getCurrentUri();
        go(activity, "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.browser.callbacks.SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(before, MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void searchedWordsComeBackAfterTheProviderEntries() throws Exception {
        MainActivity activity = Browser.started();
        go(activity, "red apples");

        // text that is no URL: one "Search with" entry per provider first, then the remembered search
        ListAdapter suggestions = type(activity, "apple");
        int providers = activity.urlInput.leftItems.size();
        assertTrue(providers >= 1);
        assertEquals(providers + 1, suggestions.getCount());
        AutoCompleteUrl.Suggestion provider = (AutoCompleteUrl.Suggestion) suggestions.getItem(0);
        assertEquals("Search with " + activity.urlInput.leftItems.get(0).text, provider.title);
        assertEquals("apple", provider.url);
        assertEquals("red apples", ((AutoCompleteUrl.Suggestion) suggestions.getItem(providers)).url);
        assertEquals("red apples", activity.urlInput.completion);

        // a URL-like text leaves the remembered searches out
        activity.urlInput.setText("");
        suggestions = type(activity, "red.apples");
        assertTrue(suggestions.getCount() == 0 || activity.urlInput.completion.isEmpty());
    }
}
