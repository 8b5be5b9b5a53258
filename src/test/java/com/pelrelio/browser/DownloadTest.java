package com.pelrelio.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebResponse;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import com.pelrelio.browser.component.DownloadManager;
import com.pelrelio.browser.component.DownloadsDialog;

/**
 * Downloads served by a local HTTP server and saved through the document picker, which the test
 * answers itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 22 bytes; a download counts as done when the chosen file reaches this length.
     */
    private static final byte[] FILE = "report body 0123456789".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // A fresh process for each test: the store is a process-wide singleton.
        DownloadManager.instance = null;
        // Port 0 lets the system pick a free port; the server listens on loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report.txt", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, FILE.length);
            exchange.getResponseBody().write(FILE);
            exchange.close();
        });
        server.createContext("/cut.bin", exchange -> {
            // Announces more bytes than it sends, then drops the connection.
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // 1000 bytes are announced and 22 sent, so the reader meets the end of the stream 978
            // bytes short.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(FILE);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
        // The port is read only after binding, since 0 was asked for.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Waits (bounded) for background work while running the main looper. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; a timeout is not an error, and the
        // assertions that follow report it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Browser.idle();
        }
        Browser.idle();
    }

    /** The engine's answer to a link whose response is a file: the response handed to the content delegate. */
    private static WebResponse fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", connection.getContentType());
        // getContentLengthLong gives -1 when the server sent no length.
        headers.put("content-length", String.valueOf(connection.getContentLengthLong()));
        // The connection's open stream is handed on, so the download reads it later while the
        // server is still up.
        return new WebResponse(url, connection.getResponseCode(), headers, connection.getInputStream());
    }

    /** Answers the create-document picker as Android would, with a file the test chooses. */
    private static File answerPicker(MainActivity activity) throws Exception {
        // The snackbar's Save started the picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File target = File.createTempFile("chosen", ".txt");
        Uri uri = Uri.fromFile(target);
        // The document provider's side: the chosen file takes what is written to its Uri.
        shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileOutputStream(target);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return target;
    }

    /** The page's response for /report.txt: the snackbar's Save, the picker answered; returns the chosen file once written. */
    private File downloadReport(MainActivity activity) throws Exception {
        GeckoSession session = MainActivity.tabManager.getActiveTab();
        session.getContentDelegate().onExternalResponse(session, fetch(base + "/report.txt"));
        settle(() -> activity.snackbar != null);
        // Material's snackbar action button is the Save.
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Browser.idle();
        File target = answerPicker(activity);
        // Done when all 22 bytes are in the file and no item is current.
        settle(() -> target.length() == FILE.length && activity.downloadStore.currentItem == null);
        return target;
    }

    @Test
    public void linkDownloadWritesItsBytesToTheChosenDocument() throws Exception {
        MainActivity activity = Browser.started();
        File target = downloadReport(activity);
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
        assertEquals(4, activity.downloadStore.getAllItems().get(0).status);
        String stored = android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("downloadmanager_history", null);
        // The history keeps the name but not the open stream.
        assertTrue("the finished download is in the stored history, without its data", stored != null && stored.contains("report.txt") && !stored.contains("inputstream"));
        assertNotNull("the progress notification's channel", activity.getSystemService(android.app.NotificationManager.class).getNotificationChannel("SecureBrowserDownload"));
    }

    /** The browser closed and opened again in the same process: a download still asks where to save and is written. */
    @Test
    public void downloadAfterTheBrowserIsReopenedStillSaves() throws Exception {
        // DownloadManager.instance is not reset here, so the second activity gets the store the
        // first one made.
        Browser.start(null).pause().stop().destroy();
        File target = downloadReport(Browser.started());
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void finishedDownloadIsListedOpenedAndRemoved() throws Exception {
        MainActivity activity = Browser.started();
        File target = downloadReport(activity);
        Uri uri = Uri.fromFile(target);
        // The document provider's side: it tells the type of the chosen document when asked.
        org.robolectric.fakes.RoboCursor type = new org.robolectric.fakes.RoboCursor();
        type.setColumnNames(java.util.Arrays.asList("mime_type"));
        type.setResults(new Object[][] {{"text/plain"}});
        shadowOf(activity.getContentResolver()).setCursor(uri, type);

        activity.findViewById(R.id.panel_button).performClick();
        // The panel opens first; its downloads entry is only reachable from there.
        activity.findViewById(R.id.panel_downloads_button).performClick();
        Browser.idle();
        DownloadsDialog list = (DownloadsDialog) ShadowDialog.getLatestDialog();
        // One row, since @Before reset the store and this test downloads once.
        assertEquals(1, list.list.getChildCount());
        DownloadsDialog.DownloadViewHolder row = (DownloadsDialog.DownloadViewHolder) list.list.getChildViewHolder(list.list.getChildAt(0));
        assertEquals("report.txt", row.nameView.getText().toString());
        assertTrue(row.stateView.getText().toString().startsWith(activity.getString(R.string.download_state_done)));

        row.itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("text/plain", view.getType());

        // Removing clears the row, the store and the stored history.
        row.removeView.performClick();
        Browser.idle();
        assertEquals(0, list.list.getAdapter().getItemCount());
        assertTrue(activity.downloadStore.getAllItems().isEmpty());
        String stored = android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("downloadmanager_history", null);
        assertTrue(stored == null || !stored.contains("report.txt"));
    }

    /** Long-presses an image and picks the menu's Download entry. */
    private static void downloadImage(MainActivity activity, String src) {
        GeckoSession session = MainActivity.tabManager.getActiveTab();
        // The engine's report of a long-press on an image whose source is src.
        session.getContentDelegate().onContextMenu(session, 10, 10, new GeckoSession.ContentDelegate.ContextElement(1, null, src, null, null));
        Browser.idle();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.download).equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails when the menu offers no Download entry.
        throw new AssertionError("no Download entry");
    }

    /** A small PNG image. */
    private static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void httpImageSavesToTheChosenDocument() throws Exception {
        byte[] image = png();
        server.createContext("/pic.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        MainActivity activity = Browser.started();
        downloadImage(activity, base + "/pic.png");
        settle(() -> activity.snackbar != null);
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Browser.idle();
        File target = answerPicker(activity);
        settle(() -> target.length() == image.length && activity.downloadStore.currentItem == null);
        assertArrayEquals(image, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void dataImageSavesToTheChosenDocument() throws Exception {
        MainActivity activity = Browser.started();
        // NO_WRAP keeps line breaks out of the data URI.
        downloadImage(activity, "data:image/png;base64," + android.util.Base64.encodeToString(png(), android.util.Base64.NO_WRAP));
        settle(() -> activity.snackbar != null);
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Browser.idle();
        // The item is taken before the picker is answered, because currentItem becomes null once
        // the download ends.
        DownloadManager.DownloadItem item = activity.downloadStore.currentItem;
        File target = answerPicker(activity);
        settle(() -> activity.downloadStore.currentItem == null);
        assertEquals("image/png", item.targetContentType);
        assertEquals(4, item.status);
        // A data URI has no server length, so the item's own length is compared with the written
        // file.
        assertEquals(item.length, target.length());
        assertTrue(target.length() > 0);
    }

    @Test
    public void cutOffDownloadIsReportedAsFailed() throws Exception {
        MainActivity activity = Browser.started();
        GeckoSession session = MainActivity.tabManager.getActiveTab();
        session.getContentDelegate().onExternalResponse(session, fetch(base + "/cut.bin"));
        settle(() -> activity.snackbar != null);
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Browser.idle();
        answerPicker(activity);
        // currentItem becomes null on failure too, so this wait also ends for the cut download.
        settle(() -> activity.downloadStore.currentItem == null);
        DownloadManager.DownloadItem item = activity.downloadStore.getAllItems().get(0);
        assertEquals(5, item.status);
        // Status 5 is shown with the failed text in the downloads list.
        assertEquals(activity.getString(R.string.download_state_failed), DownloadsDialog.stateText(activity, item));
    }
}
