package com.pelrelio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.cache.ImageCache;

@RunWith(RobolectricTestRunner.class)
public class SiteIconTest {
    private HttpServer server;
    /**
     * Counts fetches of the icon file; the disk-cache test expects exactly one across both starts.
     */
    private final AtomicInteger iconRequests = new AtomicInteger();
    /**
     * Counts 404 requests for /favicon.ico; the tests wait for one to know the lookup for an
     * iconless host has run.
     */
    private final AtomicInteger faviconProbes = new AtomicInteger();

    @After
    public void stopServer() {
        // server is null when a test has already stopped it itself.
        if (server != null) server.stop(0);
    }

    /** The site icon's colour, which the default icon (also 24x24) does not have. */
    private static final int ICON_COLOUR = 0xFFFF8800;

    /** Serves, on the given host, "/page.html" (a page that links its icon when withIcon) and, when withIcon, "/site-icon.png" (a 24x24 PNG in ICON_COLOUR). */
    private String serve(String host, boolean withIcon) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        // Every pixel gets the colour, so the centre pixel (12,12) that awaitShownIcon checks is
        // ICON_COLOUR.
        for (int x = 0; x < 24; x++) for (int y = 0; y < 24; y++) image.setRGB(x, y, ICON_COLOUR);
        ImageIO.write(image, "png", png);
        final byte[] icon = png.toByteArray();
        final byte[] page = ("<html><head><title>Icon page</title>"
                + (withIcon ? "<link rel=\"icon\" type=\"image/png\" sizes=\"24x24\" href=\"/site-icon.png\">" : "")
                + "</head><body>hello</body></html>").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which the returned URL reads back; a backlog of
        // 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(host, 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            // "/" serves the same page, so the bare host also loads.
            if (path.equals("/") || path.equals("/page.html")) {
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                body = page;
            } else if (withIcon && path.equals("/site-icon.png")) {
                iconRequests.incrementAndGet();
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                body = icon;
            } else {
                if (path.equals("/favicon.ico")) faviconProbes.incrementAndGet();
                // A length of -1 sends no body; closing ends the exchange.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The declared length must equal the bytes written below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The URL keeps the given host, which is the string the icon disk cache is keyed by
        // (md5Hex of the host).
        return "http://" + host + ":" + server.getAddress().getPort() + "/page.html";
    }

    /** Runs the main looper until the address bar shows a bitmap, the site's icon when siteIcon (the icon work runs on its own thread). */
    private static Bitmap awaitShownIcon(MainActivity activity, boolean siteIcon) throws InterruptedException {
        // 100 rounds of 50 ms, about 5 s, before giving up with null.
        for (int i = 0; i < 100; i++) {
            Browser.idle();
            if (activity.faviconView.getDrawable() instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) activity.faviconView.getDrawable()).getBitmap();
                // When siteIcon is false, any bitmap counts, including the default icon.
                if (shown != null && (!siteIcon || shown.getPixel(12, 12) == ICON_COLOUR)) return shown;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The icon of the active tab's strip entry, once set (to one of the given width, unless that is -1). */
    private static Bitmap awaitTabIcon(MainActivity activity, int width) throws InterruptedException {
        // The strip entry key is taken from the tab active at the start of the wait.
        String key = new app.filter.SessionInfo(MainActivity.tabManager.getActiveTab()).getHashHex();
        for (int i = 0; i < 100; i++) {
            Browser.idle();
            for (com.pelrelio.browser.component.ImageItem entry : activity.tabBar.entries) {
                // A width of -1 accepts any icon, such as a default of unknown size.
                if (entry.key.equals(key) && entry.icon != null && (width < 0 || entry.icon.getWidth() == width)) return entry.icon;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void loadedPageShowsItsIconInTabAndAddressBar() throws Exception {
        MainActivity activity = Browser.started();
        Browser.open(activity, serve("127.0.0.1", true));

        Bitmap shown = awaitShownIcon(activity, true);
        assertNotNull("address bar shows the page's icon", shown);
        // Waiting for width 24 skips an earlier default icon of another size and takes the served
        // one.
        Bitmap inTab = awaitTabIcon(activity, 24);
        assertNotNull("tab shows the page's icon", inTab);
        assertEquals(24, inTab.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's mode: the disk read decodes natively
    public void iconIsCachedOnDiskAndServedFromThereNextTime() throws Exception {
        Browser.newProcess();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Browser.start(null);
        MainActivity activity = controller.get();
        // a host of its own, so no other test's icon is in the caches
        String page = serve("127.0.0.2", true);
        Browser.open(activity, page);
        assertNotNull(awaitShownIcon(activity, true));
        // The file is icons/<MD5 hex of the host>.png, so the test's own host gives its own file.
        File stored = new File(ImageCache.appContext.getFilesDir(), "icons/" + ImageCache.md5Hex("127.0.0.2") + ".png");
        // Up to 5 s while the file is still missing or empty.
        for (int i = 0; i < 100 && stored.length() == 0; i++) {
            Thread.sleep(50); // the cache writes on its own thread
        }
        assertTrue("icon written to the disk cache", stored.length() > 0);

        // next time: a restart (nothing in memory), the site is gone
        server.stop(0);
        // Set to null so stopServer does not stop it a second time.
        server = null;
        controller.pause().stop().destroy();
        Browser.newProcess();
        activity = Browser.started();
        // The server is down, so the page fails and the icon can only come from the disk file;
        // another page of the same host still maps to it.
        Browser.open(activity, page.replace("page.html", "other.html"));
        assertNotNull("icon shown from the disk cache", awaitShownIcon(activity, true));
        // One request over both starts shows the second start fetched nothing.
        assertEquals(1, iconRequests.get());
    }

    @Test
    public void siteWithoutAnIconShowsTheDefaultIconInTheAddressBarAndOnItsCard() throws Exception {
        MainActivity activity = Browser.started();
        // A site icon is shown first, so the default icon later has to replace it rather than be
        // the start state.
        Browser.open(activity, serve("127.0.0.1", true));
        assertNotNull(awaitShownIcon(activity, true));
        server.stop(0);
        // Reset, so the wait below keys only on the new host's probe.
        faviconProbes.set(0);
        Browser.open(activity, serve("127.0.0.3", false));
        // Up to 10 s, until the host's /favicon.ico has been probed and no icon task is left.
        for (int i = 0; i < 200 && (faviconProbes.get() == 0 || !ImageCache.iconTasks.isEmpty()); i++) {
            Browser.idle();
            Thread.sleep(50);
        }
        Browser.idle();
        Bitmap shown = ((BitmapDrawable) activity.faviconView.getDrawable()).getBitmap();
        // sameAs compares size and pixels, since the shown bitmap is not the drawable's own
        // object.
        assertTrue("address bar", shown.sameAs(defaultIcon(activity, R.drawable.ic_favicon_default)));
        assertTrue("tab card", awaitTabIcon(activity, -1).sameAs(defaultIcon(activity, R.mipmap.ic_tab_default)));
    }

    private static Bitmap defaultIcon(MainActivity activity, int id) {
        // Rendered through ImageCache.drawableToBitmap so it can be compared with sameAs.
        return ImageCache.drawableToBitmap(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, id));
    }

    @Test
    public void hostWithoutIconsKeepsTheDefaultIcon() throws Exception {
        MainActivity activity = Browser.started();
        // The blank start page has no site icon, so any bitmap is taken.
        Bitmap before = awaitShownIcon(activity, false);
        assertNotNull("default icon shown on the blank page", before);
        // The same server reached under the host name localhost, for which no other test caches an
        // icon.
        String page = serve("127.0.0.1", false).replace("127.0.0.1", "localhost");
        Browser.open(activity, page);
        for (int i = 0; i < 200 && (faviconProbes.get() == 0 || !ImageCache.iconTasks.isEmpty()); i++) {
            Browser.idle();
            Thread.sleep(50);
        }
        assertTrue("the host's /favicon.ico was probed", faviconProbes.get() > 0);
        Browser.idle();
        Bitmap shown = ((BitmapDrawable) activity.faviconView.getDrawable()).getBitmap();
        // Only the size is compared with the icon shown before, not the pixels.
        assertEquals(before.getWidth(), shown.getWidth());
        assertEquals(before.getHeight(), shown.getHeight());
        // A host without icons leaves no file in the disk cache.
        assertTrue(!new File(ImageCache.appContext.getFilesDir(), "icons/" + ImageCache.md5Hex("localhost") + ".png").exists());
    }
}
