package app.browser.favicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.net.Uri;
import android.webkit.CookieManager;

import com.pelrelio.geckobrowser.gecko.MidessExtension.MidessExtensionHandler;

import app.sessions.JsonNode;
import app.sessions.SessionStore;
import favicon.IconSize;
import favicon.PageIconFinder;
import favicon.SiteIcon;
import http.CookieAccess;
import icons.IconInfo;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Static, process-wide favicon lookup. The cache and task list are plain collections touched both
 * from callers of requestIcon and from the single executor thread, always under the class lock.
 */
public final class FaviconLoader {
    // Cache of host name to icon URL
    public static final HashMap<String, String> cache = new HashMap<>();

    // Active background tasks (avoids duplicate fetches for the same host)
    public static final ArrayList<FaviconTask> tasks = new ArrayList<>();

    // Application context (set on first call)
    public static Context appContext = null;

    // Callback for asynchronous favicon results
    public interface FaviconCallback {
        /**
         * host is the key from hostOf; iconUrl is the icon URL that decoded, or "" when nothing
         * usable was found.
         */
        void onIconReady(String host, String iconUrl);
    }

    // Scheme and authority of a URL, or null if it cannot be parsed
    public static String originOf(String urlstr) {
        String ret = null;

        try {
            Uri uri = Uri.parse(urlstr);
            String path = uri.getPath();
            String uristr = uri.toString();
            int dbleslash = uristr.indexOf("//");

            if (dbleslash >= 0) {
                if (!path.equals("")) {
                    int start = dbleslash + 2;
                    // The search starts past the "//" so the path cannot match inside the scheme;
                    // the first hit after it is taken as the start of the path.
                    int pathstart = uristr.indexOf(path, start);

                    if (pathstart >= 0) {
                        ret = uristr.substring(0, pathstart);
                    } else {
                        ret = uristr;
                    }
                } else {
                    ret = uristr;
                }
            } else {
                String uristr2 = "https://" + uristr;
                ret = uristr2;
            }
        } catch (Exception e) {
            ret = null;
        }

        return ret;
    }

    // Extract the host name from a URL
    public static String hostOf(String urlstr) {
        String ret = "";

        try {
            URI uri = null;
            if (urlstr.startsWith("about:")) {
                ret = "about";
            } else if (urlstr.startsWith("resource:")) {
                ret = "resource";
            } else {
                uri = new URI(urlstr);
                ret = uri.getHost();
                if (ret == null && !urlstr.startsWith("http") && !urlstr.startsWith("https")) {
                    urlstr = "https://" + urlstr;
                    uri = new URI(urlstr);
                    ret = uri.getHost();
                }

            }
        } catch (Exception e) {
            // Also reached for a null input, because startsWith throws, so null yields "".
            ret = "";
        }

        return ret;
    }

    /**
     * Collects candidate icons for a page from two SessionStore finders: every icon that
     * discoverIcons finds on a cookie-backed finder, plus at most one IconInfo that deleteIcon
     * returns from a finder built on OkHttp.
     */
    public static ArrayList<SiteIcon> findIconUrls2(String page_url) {
        ArrayList<SiteIcon> result = new ArrayList<>();
        // Cookie access backed by the platform CookieManager supplies the source for the first
        // finder.
        CookieStore cookieAccess = new CookieStore();
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        JsonNode source0 = new JsonNode(cookieAccess, 3);
        SessionStore finder0 = new SessionStore(source0);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The client reads and writes the WebView CookieManager through CookieJarAdapter, so page
        // requests carry the browser's cookies.
        builder.cookieJar(new CookieJarAdapter());

        // The interceptor list is always empty here
        for (Interceptor interceptor : interceptors) {
            Intrinsics.checkNotNullParameter(interceptor, "interceptor");
            builder.interceptors().add(interceptor);
        }

        OkHttpClient client = builder.build();
        JsonNode source = new JsonNode(client, 2);
        SessionStore finder = new SessionStore(source);
        ((PageIconFinder) finder0.detail).downloadLimit = 0;
        // Both finders have downloadLimit set to 0 before they are used.
        List<? extends SiteIcon> iconlist = finder0.discoverIcons(page_url);
        Iterator<? extends SiteIcon> iterator = iconlist.iterator();

        while (iterator.hasNext()) {
            SiteIcon icon = iterator.next();
            result.add(icon);
        }

        ArrayList<String> extraResults = new ArrayList<>();
        ((PageIconFinder) finder.detail).downloadLimit = 0;
        // Tags this thread's socket traffic for network statistics; the tag stays on the executor
        // thread for later tasks as well.
        TrafficStats.setThreadStatsTag(5001);
        IconInfo iconResult = finder.deleteIcon(page_url, extraResults);
        // This IconInfo is the entry that FaviconTask.run prefers over larger icons.
        if (iconResult != null) {
            result.add(iconResult);
        }

        return result;
    }

    /**
     * Cache-only lookup that never starts a fetch. It returns null for a null URL or an uncached
     * host, and "" for internal pages (resource, android, about, empty, or equal to the string
     * resource). Otherwise it returns the cached icon URL.
     */
    public static synchronized String cachedIconUrl(Context ctx, String urlstr) {
        // The first caller's context fixes appContext for the process; contexts passed later are
        // ignored.
        if (appContext == null) {
            appContext = ctx.getApplicationContext();
        }

        String url = null;
        String url2 = null;
        if (urlstr != null) {
            url2 = appContext.getString(2131820841);
            if (!urlstr.startsWith("resource") && !urlstr.startsWith("android") && !urlstr.startsWith("about") && !urlstr.equals("") && !urlstr.equals(url2)) {
                url = cache.containsKey(hostOf(urlstr)) ? (String) cache.get(hostOf(urlstr)) : null;
            } else {
                url = "";
            }
        }

        return url;
    }

    // Reports a cached icon URL, or schedules a background fetch for the URL's host
    public static synchronized void requestIcon(Context ctx, String urlstr, MidessExtensionHandler mhandler) {
        if (appContext == null) {
            appContext = ctx.getApplicationContext();
        }

        String thehost = null;
        String url2 = null;
        String url = null;
        String key = null;
        FaviconTask task = null;
        if (urlstr != null) {
            url2 = appContext.getString(2131820841);
            if (!urlstr.startsWith("resource") && !urlstr.startsWith("examplebrowser:") && !urlstr.startsWith("android") && !urlstr.startsWith("about") && !urlstr.equals("") && !urlstr.equals(url2)) {
                thehost = hostOf(urlstr);
                if (thehost == null && !urlstr.startsWith("http")) {
                    urlstr = "https://" + urlstr;
                    thehost = hostOf(urlstr);
                }

                // On a cache hit the handler is called synchronously, on the caller's thread,
                // while the class lock is held.
                if (cache.containsKey(thehost)) {
                    url = (String) cache.get(thehost);
                    if (mhandler != null) {
                        mhandler.onFaviconLoaded(thehost, url);
                    }

                    return;
                }

                if (appContext == null) {
                    appContext = ctx.getApplicationContext();
                }

                if (!urlstr.startsWith("moz-extension://")) {
                    key = thehost;
                    url = urlstr;
                    Iterator<FaviconTask> iterator = tasks.iterator();

                    // Linear search by host key for a task that is already queued or running.
                    while (iterator.hasNext()) {
                        FaviconTask task0 = iterator.next();
                        if (task0.key.equals(key)) {
                            task = task0;
                            break;
                        }
                    }

                    if (task != null) {
                        // A joining handler is recorded in handlers so the same one is not added
                        // twice, and it gets its own ExtensionMessageBridge callback.
                        if (mhandler != null && !task.handlers.contains(mhandler)) {
                            task.handlers.add(mhandler);
                            task.callbacks.add(new ExtensionMessageBridge(mhandler));
                        }

                        return;
                    }

                    // The creating handler is wrapped in ListenerAdapter, which tolerates null.
                    // The 1 ms delay only queues the task on the single executor thread, so tasks
                    // for different hosts run one after another.
                    task = new FaviconTask(url, key, new ListenerAdapter(mhandler));
                    tasks.add(task);
                    executor.schedule(task, 1L, TimeUnit.MILLISECONDS);
                    return;
                }
            }
        }

    }

    /**
     * One background lookup for a host key. callbacks can grow while the task is pending and is
     * read when it finishes, both under the FaviconLoader class lock.
     */
    public static final class FaviconTask implements Runnable {
        public final String pageUrl;
        public final String key;
        public final ArrayList<FaviconCallback> callbacks = new ArrayList<>();
        /**
         * Handlers that joined after creation, kept only for the duplicate check in requestIcon.
         */
        public final ArrayList<Object> handlers = new ArrayList<>();

        public FaviconTask(String pageurl, String k, ListenerAdapter listener) {
            this.pageUrl = pageurl;
            this.key = k;
            this.callbacks.add(listener);
        }

        // Origin of a URL with "www." inserted before the host
        public static String wwwVariant(String urlstr) {
            String ret = urlstr;

            try {
                Uri uri = Uri.parse(urlstr);
                String path = uri.getPath();
                String uristr = uri.toString();
                int dbleslash = uristr.indexOf("//");
                if (dbleslash >= 0) {
                    int start = dbleslash + 2;
                    int pathstart = uristr.indexOf(path, start);
                    // An empty path would match right after "//" and cut the host off.
                    if (!path.equals("") && pathstart >= 0) {
                        uristr = uristr.substring(0, pathstart);
                    }

                    ret = uristr.substring(0, start) + "www." + uristr.substring(start);
                } else {
                    ret = "https://www." + uristr;
                }
            } catch (Exception e) {
            }

            return ret;
        }

        /**
         * Fetches origin/favicon.ico. It returns null for a null or unparsable URL or for any
         * IOException, a malformed URL included, and returns a result with a null bitmap when the
         * bytes do not decode.
         */
        public static FaviconResult fetchFaviconBitmap(String docurl) {
            FaviconResult result = null;
            if (docurl != null) {
                String origin = originOf(docurl);
                if (origin != null) {
                    if (!origin.endsWith("/")) {
                        origin = origin + "/";
                    }

                    origin = origin + "favicon.ico";

                    try {
                        URL url = new URL(origin);
                        InputStream in = url.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        result = new FaviconResult();
                        result.bitmap = bitmap;
                        result.url = origin;
                    } catch (IOException e) {
                        result = null;
                    }
                }
            }

            return result;
        }

        /**
         * Scrapes the origin's HTML head for icon links. It returns null unless some head link's
         * href matches .ico, then takes the first link matching .ico or .png, resolves it to an
         * absolute URL and decodes it.
         */
        public final FaviconResult fetchPageIcon(String docurl) {
            FaviconResult result = null;
            if (docurl != null) {
                String origin = originOf(docurl);
                if (origin != null) {
                    Connection iconreq = Jsoup.connect(origin);
                    // Fixed desktop User-Agent, sent both with the page request and with the later
                    // fetchText call.
                    String Ua = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11";

                    Document doc;
                    try {
                        Connection.Request requestBilder = iconreq.request();
                        Validate.notEmptyParam("User-Agent", "name");
                        requestBilder.removeHeader("User-Agent");
                        requestBilder.addHeader("User-Agent", Ua);
                        Connection.Request builder = iconreq.request();
                        // The page fetch times out after 5000 ms.
                        builder.timeout(5000);
                        doc = iconreq.get();
                        if (doc.head().select("link[href~=.*\\.ico]").first() == null) {
                            return null;
                        }
                    } catch (IOException e) {
                        return null;
                    }

                    try {
                        String iconurl = null;
                        Element thelink = doc.head().select("link[href~=.*\\.(ico|png)]").first();
                        if (thelink != null) {
                            iconurl = thelink.absUrl("href");
                        }

                        if (iconurl != null) {
                            // The origin is fetched a second time as text, and the icon is
                            // downloaded only when that body is non-empty. A .png link can be
                            // chosen here even though the earlier check required an .ico link.
                            String htmldata = fetchText(origin, Ua);
                            if (htmldata != null && !htmldata.equals("")) {
                                URL url = new URL(iconurl);
                                InputStream in = url.openStream();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                Rect outPadding = new Rect();
                                Bitmap bitmap = BitmapFactory.decodeStream(in, outPadding, options);
                                result = new FaviconResult();
                                result.bitmap = bitmap;
                                result.url = iconurl;
                            } else {
                                result = null;
                            }
                        } else {
                            result = null;
                        }
                    } catch (Exception e) {
                        result = null;
                    }
                }
            }

            return result;
        }

        @Override
        public final void run() {
            try {
                FaviconResult result = new FaviconResult();
                ArrayList<SiteIcon> iconList = findIconUrls2(this.pageUrl);
                if (iconList.isEmpty()) {
                    String host = hostOf(originOf(this.pageUrl));
                    if (!host.startsWith("www")) {
                        iconList = findIconUrls2(wwwVariant(this.pageUrl));
                    }
                }

                if (!iconList.isEmpty()) {
                    // Only width decides which icon is largest. Starting at -1 lets the first icon
                    // win unless every width is -1, and on a tie the earlier icon is kept.
                    IconSize maxdimens = new IconSize(-1, -1);
                    String bitmapurl = "";
                    String iconurl = "";

                    // Prefer the dedicated icon result, otherwise the largest icon
                    for (SiteIcon info : iconList) {
                        IconSize dimens = info.size();
                        if (dimens.width > maxdimens.width) {
                            bitmapurl = info.url();
                            maxdimens = dimens;
                        }

                        if (info instanceof IconInfo) {
                            iconurl = info.url();
                        }
                    }

                    if (bitmapurl.isEmpty() && !iconList.isEmpty()) {
                        bitmapurl = iconList.get(0).url();
                    }

                    // Example: icons A 16 wide, B 192 wide and IconInfo C 32 wide give bitmapurl B
                    // and iconurl C, so C is downloaded first and B is tried if C fails to decode.
                    String urlstring = bitmapurl;
                    if (!iconurl.isEmpty()) {
                        urlstring = iconurl;
                    }

                    if (!urlstring.isEmpty()) {
                        try {
                            URL url = new URL(urlstring);
                            InputStream in = url.openStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            result.bitmap = bitmap;
                            result.url = urlstring;
                            // The fallback applies only when the largest icon's URL differs from
                            // the IconInfo URL. An IOException in either download leaves result
                            // with a null bitmap, so nothing is cached.
                            if (bitmap == null && !bitmapurl.equals(iconurl)) {
                                url = new URL(bitmapurl);
                                in = url.openStream();
                                result.bitmap = BitmapFactory.decodeStream(in);
                                result.url = bitmapurl;
                            }
                        } catch (IOException e) {
                        }
                    }
                } else {
                    result = this.fetchPageIcon(this.pageUrl);
                    if (result != null && result.bitmap == null) {
                        String orighost = hostOf(originOf(this.pageUrl));
                        if (!orighost.startsWith("www")) {
                            result = this.fetchPageIcon(wwwVariant(this.pageUrl));
                        }

                        if (result != null && result.bitmap == null) {
                            result = fetchFaviconBitmap(this.pageUrl);
                            if (result != null && result.bitmap == null && !orighost.startsWith("www")) {
                                result = fetchFaviconBitmap(wwwVariant(this.pageUrl));
                            }
                        }
                    } else if (result == null) {
                        result = fetchFaviconBitmap(this.pageUrl);
                    }
                }

                // Callbacks run on the executor thread while the class lock is held.
                synchronized (FaviconLoader.class) {
                    ArrayList<FaviconCallback> localcallbacks = this.callbacks;
                    String key = this.key;
                    if (result != null && result.bitmap != null) {
                        // Only successes are cached, so a host that failed is looked up again on
                        // the next request.
                        cache.put(key, result.url);
                        for (FaviconCallback localcallback : localcallbacks) {
                            localcallback.onIconReady(key, result.url);
                        }
                    } else {
                        for (FaviconCallback localcallback : localcallbacks) {
                            localcallback.onIconReady(key, "");
                        }
                    }

                    // Under the same lock as requestIcon, so a request either joins this task before
                    // its callbacks run or finds the host cached or the task gone.
                    tasks.remove(this);
                }
            } catch (Exception e) {
                // After an unexpected exception the task is removed without calling any callback,
                // so waiting handlers get no answer and a later request starts a new task.
                try {
                    synchronized (FaviconLoader.class) {
                        tasks.remove(this);
                    }
                } catch (Exception e2) {
                }
            }

        }
    }

    /**
     * Reads the whole body as UTF-8 with the given User-Agent and joins the lines without
     * separators; closing the reader also closes the stream.
     */
    public static String fetchText(String urlStr, String userAgent) throws IOException {
        URL url = new URL(urlStr);
        URLConnection conn = url.openConnection();
        conn.setRequestProperty("User-Agent", userAgent);
        InputStream in = conn.getInputStream();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        }
    }

    // Single-threaded executor for favicon tasks
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new FaviconThreadFactory());

    /**
     * Every thread gets the same fixed name; the single-thread executor uses one thread at a time
     * and replaces it if a task kills it.
     */
    public static final class FaviconThreadFactory implements ThreadFactory {
        @Override
        public final Thread newThread(Runnable runnable) {
            Thread thread2 = new Thread(runnable, "ARuntimeFV-0");
            return thread2;
        }
    }

    /**
     * In run, bitmap serves only as the test that the download decoded; callers and the cache
     * receive just url.
     */
    public static final class FaviconResult {
        public Bitmap bitmap;
        public String url;
    }

    /**
     * Bridges OkHttp's cookie jar to the WebView CookieManager, so the client reads and writes the
     * same process-wide cookie store.
     */
    public static final class CookieJarAdapter implements CookieJar {
        public final CookieManager manager = CookieManager.getInstance();

        @Override
        public final void saveFromResponse(HttpUrl request, List<Cookie> cookies) {
            String url = request.toString();

            // Each cookie is written in its Set-Cookie form under the request URL.
            for (Cookie element : cookies) {
                String cookie = element.toString();
                this.manager.setCookie(url, cookie);
            }

        }

        @Override
        public final List<Cookie> loadForRequest(HttpUrl request) {
            ArrayList<Cookie> arraylist = new ArrayList<>();
            String url = request.toString();
            // getCookie returns null when no cookies are stored for the URL.
            String cookies = this.manager.getCookie(url);
            if (cookies == null) {
                return arraylist;
            }

            // The stored value looks like "a=1; b=2"; it is split into name=value pieces, each
            // parsed against the request URL, and empty pieces are skipped.
            for (String cookiestr : cookies.split(";")) {
                if (!cookiestr.equals("")) {
                    Cookie cookie = Cookie.parse(request, cookiestr);
                    arraylist.add(cookie);
                }
            }

            return arraylist;
        }
    }

    /**
     * Puts the same CookieManager store behind the CookieAccess interface that the first finder
     * uses, passing cookie strings through unchanged.
     */
    public static final class CookieStore implements CookieAccess {
        public final CookieManager manager = CookieManager.getInstance();

        @Override
        public final String getHeader(String url) {
            return this.manager.getCookie(url);
        }

        @Override
        public final void setHeader(String url, String cookie) {
            this.manager.setCookie(url, cookie);
        }
    }
}
