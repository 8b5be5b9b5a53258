package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import app.filter.FilterPreferences;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.MidessExtension;
import com.pelrelio.geckobrowser.gecko.MidessSession;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.WebExtension;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

    /** Runs the main looper until the condition holds (registration and fetches run on worker threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(20);
            Browser.idle();
        }
    }

    private static WebExtension builtIn() {
        MidessExtension extension = MainActivity.tabManager == null ? null : MainActivity.tabManager.extension;
        return extension == null ? null : extension.webExtension;
    }

    @Test
    public void builtInExtensionIsRegisteredAtStartAndReachesTheUi() throws Exception {
        final MainActivity activity = Browser.started();
        waitFor(() -> builtIn() != null && activity.extensionReady);
        assertEquals(MidessExtension.EXTENSION_ID, builtIn().id);
        assertNotNull(builtIn().getMessageDelegate(MidessExtension.NATIVE_APP));
        assertTrue(activity.extensionReady);
    }

    @Test
    public void faviconRequestThroughNativeMessagingIsAnswered() throws Exception {
        assertEquals("/site.ico", faviconAnswer("127.0.0.1", "<link rel=\"icon\" href=\"/site.ico\">", null));
    }

    @Test
    public void faviconOfAPageWithoutIconLinkIsFoundUnderItsWellKnownName() throws Exception {
        // no cookies are stored for the host, as on a first visit; another host name, as icons are cached by host
        assertEquals("/apple-touch-icon.png", faviconAnswer("localhost", "", "/apple-touch-icon.png"));
    }

    /**
     * The path of the icon the built-in extension is answered for a page on host with the given
     * head; the server answers every path with the page, or, given iconPath, only that with an image.
     */
    private static String faviconAnswer(String host, String head, final String iconPath) throws Exception {
        final byte[] page = ("<html><head>" + head + "</head><body>hi</body></html>").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(host, 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean icon = path.equals(iconPath);
            if (iconPath != null && !icon && !path.equals("/index.html")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = icon ? new byte[] {(byte) 0x89, 'P', 'N', 'G'} : page;
            exchange.getResponseHeaders().add("Content-Type", icon ? "image/png" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Browser.started();
            waitFor(() -> builtIn() != null);
            final List<JSONObject> received = new ArrayList<>();
            WebExtension.Port port = new WebExtension.Port(MidessExtension.NATIVE_APP, null) {
                @Override
                public void postMessage(JSONObject message) {
                    synchronized (received) {
                        received.add(message);
                    }
                }
            };
            WebExtension.MessageDelegate delegate = builtIn().getMessageDelegate(MidessExtension.NATIVE_APP);
            delegate.onConnect(port);
            String origin = "http://" + host + ":" + server.getAddress().getPort();
            delegate.onMessage(MidessExtension.NATIVE_APP, new JSONObject().put("type", "favicon").put("url", origin + "/index.html"), null);
            waitFor(() -> {
                synchronized (received) {
                    for (JSONObject m : received) if ("favicon".equals(m.optString("type"))) return true;
                }
                return false;
            });
            JSONObject answer = null;
            synchronized (received) {
                for (JSONObject m : received) if ("favicon".equals(m.optString("type"))) answer = m;
            }
            assertNotNull(answer);
            return answer.optString("gk_favicon_href").replace(origin, "");
        } finally {
            server.stop(0);
        }
    }

    private static boolean installed(String id) {
        final boolean[] found = {false};
        GeckoTabManager.runtime.getWebExtensionController().list().accept(list -> {
            for (WebExtension e : list) if (id.equals(e.id)) found[0] = true;
        });
        Browser.idle();
        return found[0];
    }

    /** Panel, "Install add-on": types the id and taps OK. */
    private static void installAddon(MainActivity activity, String id) {
        activity.findViewById(R.id.panel_button).performClick();
        activity.findViewById(R.id.panel_addon_button).performClick();
        Browser.idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Browser.find(dialog.getWindow().getDecorView(), EditText.class).setText(id);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Browser.idle();
    }

    @Test
    public void addonInstalledByIdIsListedAsInstalled() throws Exception {
        MainActivity activity = Browser.started();
        waitFor(() -> builtIn() != null);
        installAddon(activity, "addon@example.org");
        waitFor(() -> installed("addon@example.org"));
        assertTrue(installed("addon@example.org"));
        // the app answers the install prompt and joins the add-on to its tabs
        assertEquals(MainActivity.tabManager.webExtensionDelegate,
                GeckoTabManager.runtime.getWebExtensionController().getPromptDelegate());
        assertEquals("addon@example.org", MainActivity.tabManager.webExtensionDelegate.webExtension.id);
    }

    @Test
    public void extensionUpdateCheckReportsItsResult() throws Exception {
        MainActivity activity = Browser.started();
        waitFor(() -> builtIn() != null);
        installAddon(activity, "addon@example.org");
        waitFor(() -> MainActivity.tabManager.webExtensionDelegate.webExtension != null
                && "addon@example.org".equals(MainActivity.tabManager.webExtensionDelegate.webExtension.id));
        activity.findViewById(R.id.panel_update_button).performClick();
        Browser.idle();
        Dialog report = ShadowDialog.getLatestDialog();
        assertNotNull(report);
        assertTrue(report.isShowing());
        assertEquals("Success", ((TextView) report.findViewById(android.R.id.message)).getText().toString());
    }

    /** No first-commit UI toggles secure DNS: the toggle the app hands MidessSession (its StartTask's) is used. */
    @Test
    public void secureDnsTurnedOnIsStoredAndAppliedAgainAfterRestart() throws Exception {
        ActivityController<MainActivity> controller = Browser.start(null);
        MainActivity activity = controller.get();
        MidessSession.getInstance(activity).callbacks.setDnsSecure(false);
        controller.pause().stop().destroy();
        GeckoTabManager.runtime = null; // a new process starts a new runtime
        controller = Browser.start(null);
        activity = controller.get();
        assertEquals(0, GeckoTabManager.runtime.getSettings().getNetworkDnsSecure());

        MidessSession.getInstance(activity).callbacks.setDnsSecure(true);
        assertEquals(1, GeckoTabManager.runtime.getSettings().getNetworkDnsSecure());
        assertEquals(1, FilterPreferences.getInstance(activity).prefs.getInt("startdns", -1));
        controller.pause().stop().destroy();
        GeckoTabManager.runtime = null;
        Browser.start(null);
        assertEquals(1, GeckoTabManager.runtime.getSettings().getNetworkDnsSecure());
    }
}
