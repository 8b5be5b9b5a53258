package com.pelrelio.geckobrowser.gecko;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import app.browser.favicon.ExtensionCallback;
import app.browser.favicon.ExtensionErrorHandler;
import app.browser.favicon.ExtensionInstallHandler;
import app.browser.favicon.FaviconLoader;
import app.browser.favicon.WebExtensionDelegate;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.configuration.ConfigurationServiceBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.WebExtension;

/**
 * The app's own built-in web extension. It is installed (or found among the installed ones) at
 * start, talks to the app through native messaging under "midessnative", and gets the settings of
 * the block page and favicon answers through the port it opens. Registration failures are retried
 * through ReloadTask on retryHandler; restartExtension re-registers it through restartTask.
 */
public final class MidessExtension {
    public static final String NATIVE_APP = "midessnative";
    /** Where the built-in extension is installed from, and the id it is looked up by. */
    public static final String EXTENSION_LOCATION = "resource://android/assets/midess/";
    public static final String EXTENSION_ID = "midess@extension";

    /**
     * Registration runs on the manager's worker thread (named after this class): its results come
     * back there, while the steps that touch the UI are run on the UI thread and waited for.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Handler retryHandler = new Handler(Looper.getMainLooper());
    /** Base URL of the installed extension (moz-extension://.../), known once it is installed. */
    public static String extensionBaseUrl = null;
    /** Script URLs the extension reported as allowed to run long. */
    public static final ArrayList<String> whitelist = new ArrayList<>();

    /** Messages waiting for the extension's port, sent in order by flushPending. */
    public static final ArrayList<JSONObject> pendingMessages = new ArrayList<>();
    public static WebExtension.Port port = null;

    public Context context;
    public ExtensionHostCallbacks hostCallbacks;
    public final MainActivity activity;
    public final GeckoRuntime runtime;
    public final ExtensionCallback extensionCallback;
    public final Handler uiHandler;
    public final Object lock = new Object();
    public final MidessExtensionHandler messageDelegate;
    public boolean restartPending = false;
    public WebExtension webExtension = null;

    /** Registers the extension again after restartExtension asked for it. */
    public final Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            if (!restartPending) {
                return;
            }
            restartPending = false;
            registerExtension(activity, runtime, extensionCallback, true, uiHandler);
        }
    };

    /** State of the extension as the activity shows it. */
    public static final class ExtensionState {
        public ExtensionStatus status = ExtensionStatus.Stopped;
        public int failureCount = 0;
        public int retryCount = 0;
    }

    public enum ExtensionStatus {
        Stopped, Running, Failed
    }

    /** The tabs the extension reports as open (sent on to the configuration service). */
    @Keep
    public static final class CurrentTabs {
        @Expose
        public List<String> tabs;
        @Expose
        public String active;
    }

    /** An activity event the extension reports for a page (sent on to the configuration service). */
    @Keep
    public static final class EventActivity {
        @Expose
        public String url;
        @Expose
        public String title;
        @Expose
        public String event;
        @Expose
        public long time;
    }

    public MidessExtension(MainActivity mainActivity, GeckoRuntime geckoRuntime, Context context,
                           final WebExtensionDelegate webExtensionDelegate, Handler handler,
                           ExtensionHostCallbacks extensionHostCallbacks) {
        this.activity = mainActivity;
        this.runtime = geckoRuntime;
        this.context = context;
        this.uiHandler = handler;
        this.hostCallbacks = extensionHostCallbacks;
        this.messageDelegate = new MidessExtensionHandler();
        this.extensionCallback = new ExtensionCallback() {
            @Override
            public void onExtensionReady(WebExtension webExtension) {
                MidessExtension.this.webExtension = webExtension;
                webExtensionDelegate.registerExtension(webExtension);
            }
        };
        Looper looper = GeckoTabManager.workerLooper != null ? GeckoTabManager.workerLooper : Looper.getMainLooper();
        MidessExtension.handler = new Handler(looper);
        MidessExtension.retryHandler = new Handler(looper);
        final Handler uiHandler = handler;
        MidessExtension.handler.post(new Runnable() {
            @Override
            public void run() {
                registerExtension(activity, runtime, extensionCallback, true, uiHandler);
            }
        });
    }

    /**
     * With enabled set, the installed extensions are listed first and the built-in one is reused
     * when found (installed otherwise); without it, the built-in extension is installed directly.
     * A failure retries with the flag inverted (ExtensionErrorHandler), so each way is tried in turn.
     */
    public final void registerExtension(Activity activity, GeckoRuntime runtime, ExtensionCallback callback,
                                        boolean enabled, Handler handler) {
        try {
            if (enabled) {
                runtime.getWebExtensionController().list()
                        .then(new ExtensionInstallHandler(this, activity, callback))
                        .accept(new ExtensionInstallHandler(this, callback, activity),
                                new ExtensionErrorHandler(this, activity, runtime, callback, enabled, handler, 0));
            } else {
                runtime.getWebExtensionController().ensureBuiltIn(EXTENSION_LOCATION, EXTENSION_ID)
                        .then(new ExtensionErrorHandler(this, handler, callback, activity, runtime, enabled),
                                new ExtensionErrorHandler(this, activity, runtime, callback, enabled, handler, 1));
            }
        } catch (Exception e) {
            Log.e("MidessExtension", "Error registering WebExtension: " + e);
        }
    }

    /** The extension's own page (the block page), or about:blank before it is installed. */
    public static String getUri() {
        String base = extensionBaseUrl;
        if (base == null) {
            return "about:blank";
        }
        return base + "index.html";
    }

    public static boolean isExtensionUrl(String url) {
        String base = extensionBaseUrl;
        return url != null && base != null && url.startsWith(base);
    }

    /** The extension's own scripts and the scripts it reported may keep running. */
    public static boolean isWhitelisted(String scriptFileName) {
        if (scriptFileName == null) {
            return false;
        }
        if (isExtensionUrl(scriptFileName)) {
            return true;
        }
        synchronized (whitelist) {
            for (String entry : whitelist) {
                if (!entry.equals("") && scriptFileName.contains(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queues the settings of the block page: the session state, the page shown, the page blocked
     * and its block category. A newer call replaces settings not yet sent; flushPending sends them.
     */
    public final void postSettings(String state, String displayUrl, String pageUrl, String blockCategory) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", "settings");
            message.put("state", state);
            message.put("url", displayUrl);
            message.put("page", pageUrl);
            message.put("category", blockCategory);
            synchronized (pendingMessages) {
                for (int i = pendingMessages.size() - 1; i >= 0; i--) {
                    if ("settings".equals(pendingMessages.get(i).optString("type"))) {
                        pendingMessages.remove(i);
                    }
                }
                pendingMessages.add(message);
            }
        } catch (Exception ignored) {
        }
    }

    /** Sends the queued messages through the extension's port; they wait while none is open. */
    public static void flushPending() {
        synchronized (pendingMessages) {
            WebExtension.Port current = port;
            if (current == null) {
                return;
            }
            try {
                while (pendingMessages.size() > 0) {
                    current.postMessage(pendingMessages.get(0));
                    pendingMessages.remove(0);
                }
            } catch (Exception e) {
                Log.e("MidessExtension", "Error sending to the extension: " + e);
            }
        }
    }

    /** Queues one message and sends it when the port is open. */
    public static void sendMessage(JSONObject message) {
        synchronized (pendingMessages) {
            pendingMessages.add(message);
        }
        flushPending();
    }

    /**
     * Picks the built-in extension out of the installed ones on the UI thread; result is the
     * extension found, or the result of installing it.
     */
    public final class ExtensionListTask implements Runnable {
        public final List list;
        public final ExtensionCallback callback;
        public GeckoResult<WebExtension> result = null;
        public boolean done = false;

        public ExtensionListTask(List list, ExtensionCallback callback) {
            this.list = list;
            this.callback = callback;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {
                    WebExtension found = null;
                    if (this.list != null) {
                        for (Object item : this.list) {
                            WebExtension extension = (WebExtension) item;
                            if (extension != null && EXTENSION_ID.equals(extension.id)) {
                                found = extension;
                                break;
                            }
                        }
                    }
                    this.result = found != null
                            ? GeckoResult.fromValue(found)
                            : runtime.getWebExtensionController().ensureBuiltIn(EXTENSION_LOCATION, EXTENSION_ID);
                } catch (Exception e) {
                    this.result = GeckoResult.fromException(e);
                }
                this.done = true;
                notifyAll();
            }
        }
    }

    /** Attaches the message delegate to the installed extension on the UI thread. */
    public final class ExtensionInstalledTask implements Runnable {
        public final WebExtension extension;
        public boolean done = false;

        public ExtensionInstalledTask(WebExtension webExtension) {
            this.extension = webExtension;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {
                    if (this.extension != null) {
                        this.extension.setMessageDelegate(messageDelegate, NATIVE_APP);
                    }
                } catch (Exception e) {
                    Log.e("MidessExtension", "Error attaching the message delegate: " + e);
                }
                this.done = true;
                notifyAll();
            }
        }
    }

    /**
     * Native messaging with the extension. The port it opens carries the app's messages; its own
     * messages ask for favicons ("favicon" with url), report whitelisted scripts ("whitelist" with
     * scripts), open tabs ("currenttabs") and page events ("eventactivity"). Favicon answers go
     * back as gk_tab_url / gk_favicon_href.
     */
    public final class MidessExtensionHandler implements WebExtension.MessageDelegate {

        @Override
        public void onConnect(WebExtension.Port newPort) {
            port = newPort;
            flushPending();
        }

        @Override
        public GeckoResult<Object> onMessage(String nativeApp, Object message, WebExtension.MessageSender sender) {
            handleMessage(message);
            return null;
        }

        public final void handleMessage(Object message) {
            try {
                JSONObject json = message instanceof JSONObject ? (JSONObject) message : new JSONObject(String.valueOf(message));
                String type = json.optString("type", "");
                MidessSession session = MidessSession.getInstance(context);
                switch (type) {
                    case "favicon":
                        FaviconLoader.requestIcon(context, json.optString("url", null), this);
                        break;
                    case "whitelist": {
                        org.json.JSONArray scripts = json.optJSONArray("scripts");
                        synchronized (whitelist) {
                            whitelist.clear();
                            for (int i = 0; scripts != null && i < scripts.length(); i++) {
                                whitelist.add(scripts.optString(i, ""));
                            }
                        }
                        break;
                    }
                    case "currenttabs": {
                        String data = json.optString("data", "");
                        CurrentTabs tabs = new Gson().fromJson(data, new CurrentTabsTypeToken().getType());
                        ConfigurationServiceBase service = session.configService;
                        if (tabs != null && service != null) {
                            service.sendCurrentTabs(NATIVE_APP, data, false);
                        }
                        break;
                    }
                    case "eventactivity": {
                        String data = json.optString("data", "");
                        EventActivity event = new Gson().fromJson(data, new EventActivityTypeToken().getType());
                        if (event != null) {
                            session.lastEventTime = System.currentTimeMillis();
                            ConfigurationServiceBase service = session.configService;
                            if (service != null) {
                                service.addEvent(NATIVE_APP, data);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e("MidessExtension", "Error handling a message: " + e);
            }
        }

        /** Sends the icon found for a page to the extension. */
        public final void handleFavicon(String tabUrl, String faviconHref) {
            try {
                JSONObject answer = new JSONObject();
                answer.put("type", "favicon");
                answer.put("gk_tab_url", tabUrl);
                answer.put("gk_favicon_href", faviconHref);
                sendMessage(answer);
            } catch (Exception ignored) {
            }
        }

        public final void onFaviconLoaded(String host, String iconUrl) {
            handleFavicon(host, iconUrl);
        }
    }
}
