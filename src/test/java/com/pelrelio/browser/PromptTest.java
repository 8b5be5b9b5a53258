package com.pelrelio.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSession.PromptDelegate;
import org.mozilla.geckoview.WebNotification;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Feeds the engine's prompt, permission, notification and fullscreen calls into the active tab and
 * answers them through the dialogs the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptTest {

    private static GeckoSession session() {
        return MainActivity.tabManager.getActiveTab();
    }

    /** The answer the engine receives: the response's value (null for a dismissed prompt). */
    private static Object answer(GeckoResult<PromptDelegate.PromptResponse> result) throws Throwable {
        Browser.idle();
        PromptDelegate.PromptResponse response = result.poll();
        // poll() gives null until the prompt is answered; reading an instance field of a null
        // response throws, which waitFor treats as "not yet".
        java.lang.reflect.Field value = PromptDelegate.PromptResponse.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.get(response);
    }

    private static AlertDialog shown() {
        Browser.idle();
        // Always the most recent dialog, so each prompt must be answered before the next one is
        // raised.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void alertConfirmAndTextPromptsAreAnsweredByTheirButtons() throws Throwable {
        Browser.started();
        PromptDelegate delegate = session().getPromptDelegate();

        PromptDelegate.AlertPrompt alert = new PromptDelegate.AlertPrompt(null, "hello");
        GeckoResult<PromptDelegate.PromptResponse> alertResult = delegate.onAlertPrompt(session(), alert);
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An alert's answer carries no value, but the prompt must still be marked complete.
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
        // The first EditText in the dialog is the prompt's input, prefilled with the page's
        // default.
        EditText input = Browser.find(dialog.getWindow().getDecorView(), EditText.class);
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
        ListView list = Browser.find(dialog.getWindow().getDecorView(), ListView.class);
        // Position 1 is Banana; the page receives the choice's id, not its label.
        list.performItemClick(null, 1, 1);
        assertArrayEquals(new String[]{"b"}, (String[]) answer(result));
        // A single pick closes the dialog without a confirm button.
        assertTrue(!dialog.isShowing());
    }

    /** Long-presses a link in the page (as the engine reports it) and picks "open in new tab" from the menu. */
    private static void openLinkInNewTabFromMenu(MainActivity activity, String link) {
        session().getContentDelegate().onContextMenu(session(), 5, 5,
                new GeckoSession.ContentDelegate.ContextElement(0, link, null, "Next", null));
        ListView list = shown().getListView();
        // The link menu's first row is the open-in-new-tab entry.
        assertEquals(activity.getString(R.string.forum_options_new), list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        Browser.idle();
    }

    @Test
    public void linkMenuOpenInNewTabWaitsForTheConsentGateThenOpensTheLink() {
        MainActivity activity = Browser.started();
        int tabs = app.browser.favicon.SessionRegistry.sessions.size();
        openLinkInNewTabFromMenu(activity, "https://example.org/next");
        // Before consent the link is refused with a toast and no tab opens.
        assertEquals(activity.getString(R.string.policy_blocked), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(tabs, app.browser.favicon.SessionRegistry.sessions.size());

        // the person gives the consent where the browser asks for it (the new-tab button), with a birth date
        Dialog consent = Browser.giveConsent(activity);
        assertTrue(!consent.isShowing());

        openLinkInNewTabFromMenu(activity, "https://example.org/next");
        assertEquals(tabs + 1, app.browser.favicon.SessionRegistry.sessions.size());
        assertEquals("https://example.org/next", MainActivity.tabManager.getActiveTab().getCurrentUri());
    }

    @Test
    public void webNotificationIsPostedAndTappingItReturnsToTheTab() {
        ActivityController<MainActivity> controller = Browser.start(null);
        MainActivity activity = controller.get();
        GeckoSession tab = session();
        WebNotification web = new WebNotification("chat", "New message", "Hi there", null);
        // Web notifications go through the runtime's delegate, not a session's.
        GeckoTabManager.runtime.getWebNotificationDelegate().onShowNotification(web);
        Browser.idle();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New message", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi there", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must exist, or Android drops it on newer versions.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // the tap: its content intent brings the (singleTask) activity back with the tab, and the page gets the click
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A singleTask activity receives the tap as a new intent; pausing first follows the order
        // Android uses.
        controller.pause().newIntent(tap).resume();
        Browser.idle();
        assertTrue(web.clicked);
        // Same object: the tap returns to the existing tab rather than opening a new one.
        assertTrue(tab == session());
    }

    @Test
    public void webNotificationWithAnImageIsPostedOnceTheImageArrives() throws Exception {
        MainActivity activity = Browser.started();
        // A 4×4 PNG served on a free local port, so the image fetch needs no network.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            GeckoTabManager.runtime.getWebNotificationDelegate().onShowNotification(new WebNotification("photo", "Photo",
                    "look", "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png"));
            NotificationManager manager = activity.getSystemService(NotificationManager.class);
            // The image is fetched off the main thread; poll up to 100 × 50 ms = 5 s, idling so
            // the posted notification lands.
            for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
                Thread.sleep(50);
                Browser.idle();
            }
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Photo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertNotNull(notification.getLargeIcon());
        } finally {
            // Stop the server even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    public void geolocationAsksOnceAndTheAnswerIsReusedForTheHost() throws Throwable {
        Browser.started();
        GeckoSession.PermissionDelegate delegate = session().getPermissionDelegate();
        GeckoResult<Integer> asked = delegate.onContentPermissionRequest(session(),
                new GeckoSession.PermissionDelegate.ContentPermission("https://maps.example.org:8443/a", 0));
        shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Browser.idle();
        assertEquals(Integer.valueOf(GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW), asked.poll());
        // The same dialog object later proves the second request asked nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        // Another path on the same host and port reuses the stored answer.
        GeckoResult<Integer> again = delegate.onContentPermissionRequest(session(),
                new GeckoSession.PermissionDelegate.ContentPermission("https://maps.example.org:8443/other", 0));
        Browser.idle();
        assertEquals(Integer.valueOf(GeckoSession.PermissionDelegate.ContentPermission.VALUE_ALLOW), again.poll());
        assertTrue(before == ShadowDialog.getLatestDialog());
        // stored under the bare host, where the page menu's Location row shows and resets it
        assertEquals(2, GeckoTabManager.appSettings.getTrackingMode("maps.example.org"));
    }

    /** The page's file input: the picked file, even one with a one-letter name, reaches the page as a copy in the cache. */
    @Test
    public void pickedFileIsCopiedForThePage() throws Throwable {
        MainActivity activity = Browser.started();
        java.io.File picked = new java.io.File(activity.getFilesDir(), "a.txt");
        java.nio.file.Files.write(picked.toPath(), "hello".getBytes());
        GeckoResult<PromptDelegate.PromptResponse> result = session().getPromptDelegate()
                .onFilePrompt(session(), new PromptDelegate.FilePrompt(null, 1, null));
        Browser.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // The chosen file is copied off the main thread, so the answer is awaited.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Browser.waitFor(() -> { try { return answer(result) != null; } catch (Throwable notYet) { return false; } });
        android.net.Uri[] copies = (android.net.Uri[]) answer(result);
        java.io.File copy = new java.io.File(copies[0].getPath());
        // The page gets the copy in the cache directory, not the picked file.
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void androidPermissionsTheEngineNeedsAreDeclaredAskedAndAnswered() throws Exception {
        MainActivity activity = Browser.started();
        String[] needed = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        boolean[] granted = {false};
        session().getPermissionDelegate().onAndroidPermissionsRequest(session(), needed, new GeckoSession.PermissionDelegate.Callback() {
            @Override public void grant() { granted[0] = true; }
            @Override public void reject() { }
        });
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(needed, asked.requestedPermissions);
        // Android asks only for what the manifest declares; notifications are posted too
        List<String> declared = java.util.Arrays.asList(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(java.util.Arrays.asList(needed)));
        assertTrue(declared.contains(android.Manifest.permission.POST_NOTIFICATIONS));
        // All zeros means every permission granted, since PERMISSION_GRANTED is 0.
        int[] results = new int[needed.length];
        activity.onRequestPermissionsResult(asked.requestCode, needed, results);
        assertTrue(granted[0]);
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
        // Leaving fullscreen must clear the window's fullscreen flag too.
        assertEquals(0, activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
