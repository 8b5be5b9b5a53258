package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrelio.geckobrowser.gecko.MidessExtension;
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
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><head><link rel=\"icon\" href=\"/site.ico\"></head><body>hi</body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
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
            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.html";
            delegate.onMessage(MidessExtension.NATIVE_APP, new JSONObject().put("type", "favicon").put("url", page), null);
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
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/site.ico", answer.optString("gk_favicon_href"));
        } finally {
            server.stop(0);
        }
    }
}
