package com.pelrelio.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSession.PromptDelegate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {

    private static GeckoSession session() {
        return MainActivity.tabManager.getActiveTab();
    }

    /** The answer the engine receives: the response's value (null for a dismissed prompt). */
    private static Object answer(GeckoResult<PromptDelegate.PromptResponse> result) throws Throwable {
        Browser.idle();
        PromptDelegate.PromptResponse response = result.poll();
        java.lang.reflect.Field value = PromptDelegate.PromptResponse.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.get(response);
    }

    private static AlertDialog shown() {
        Browser.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void alertConfirmAndTextPromptsAreAnsweredByTheirButtons() throws Throwable {
        Browser.started();
        PromptDelegate delegate = session().getPromptDelegate();

        PromptDelegate.AlertPrompt alert = new PromptDelegate.AlertPrompt(null, "hello");
        GeckoResult<PromptDelegate.PromptResponse> alertResult = delegate.onAlertPrompt(session(), alert);
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(answer(alertResult));
        assertTrue(alert.isComplete());

        GeckoResult<PromptDelegate.PromptResponse> ok = delegate.onButtonPrompt(session(), new PromptDelegate.ButtonPrompt(null, "sure?"));
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, answer(ok));
        GeckoResult<PromptDelegate.PromptResponse> cancel = delegate.onButtonPrompt(session(), new PromptDelegate.ButtonPrompt(null, "sure?"));
        shown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, answer(cancel));

        GeckoResult<PromptDelegate.PromptResponse> text = delegate.onTextPrompt(session(), new PromptDelegate.TextPrompt("t", "name?", "abc"));
        AlertDialog dialog = shown();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("abc", input.getText().toString());
        input.setText("typed");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("typed", answer(text));
    }

    @Test
    public void choicePromptReturnsThePickedItem() throws Throwable {
        Browser.started();
        PromptDelegate.ChoicePrompt.Choice[] choices = {
                new PromptDelegate.ChoicePrompt.Choice("a", "Apple", null, false, false),
                new PromptDelegate.ChoicePrompt.Choice("b", "Banana", null, false, false)};
        GeckoResult<PromptDelegate.PromptResponse> result = session().getPromptDelegate()
                .onChoicePrompt(session(), new PromptDelegate.ChoicePrompt(null, null, 2, choices));
        AlertDialog dialog = shown();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 1, 1);
        assertArrayEquals(new String[]{"b"}, (String[]) answer(result));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void linkMenuOpenInNewTabWaitsForTheConsentGate() {
        MainActivity activity = Browser.started();
        int tabs = app.browser.favicon.SessionRegistry.sessions.size();
        session().getContentDelegate().onContextMenu(session(), 5, 5,
                new GeckoSession.ContentDelegate.ContextElement(0, "https://example.org/next", null, "Next", null));
        AlertDialog menu = shown();
        ListView list = menu.getListView();
        assertEquals(activity.getString(R.string.forum_options_new), list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        Browser.idle();
        assertEquals(activity.getString(R.string.policy_blocked), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(tabs, app.browser.favicon.SessionRegistry.sessions.size());
    }

    @Test
    public void geolocationAsksOnceAndTheAnswerIsReusedForTheHost() throws Throwable {
        Browser.started();
        GeckoSession.PermissionDelegate delegate = session().getPermissionDelegate();
        GeckoResult<Integer> asked = delegate.onContentPermissionRequest(session(),
                new GeckoSession.PermissionDelegate.ContentPermission("https://maps.example.org/a", 0));
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Browser.idle();
        assertEquals(Integer.valueOf(GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW), asked.poll());
        Dialog before = ShadowDialog.getLatestDialog();
        GeckoResult<Integer> again = delegate.onContentPermissionRequest(session(),
                new GeckoSession.PermissionDelegate.ContentPermission("https://maps.example.org/other", 0));
        Browser.idle();
        assertEquals(Integer.valueOf(GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW), again.poll());
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageFullscreenEntersAndBackLeavesIt() {
        MainActivity activity = Browser.started();
        session().getContentDelegate().onFullScreen(session(), true);
        Browser.idle();
        assertTrue(activity.inFullScreen);
        activity.onBackPressed();
        Browser.idle();
        assertTrue(!activity.inFullScreen);
        assertEquals(0, activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
