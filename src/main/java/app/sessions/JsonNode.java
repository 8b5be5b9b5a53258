package app.sessions;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import app.tabs.TabLongPressListener;

import auth.BinderTask;

import body.WrappedResponse;

import callbacks.ItemCallback;

import calls.PendingCall;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.zzl;
import com.google.android.gms.internal.auth.zze;

import common.NoValue;

import core.DatabaseContext;
import core.ExpandClickListener;
import core.ListenStarter;
import core.PendingWrite;
import core.RequestHeaders;
import core.RequestSource;
import core.ViewSyncTree;
import core.WriteAckTask;
import core.WriteSet;

import database.ErrorInfo;
import database.JsonCursor;
import database.Resource;
import database.ResultListener;

import dispatch.CallQueue;

import emoji.EmojiEditHelper;
import emoji.EmojiInputWrapper;
import emoji.EmojiKeyWrapper;
import emoji.EmojiWatcher;

import http.CookieAccess;
import http.HttpUrlResponse;

import httpclient.HeaderSet;
import httpclient.HistoryDialogListener;
import httpclient.HttpClient;
import httpclient.HttpRequest;

import httputil.HttpUtil;
import httputil.NamedThreadFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jvm.NullChecks;

import navigation.NavigationController;

import platform.PlatformSupport;

import preconditions.Guard;

import res.Styleable;

import snapshot.EmptyJson;
import snapshot.JsonElement;
import snapshot.JsonEntry;
import snapshot.JsonKey;
import snapshot.JsonText;

import transport.HttpResponse;

import utilities.Checks;
import utilities.PathChecks;
import utilities.TimeSource;
import utilities.ValueTree;

import versions.VersionTag;

import view.CachedJson;

/**
 * Small holder whose behaviour depends on {@code kind}; {@code primary} and
 * {@code secondary} carry the state used by that kind.
 */
public final class JsonNode implements TabLongPressListener, ItemCallback, ResultListener, BinderTask {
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

    public JsonNode(DatabaseContext context) {
        this.kind = 19;
        this.primary = context.eventTarget;
        // Kind 19 keeps the context's event target and a logger tagged "EventRaiser".
        this.secondary = context.loggerFor("EventRaiser");
    }

    public JsonNode(EditText editText) {
        this.kind = 10;
        this.primary = editText;
        this.secondary = new EmojiEditHelper(editText);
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
                NullChecks.checkParameter(str, "<set-?>");
                this.secondary = str;
        }
    }

    public JsonText resolveSnapshot(RequestHeaders path) {
        RequestHeaders fullPath = ((RequestHeaders) this.primary).concat(path);
        // The path is relative to the base path in primary. The result is null unless writes fully
        // define the node there.
        JsonText l = ((ExpandClickListener) secondary).writes.completeNode(fullPath);
        return l;
    }

    public JsonNode withQueryOptions(JsonElement jsonElement, boolean z, boolean z2) {
        // The new kind 20 node keeps this node's secondary and pairs it with fresh query options.
        return new JsonNode(20, new CachedJson(jsonElement, z, z2), (CachedJson) this.secondary);
    }

    @Override
    public void handleResult(String str, String str2) {
        switch (this.kind) {
            case 15:
                {
                    // A null status means success, so no ErrorInfo is built.
                    ErrorInfo errorInfo = str != null ? ErrorInfo.fromStatus(str, str2) : null;
                    List events = ((ViewSyncTree.ListenHandle) this.primary).onListenComplete(errorInfo);
                    ((ListenStarter) this.secondary).source.postEvents(events);
                    return;
                }
            default:
                {
                    ErrorInfo errorInfo;
                    if (str != null) {
                        errorInfo = ErrorInfo.fromStatus(str, str2);
                    } else {
                        errorInfo = null;
                    }
                    PendingWrite write = (PendingWrite) this.primary;
                    RequestHeaders writePath = write.path;
                    RequestSource source = (RequestSource) this.secondary;
                    RequestSource.warnIfWriteFailed(source, "Persisted write", writePath, errorInfo);
                    RequestHeaders ackPath = write.path;
                    // An error with code -25 leaves the write unacknowledged: no ack task runs and
                    // no events are posted, though the warning above was still logged.
                    if (errorInfo == null || errorInfo.code != -25) {
                        boolean success = errorInfo == null;
                        ViewSyncTree syncTree = source.syncTree;
                        TimeSource clock = source.clock;
                        // The ack reverts the write exactly when an error was reported.
                        WriteAckTask task = new WriteAckTask(syncTree, true, write.writeId, !success, clock);
                        List events = syncTree.persistence.runInTransaction(task);
                        // Transactions on the write path are rerun only when the ack changed some
                        // view, meaning it produced events.
                        if (events.size() > 0) {
                            source.rerunTransactions(ackPath);
                        }
                        source.postEvents(events);
                    }
                    return;
                }
        }
    }

    @Override
    public boolean onTabLongPress(int i) {
        NullChecks.checkExpression(((Menu) this.primary).getItem(i), "getItem(...)");
        NullChecks.checkParameter((NavigationController) this.secondary, "navController");
        throw null;
    }

    /**
     * A write that fully covers the child wins. Otherwise the writes are overlaid on the cached
     * child, but only when the query options hold that child; in any other case the result is
     * null.
     */
    public JsonText resolveSnapshotFor(JsonKey path, CachedJson queryOptions) {
        ExpandClickListener writeRef = (ExpandClickListener) secondary;
        RequestHeaders childPath = ((RequestHeaders) primary).child(path);
        JsonText node = writeRef.writes.completeNode(childPath);
        if (node == null) {
            if (queryOptions.hasChild(path)) {
                node = writeRef.writes.childAt(childPath).applyTo(queryOptions.element.text.child(path));
            } else {
                node = null;
            }
        }
        return node;
    }

    public JsonText mergeSnapshot(JsonText jsonText) {
        ExpandClickListener writeRef = (ExpandClickListener) secondary;
        JsonText result = EmptyJson.EMPTY;
        WriteSet writes = writeRef.writes;
        RequestHeaders path = (RequestHeaders) primary;
        // When writes fully define this path, they replace the passed snapshot entirely. Otherwise
        // each child of the snapshot gets the writes below it.
        JsonText complete = writes.completeNode(path);
        if (complete != null) {
            // A leaf complete node has no children, so the result stays empty.
            if (!complete.isLeaf()) {
                for (JsonEntry entry : complete) {
                    result = result.withChild(entry.key, entry.value);
                }
            }
        } else {
            WriteSet childWrites = writeRef.writes.childAt(path);
            for (JsonEntry entry : jsonText) {
                JsonText merged = childWrites.childAt(new RequestHeaders(entry.key)).applyTo(entry.value);
                result = result.withChild(entry.key, merged);
            }
            ArrayList arrayList = new ArrayList<>();
            ValueTree tree = childWrites.tree;
            Object rootValue = tree.value;
            // A value at the root of the child write tree supplies all of its children. Without
            // one, only direct children that carry their own value are added, and deeper nested
            // writes are skipped. These are applied after the snapshot children, so they come last
            // for a shared key.
            if (rootValue != null) {
                for (JsonEntry entry : (JsonText) rootValue) {
                    arrayList.add(new JsonEntry(entry.key, entry.value));
                }
            } else {
                for (Iterator iterator = tree.children.iterator(); iterator.hasNext();) {
                    Map.Entry mapEntry = (Map.Entry) iterator.next();
                    ValueTree child = (ValueTree) mapEntry.getValue();
                    if (child.value != null) {
                        arrayList.add(new JsonEntry((JsonKey) mapEntry.getKey(), (JsonText) child.value));
                    }
                }
            }
            for (JsonEntry entry : (ArrayList<JsonEntry>) arrayList) {
                result = result.withChild(entry.key, entry.value);
            }
        }
        return result;
    }

    public JsonText computeServerUpdate(RequestHeaders requestHeaders, JsonText jsonText, JsonText jsonText2) {
        ExpandClickListener writeRef = (ExpandClickListener) this.secondary;
        // At least one existing snapshot must be given, or this throws.
        Checks.require("Either existingEventSnap or existingServerSnap must exist", jsonText != null || jsonText2 != null);
        RequestHeaders fullPath = ((RequestHeaders) this.primary).concat(requestHeaders);
        JsonText jsonText3;
        // A complete write at the path hides any server update, so null is returned. With no
        // writes below the path, the server child is returned unchanged.
        if (writeRef.writes.completeNode(fullPath) != null) {
            jsonText3 = null;
        } else {
            WriteSet childWrites = writeRef.writes.childAt(fullPath);
            jsonText3 = childWrites.tree.isEmpty() ? jsonText2.at(requestHeaders) : childWrites.applyTo(jsonText2.at(requestHeaders));
        }
        return jsonText3;
    }

    public JsonNode childAt(String str) {
        // Builds a kind 11 node for the child: the child resource plus the element's subtree at
        // that key.
        return new JsonNode(((Resource) this.secondary).child(str), JsonElement.of(((JsonElement) this.primary).text.at(new RequestHeaders(str))), 11, false);
    }

    /**
     * Removes itself before forwarding, so each registration delivers at most one event.
     */
    @Override
    public void onEventRaised(JsonNode jsonNode) {
        ((Resource) this.secondary).removeListener(this);
        ((ResultListener) this.primary).onEventRaised(jsonNode);
    }

    public HttpURLConnection openConnection2(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Connect and read time out after 10 seconds each. A Cookie header is sent only when one
        // is stored for this URL.
        connection.setRequestProperty("User-Agent", (String) this.secondary);
        String cookie = ((CookieAccess) this.primary).cookieFor(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return (HttpURLConnection) connection;
    }

    public WrappedResponse executeCall(HttpRequest request) {
        HttpClient client = (HttpClient) this.primary;
        PendingCall call = new PendingCall(client, request);
        // A call can run only once; a second attempt throws before any dispatcher state changes.
        if (!call.executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        call.timeout.enter();
        PlatformSupport platform = PlatformSupport.current;
        call.stackTrace = PlatformSupport.current.callTrace();
        HistoryDialogListener response;
        try {
            CallQueue queue = client.dispatcher;
            synchronized (queue) {
                ((ArrayDeque) queue.runningSyncCalls).add(call);
            }
            response = call.runChain();
        } catch (Throwable e) {
            CallQueue dispatcher = call.client.dispatcher;
            ArrayDeque runningSync = (ArrayDeque) dispatcher.runningSyncCalls;
            synchronized (dispatcher) {
                if (!runningSync.remove(call)) {
                    throw new AssertionError("Call wasn't in-flight!");
                }
                NoValue done = NoValue.INSTANCE;
            }
            HeaderSet headers = HttpUtil.emptyHeaders;
            ArrayList list = new ArrayList<>();
            synchronized (dispatcher) {
                Iterator iterator = ((ArrayDeque) dispatcher.readyCalls).iterator();
                NullChecks.checkExpression(iterator, "readyAsyncCalls.iterator()");
                if (iterator.hasNext()) {
                    PendingCall.QueuedCall next = (PendingCall.QueuedCall) iterator.next();
                    if (((ArrayDeque) dispatcher.runningCalls).size() < 64) {
                        throw null;
                    }
                }
                synchronized (dispatcher) {
                    ((ArrayDeque) dispatcher.runningCalls).size();
                    ((ArrayDeque) dispatcher.runningSyncCalls).size();
                }
            }
            if (list.size() <= 0) {
                throw e;
            }
            PendingCall.QueuedCall first = (PendingCall.QueuedCall) list.get(0);
            synchronized (dispatcher) {
                if ((ThreadPoolExecutor) dispatcher.executor == null) {
                    TimeUnit unit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> workQueue = new SynchronousQueue<>();
                    String name = HttpUtil.clientName + " Dispatcher";
                    NullChecks.checkParameter(name, "name");
                    NamedThreadFactory factory = new NamedThreadFactory(name, false);
                    // Built lazily: no core threads, no upper limit, 60 second idle keep-alive.
                    // The SynchronousQueue hands each task straight to a thread instead of
                    // queueing it.
                    dispatcher.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, workQueue, factory);
                }
                NullChecks.checkNotNull((ThreadPoolExecutor) dispatcher.executor);
            }
            throw null;
        }
        CallQueue dispatcher = client.dispatcher;
        ArrayDeque runningSync = (ArrayDeque) dispatcher.runningSyncCalls;
        synchronized (dispatcher) {
            if (!runningSync.remove(call)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
            NoValue done = NoValue.INSTANCE;
        }
        HeaderSet headers = HttpUtil.emptyHeaders;
        ArrayList list = new ArrayList<>();
        synchronized (dispatcher) {
            Iterator iterator = ((ArrayDeque) dispatcher.readyCalls).iterator();
            NullChecks.checkExpression(iterator, "readyAsyncCalls.iterator()");
            if (iterator.hasNext()) {
                PendingCall.QueuedCall next = (PendingCall.QueuedCall) iterator.next();
                if (((ArrayDeque) dispatcher.runningCalls).size() < 64) {
                    throw null;
                }
            }
            synchronized (dispatcher) {
                ((ArrayDeque) dispatcher.runningCalls).size();
                ((ArrayDeque) dispatcher.runningSyncCalls).size();
            }
        }
        if (list.size() > 0) {
            PendingCall.QueuedCall first = (PendingCall.QueuedCall) list.get(0);
            synchronized (dispatcher) {
                if ((ThreadPoolExecutor) dispatcher.executor == null) {
                    TimeUnit unit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> workQueue = new SynchronousQueue<>();
                    String name = HttpUtil.clientName + " Dispatcher";
                    NullChecks.checkParameter(name, "name");
                    NamedThreadFactory factory = new NamedThreadFactory(name, false);
                    dispatcher.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, workQueue, factory);
                }
                NullChecks.checkNotNull((ThreadPoolExecutor) dispatcher.executor);
            }
            throw null;
        }
        return new WrappedResponse(response);
    }

    public boolean hasPendingWrites() {
        return !((JsonElement) this.primary).text.isEmpty();
    }

    public void storeCookies(HttpURLConnection httpURLConnection, String str) {
        CookieAccess cookies = (CookieAccess) this.primary;
        // Each Set-Cookie header value is saved on its own against the request URL. A response
        // without such headers saves nothing.
        Iterable iterable = (List) httpURLConnection.getHeaderFields().get("Set-Cookie");
        if (iterable != null) {
            for (String str2 : (Iterable<String>) iterable) {
                NullChecks.checkExpression(str2, "it");
                cookies.saveCookie(str, str2);
            }
        }
    }

    public HttpResponse get2(String str) throws IOException {
        switch (this.kind) {
            case 2:
                NullChecks.checkParameter(str, "url");
                HttpRequest.Builder builder = new HttpRequest.Builder();
                builder.method("GET", null);
                builder.url(str);
                // An empty user agent (the default from the two-argument constructor) means no
                // User-Agent header is set.
                if (((String) this.secondary).length() > 0) {
                    builder.header("User-Agent", (String) this.secondary);
                }
                return executeCall(new HttpRequest(builder));
            default:
                NullChecks.checkParameter(str, "url");
                HttpURLConnection connection = openConnection2(str);
                connection.setRequestMethod("GET");
                connection.connect();
                // Cookies are stored only after connect() succeeds. A failed connect throws
                // IOException and stores none.
                storeCookies(connection, str);
                return new HttpUrlResponse(connection);
        }
    }

    public JsonCursor childIterator() {
        Iterator<JsonEntry> it = ((JsonElement) this.primary).iterator();
        return new JsonCursor(this, it);
    }

    public JsonText getVisibleSnapshot() {
        CachedJson cached = (CachedJson) secondary;
        // Null unless the cached data is marked complete.
        return cached.complete ? cached.element.text : null;
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        // Number key listeners are left as they are, an existing EmojiKeyWrapper is not wrapped
        // again, and null stays null.
        if (!(keyListener instanceof NumberKeyListener)) {
            if (!(keyListener instanceof EmojiKeyWrapper)) {
                if (keyListener == null) {
                    keyListener = null;
                } else if (!(keyListener instanceof NumberKeyListener)) {
                    keyListener = new EmojiKeyWrapper(keyListener);
                }
            }
        }
        return keyListener;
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

    public Object getValue() {
        return ((JsonElement) this.primary).text.getValue();
    }

    public boolean checkExists(String str) {
        Resource resource2 = (Resource) this.secondary;
        RequestHeaders parentPath = resource2.path.parent();
        // A resource with no parent is the root. Paths relative to the root are checked under root
        // rules, all others under the general rules.
        Resource resource = parentPath != null ? new Resource(resource2.repo, parentPath) : null;
        if (resource == null) {
            PathChecks.checkRootPath(str);
        } else {
            PathChecks.checkPath(str);
        }
        // An empty subtree counts as not existing.
        return !((JsonElement) this.primary).text.at(new RequestHeaders(str)).isEmpty();
    }

    @Override
    public void onResult(ErrorInfo errorInfo) {
        ((ResultListener) this.primary).onResult(errorInfo);
    }

    public HttpResponse head(String str) throws IOException {
        switch (this.kind) {
            case 2:
                HttpRequest.Builder builder = new HttpRequest.Builder();
                builder.method("HEAD", null);
                builder.url(str);
                if (((String) this.secondary).length() > 0) {
                    builder.header("User-Agent", (String) this.secondary);
                }
                return executeCall(new HttpRequest(builder));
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
            case 7:
                {
                    // Kind 7 prints the version tag followed by the tag map, and kind 11 prints
                    // the key with the full value.
                    Object[] args = new Object[2];
                    HashMap tags = (HashMap) this.secondary;
                    args[0] = (VersionTag) this.primary;
                    args[1] = tags;
                    return String.format("VersionTagsTuple<%s, %s>", args);
                }
            case 11:
                return "DataSnapshot { key = " + ((Resource) this.secondary).key() + ", value = " + ((JsonElement) this.primary).text.toValue(true) + " }";
            default:
                return super.toString();
        }
    }

    public void applyEmojiAttributes(AttributeSet attributeSet, int i) {
        TypedArray obtainStyledAttributes = ((EditText) this.primary).getContext().obtainStyledAttributes(attributeSet, Styleable.AppCompatTextView, i, 0);
        boolean z;
        try {
            int i2 = Styleable.AppCompatTextView_emojiCompatEnabled;
            // Emoji support is on unless the attribute is present and set to false.
            z = obtainStyledAttributes.hasValue(i2) ? obtainStyledAttributes.getBoolean(i2, true) : true;
        } finally {
            // The typed array is recycled in finally, before the result is applied, so it is
            // released even if reading throws.
            obtainStyledAttributes.recycle();
        }
        setEmojiEnabled(z);
    }

    public EmojiInputWrapper wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        EmojiEditHelper helper = (EmojiEditHelper) this.secondary;
        if (inputConnection == null) {
            inputConnection = null;
        } else {
            EmojiEditHelper.Delegate delegate = helper.delegate;
            // An existing EmojiInputWrapper is returned as is rather than wrapped twice. A null
            // connection returns null.
            if (!(inputConnection instanceof EmojiInputWrapper)) {
                inputConnection = new EmojiInputWrapper(delegate.editText, inputConnection, editorInfo);
            }
        }
        return (EmojiInputWrapper) inputConnection;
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

    public void setEmojiEnabled(boolean z) {
        EmojiWatcher watcher = ((EmojiEditHelper) secondary).delegate.watcher;
        // Setting the current value again does nothing.
        if (watcher.enabled != z) {
            if (watcher.initCallback != null) {
                androidx.emoji2.text.c_2 emojiCompat = androidx.emoji2.text.c_2.a();
                EmojiWatcher.InitCallback callback = watcher.initCallback;
                Guard.notNull(callback, "initCallback cannot be null");
                // The init callback is removed under the write lock, so readers of the callback
                // collection never see it half-updated.
                ReentrantReadWriteLock lock = emojiCompat.a;
                ((ReadWriteLock) lock).writeLock().lock();
                try {
                    emojiCompat.b.remove(callback);
                } finally {
                    ((ReadWriteLock) lock).writeLock().unlock();
                }
            }
            watcher.enabled = z;
            // Enabling refreshes the text with the current load state; disabling does not refresh.
            if (z) {
                int loadState = androidx.emoji2.text.c_2.a().b();
                EmojiWatcher.refresh(watcher.editText, loadState);
            }
        }
    }

    @Override
    public Object callService(IBinder iBinder) throws RemoteException, GoogleAuthException, IOException {
        Bundle result = zze.zzb(iBinder).zzd((String) primary, (Bundle) secondary);
        zzl.d(result);
        String string = result.getString("Error");
        // A true booleanResult returns null. Any other result throws with the bundle's Error
        // string, which may be null.
        if (result.getBoolean("booleanResult")) {
            return null;
        }
        throw new GoogleAuthException(string);
    }
}
