package app.sessions;

import android.util.Log;
import android.view.Menu;

import app.tabs.TabLongPressListener;

import body.WrappedResponse;

import http.CookieAccess;
import http.HttpResponse;
import http.HttpUrlResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Small holder whose behaviour depends on {@code kind}; {@code primary} and
 * {@code secondary} carry the state used by that kind.
 */
public final class JsonNode implements TabLongPressListener {
    public final int kind;
    public final Object primary;
    public Object secondary;

    public JsonNode(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * secondary defaults to "" rather than null, so the user-agent length checks in get2 and head
     * work without a null check.
     */
    public JsonNode(Object primary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = "";
    }

    /**
     * flag only selects this overload. Note the argument order: secondary comes first, then
     * primary.
     */
    public JsonNode(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Reference count starts at 1 for the creator. retain2 adds a holder and release2 drops one;
     * onRelease runs when the count returns to 0.
     */
    public JsonNode(Runnable onRelease) {
        this.kind = 4;
        this.primary = new AtomicInteger(1);
        this.secondary = onRelease;
    }

    public JsonNode(int kind) {
        this.kind = kind;
        switch (kind) {
            case 13:
                {
                    // 512 is only the starting capacity; the buffer grows as needed. Bytes written
                    // through the DataOutputStream in secondary land in this same buffer in
                    // primary.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
                    this.primary = stream;
                    this.secondary = new DataOutputStream(stream);
                    return;
                }
            case 21:
                // secondary stays null here, and getCachedMap relies on that to build its copy on
                // first use.
                this.primary = new HashMap<>();
                return;
            default:
                {
                    // Log setup with no tag set and INFO as the minimum level, so log drops DEBUG
                    // messages.
                    LogLevel level = LogLevel.INFO;
                    this.primary = null;
                    this.secondary = level;
                    return;
                }
        }
    }

    // Writes the low 32 bits of the value, most significant byte first.
    public static void writeIntBe(DataOutputStream outputStream, long i) throws IOException {
        // Bits above the low 32 are dropped. Example: 258 writes 00 00 01 02, and 4294967298 (2^32
        // + 2) writes 00 00 00 02.
        outputStream.writeByte((byte) ((i >>> 24) & 255));
        outputStream.writeByte((byte) ((i >>> 16) & 255));
        outputStream.writeByte((byte) ((i >>> 8) & 255));
        outputStream.writeByte((byte) (i & 255));
    }

    /**
     * Both branches reject null and store the string.
     */
    public void setSecondary(String str) {
        switch (kind) {
            case 2:
            default:
                Intrinsics.checkNotNullParameter(str, "<set-?>");
                this.secondary = str;
        }
    }

    @Override
    public boolean onTabLongPress(int i) {
        Intrinsics.checkNotNullExpressionValue(((Menu) this.primary).getItem(i), "getItem(...)");
        Intrinsics.checkNotNullParameter(this.secondary, "navController");
        throw null;
    }

    public HttpURLConnection openConnection2(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Connect and read time out after 10 seconds each. A Cookie header is sent only when one
        // is stored for this URL.
        connection.setRequestProperty("User-Agent", (String) this.secondary);
        String cookie = ((CookieAccess) this.primary).getHeader(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return (HttpURLConnection) connection;
    }

    public WrappedResponse executeCall(Request request) throws IOException {
        OkHttpClient client = (OkHttpClient) this.primary;
        Response response = client.newCall(request).execute();
        return new WrappedResponse(response);
    }

    public void storeCookies(HttpURLConnection httpURLConnection, String str) {
        CookieAccess cookies = (CookieAccess) this.primary;
        // Each Set-Cookie header value is saved on its own against the request URL. A response
        // without such headers saves nothing.
        Iterable iterable = (List) httpURLConnection.getHeaderFields().get("Set-Cookie");
        if (iterable != null) {
            for (String str2 : (Iterable<String>) iterable) {
                Intrinsics.checkNotNullExpressionValue(str2, "it");
                cookies.setHeader(str, str2);
            }
        }
    }

    public HttpResponse get2(String str) throws IOException {
        switch (this.kind) {
            case 2:
                Intrinsics.checkNotNullParameter(str, "url");
                Request.Builder builder = new Request.Builder();
                builder.method("GET", null);
                builder.url(str);
                // An empty user agent (the default from the two-argument constructor) means no
                // User-Agent header is set.
                if (((String) this.secondary).length() > 0) {
                    builder.header("User-Agent", (String) this.secondary);
                }
                return executeCall(builder.build());
            default:
                Intrinsics.checkNotNullParameter(str, "url");
                HttpURLConnection connection = openConnection2(str);
                connection.setRequestMethod("GET");
                connection.connect();
                // Cookies are stored only after connect() succeeds. A failed connect throws
                // IOException and stores none.
                storeCookies(connection, str);
                return new HttpUrlResponse(connection);
        }
    }

    /**
     * Synchronized so that concurrent first calls create one copy. The copy is taken once, so
     * later changes to the primary map do not show in the returned map.
     */
    public synchronized Map getCachedMap() {
        if ((Map) secondary == null) {
            secondary = Collections.unmodifiableMap(new HashMap<>((HashMap) primary));
        }
        return (Map) secondary;
    }

    public HttpResponse head(String str) throws IOException {
        switch (this.kind) {
            case 2:
                Request.Builder builder = new Request.Builder();
                builder.method("HEAD", null);
                builder.url(str);
                if (((String) this.secondary).length() > 0) {
                    builder.header("User-Agent", (String) this.secondary);
                }
                return executeCall(builder.build());
            default:
                HttpURLConnection connection = openConnection2(str);
                connection.setRequestMethod("HEAD");
                connection.connect();
                storeCookies(connection, str);
                return new HttpUrlResponse(connection);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            default:
                return super.toString();
        }
    }

    public void log(LogLevel level, String str, String str2) {
        // Ordinals map 0 to debug, 1 to info, 2 to warn and 3 to error; anything higher throws.
        // Messages below the minimum level in secondary are dropped first.
        if (level.ordinal() >= ((LogLevel) secondary).ordinal()) {
            HashSet hashSet = (HashSet) primary;
            // A tag set only filters level 0. It is ignored when null, and higher levels always
            // pass this check.
            if (hashSet == null || level.ordinal() > 0 || hashSet.contains(str)) {
                switch (level.ordinal()) {
                    case 0:
                        Log.d(str, str2);
                        break;
                    case 1:
                        Log.i(str, str2);
                        break;
                    case 2:
                        Log.w(str, str2);
                        break;
                    case 3:
                        Log.e(str, str2);
                        break;
                    default:
                        throw new RuntimeException("Should not reach here!");
                }
            }
        }
    }

    public void release2() {
        int andDecrement = ((AtomicInteger) primary).decrementAndGet();
        // Below zero means release2 ran more times than the node was held. Example: created at 1,
        // retained once to 2, then two releases reach 0 and run onRelease. A third release gives
        // -1 and throws.
        if (andDecrement < 0) {
            throw new IllegalStateException("release() called on an object with refcount < 1");
        } else if (andDecrement == 0) {
            Runnable onRelease = (Runnable) secondary;
            // A null onRelease is allowed, and then reaching zero only leaves the count at 0.
            if (onRelease != null) {
                onRelease.run();
            }
        }
    }

    public void retain2() {
        int andIncrement = ((AtomicInteger) primary).incrementAndGet();
        // The check runs after the increment, so a result of 1 means the count was already 0 and
        // the object was released.
        if (andIncrement < 2) {
            throw new IllegalStateException("retain() called on an object with refcount < 1");
        }
    }
}
