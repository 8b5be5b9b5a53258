// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites. No page is fetched or
// drawn: a load walks the session's own history and reports to the delegates, on the main looper, in the
// order an engine does. Page-driven events (prompts, permissions, context menus, ...) reach the app when a
// run raises them through the delegate getters.
package org.mozilla.geckoview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.cert.X509Certificate;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class GeckoSession {

    // ---------------------------------------------------------------- delegates

    public interface ContentDelegate {
        default void onTitleChange(GeckoSession session, String title) {
        }

        default void onFirstComposite(GeckoSession session) {
        }

        default void onWebAppManifest(GeckoSession session, JSONObject manifest) {
        }

        default GeckoResult<SlowScriptResponse> onSlowScript(GeckoSession session, String scriptFileName) {
            return null;
        }

        default void onFocusRequest(GeckoSession session) {
        }

        default void onMetaViewportFitChange(GeckoSession session, String viewportFit) {
        }

        default void onExternalResponse(GeckoSession session, WebResponse response) {
        }

        default void onContextMenu(GeckoSession session, int screenX, int screenY, ContextElement element) {
        }

        default void onCloseRequest(GeckoSession session) {
        }

        default void onCrash(GeckoSession session) {
        }

        default void onKill(GeckoSession session) {
        }

        default void onFullScreen(GeckoSession session, boolean fullScreen) {
        }

        /** What was long-pressed: type 0 for none or a link, 1 for an image. */
        class ContextElement {
            public final int type;
            public final String linkUri;
            public final String srcUri;
            public final String title;
            public final String altText;

            public ContextElement(int type, String linkUri, String srcUri, String title, String altText) {
                this.type = type;
                this.linkUri = linkUri;
                this.srcUri = srcUri;
                this.title = title;
                this.altText = altText;
            }
        }
    }

    public interface HistoryDelegate {
        default void onHistoryStateChange(GeckoSession session, HistoryList historyList) {
        }

        default GeckoResult<Boolean> onVisited(GeckoSession session, String url, String lastVisitedURL, int flags) {
            return null;
        }

        default GeckoResult<boolean[]> getVisited(GeckoSession session, String[] urls) {
            return null;
        }

        interface HistoryItem {
            String getUri();

            String getTitle();
        }

        interface HistoryList extends List<HistoryItem> {
            int getCurrentIndex();
        }
    }

    public interface ScrollDelegate {
        default void onScrollChanged(GeckoSession session, int scrollX, int scrollY) {
        }
    }

    public interface ProgressDelegate {
        default void onPageStart(GeckoSession session, String url) {
        }

        default void onPageStop(GeckoSession session, boolean success) {
        }

        default void onProgressChange(GeckoSession session, int progress) {
        }

        default void onSecurityChange(GeckoSession session, SecurityInformation securityInfo) {
        }

        default void onSessionStateChange(GeckoSession session, SessionState sessionState) {
        }

        /** Security state of the loaded page: securityMode 1 for a secure (https) page, 0 otherwise. */
        class SecurityInformation {
            public final int securityMode;
            public final String host;
            public final boolean isSecure;
            public final boolean isException;
            public final int mixedModePassive;
            public final X509Certificate certificate;

            public SecurityInformation(String host, boolean isSecure, boolean isException, int mixedModePassive,
                                       X509Certificate certificate) {
                this.host = host;
                this.isSecure = isSecure;
                this.securityMode = isSecure ? 1 : 0;
                this.isException = isException;
                this.mixedModePassive = mixedModePassive;
                this.certificate = certificate;
            }
        }
    }

    public interface NavigationDelegate {
        default void onCanGoBack(GeckoSession session, boolean canGoBack) {
        }

        default void onCanGoForward(GeckoSession session, boolean canGoForward) {
        }

        default GeckoResult<String> onLoadError(GeckoSession session, String uri, WebRequestError error) {
            return null;
        }

        default GeckoResult<AllowOrDeny> onLoadRequest(GeckoSession session, LoadRequest request) {
            return null;
        }

        default GeckoResult<AllowOrDeny> onSubframeLoadRequest(GeckoSession session, LoadRequest request) {
            return null;
        }

        default void onLocationChange(GeckoSession session, String url,
                                      List<PermissionDelegate.ContentPermission> perms, Boolean hasUserGesture) {
        }

        default GeckoResult<GeckoSession> onNewSession(GeckoSession session, String uri) {
            return null;
        }

        /** A load about to start; target 1 is the current window, 2 a new window. */
        class LoadRequest {
            public final String uri;
            public final String triggerUri;
            public final int target;
            public final boolean hasUserGesture;
            public final boolean isDirectNavigation;

            public LoadRequest(String uri, String triggerUri, int target, boolean hasUserGesture,
                               boolean isDirectNavigation) {
                this.uri = uri;
                this.triggerUri = triggerUri;
                this.target = target;
                this.hasUserGesture = hasUserGesture;
                this.isDirectNavigation = isDirectNavigation;
            }
        }
    }

    public interface PermissionDelegate {
        int PERMISSION_DESKTOP_NOTIFICATION = 1;
        int PERMISSION_PERSISTENT_STORAGE = 2;
        int PERMISSION_XR = 3;
        int PERMISSION_AUTOPLAY_INAUDIBLE = 4;
        int PERMISSION_AUTOPLAY_AUDIBLE = 5;

        default void onAndroidPermissionsRequest(GeckoSession session, String[] permissions, Callback callback) {
            callback.reject();
        }

        default void onMediaPermissionRequest(GeckoSession session, String uri, MediaSource[] video,
                                              MediaSource[] audio, MediaCallback callback) {
            callback.reject();
        }

        default GeckoResult<Integer> onContentPermissionRequest(GeckoSession session, ContentPermission perm) {
            return null;
        }

        interface Callback {
            default void grant() {
            }

            default void reject() {
            }
        }

        interface MediaCallback {
            default void grant(String video, String audio) {
            }

            default void grant(MediaSource video, MediaSource audio) {
            }

            default void reject() {
            }
        }

        /** A camera or microphone; source 0 is a camera. */
        class MediaSource {
            public final String id;
            public final String name;
            public final int source;

            public MediaSource(String id, String name, int source) {
                this.id = id;
                this.name = name;
                this.source = source;
            }
        }

        /** A site's request for a content permission (permission 0 and 6 are used by the app as plain numbers). */
        class ContentPermission {
            public static final int VALUE_ALLOW = 1;
            public static final int VALUE_DENY = 2;

            public String uri;
            public int permission;

            public ContentPermission() {
            }

            public ContentPermission(String uri, int permission) {
                this.uri = uri;
                this.permission = permission;
            }
        }
    }

    public interface PromptDelegate {
        default GeckoResult<PromptResponse> onAlertPrompt(GeckoSession session, AlertPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onButtonPrompt(GeckoSession session, ButtonPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onTextPrompt(GeckoSession session, TextPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onAuthPrompt(GeckoSession session, AuthPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onChoicePrompt(GeckoSession session, ChoicePrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onColorPrompt(GeckoSession session, ColorPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onDateTimePrompt(GeckoSession session, DateTimePrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onFilePrompt(GeckoSession session, FilePrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onPopupPrompt(GeckoSession session, PopupPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onRepostConfirmPrompt(GeckoSession session, RepostConfirmPrompt prompt) {
            return null;
        }

        default GeckoResult<PromptResponse> onBeforeUnloadPrompt(GeckoSession session, BeforeUnloadPrompt prompt) {
            return null;
        }

        /** The answer to a prompt, handed back to the engine. */
        final class PromptResponse {
            final BasePrompt prompt;
            final Object value;

            PromptResponse(BasePrompt prompt, Object value) {
                this.prompt = prompt;
                this.value = value;
            }
        }

        class BasePrompt {
            public final String title;
            boolean complete;

            BasePrompt(String title) {
                this.title = title;
            }

            public boolean isComplete() {
                return this.complete;
            }

            public PromptResponse dismiss() {
                return answer(null);
            }

            PromptResponse answer(Object value) {
                if (this.complete) {
                    throw new IllegalStateException("prompt is already answered");
                }
                this.complete = true;
                return new PromptResponse(this, value);
            }
        }

        class AlertPrompt extends BasePrompt {
            public final String message;

            public AlertPrompt(String title, String message) {
                super(title);
                this.message = message;
            }
        }

        /** A confirm: button 0 positive, 2 negative. */
        class ButtonPrompt extends BasePrompt {
            public final String message;

            public ButtonPrompt(String title, String message) {
                super(title);
                this.message = message;
            }

            public PromptResponse confirm(int button) {
                return answer(button);
            }
        }

        class TextPrompt extends BasePrompt {
            public final String message;
            public final String defaultValue;

            public TextPrompt(String title, String message, String defaultValue) {
                super(title);
                this.message = message;
                this.defaultValue = defaultValue;
            }

            public PromptResponse confirm(String text) {
                return answer(text);
            }
        }

        class AuthPrompt extends BasePrompt {
            public final String message;
            public final AuthOptions authOptions;

            public AuthPrompt(String title, String message, AuthOptions authOptions) {
                super(title);
                this.message = message;
                this.authOptions = authOptions;
            }

            /** What the page asks for: flags (which fields), and the username/password to prefill. */
            public static class AuthOptions {
                public final int flags;
                public final String username;
                public final String password;

                public AuthOptions(int flags, String username, String password) {
                    this.flags = flags;
                    this.username = username;
                    this.password = password;
                }
            }

            public PromptResponse confirm(String password) {
                return answer(new String[]{null, password});
            }

            public PromptResponse confirm(String username, String password) {
                return answer(new String[]{username, password});
            }
        }

        class ChoicePrompt extends BasePrompt {
            public final String message;
            public final int type;
            public final Choice[] choices;

            public ChoicePrompt(String title, String message, int type, Choice[] choices) {
                super(title);
                this.message = message;
                this.type = type;
                this.choices = choices;
            }

            public PromptResponse confirm(Choice choice) {
                return answer(new String[]{choice.id});
            }

            public PromptResponse confirm(String[] ids) {
                return answer(ids);
            }

            /** One entry of a choice list; items holds a group's or a menu's sub-entries. */
            public static class Choice {
                public final String id;
                public final String label;
                public final Choice[] items;
                public final boolean selected;
                public final boolean disabled;

                public Choice(String id, String label, Choice[] items, boolean selected, boolean disabled) {
                    this.id = id;
                    this.label = label;
                    this.items = items;
                    this.selected = selected;
                    this.disabled = disabled;
                }
            }
        }

        class ColorPrompt extends BasePrompt {
            public final String defaultValue;

            public ColorPrompt(String title, String defaultValue) {
                super(title);
                this.defaultValue = defaultValue;
            }

            public PromptResponse confirm(String color) {
                return answer(color);
            }
        }

        class DateTimePrompt extends BasePrompt {
            public final int type;
            public final String defaultValue;

            public DateTimePrompt(String title, int type, String defaultValue) {
                super(title);
                this.type = type;
                this.defaultValue = defaultValue;
            }

            public PromptResponse confirm(String datetime) {
                return answer(datetime);
            }
        }

        class FilePrompt extends BasePrompt {
            public final int type;
            public final String[] mimeTypes;

            public FilePrompt(String title, int type, String[] mimeTypes) {
                super(title);
                this.type = type;
                this.mimeTypes = mimeTypes;
            }

            public PromptResponse confirm(Context context, Uri uri) {
                return answer(new Uri[]{uri});
            }

            public PromptResponse confirm(Context context, Uri[] uris) {
                return answer(uris);
            }
        }

        class PopupPrompt extends BasePrompt {
            public final String targetUri;

            public PopupPrompt(String targetUri) {
                super(null);
                this.targetUri = targetUri;
            }

            public PromptResponse confirm(AllowOrDeny response) {
                return answer(response);
            }
        }

        class RepostConfirmPrompt extends BasePrompt {
            public RepostConfirmPrompt() {
                super(null);
            }

            public PromptResponse confirm(AllowOrDeny response) {
                return answer(response);
            }
        }

        class BeforeUnloadPrompt extends BasePrompt {
            public BeforeUnloadPrompt() {
                super(null);
            }

            public PromptResponse confirm(AllowOrDeny response) {
                return answer(response);
            }
        }
    }

    /** Raised when the page selects text; kept and returned like the other delegates. */
    public interface SelectionActionDelegate {
    }

    // ---------------------------------------------------------------- loading and history

    public static class Loader {
        String uri;
        int flags;

        public Loader() {
        }

        public Loader uri(String uri) {
            this.uri = uri;
            return this;
        }

        public Loader flags(int flags) {
            this.flags = flags;
            return this;
        }
    }

    /**
     * Only this Loader flag is acted on here; GeckoView also honours the others, such as bypassing
     * the cache.
     */
    static final int LOAD_FLAGS_REPLACE_HISTORY = 64;

    /** One page of the session's history. */
    static final class Entry implements HistoryDelegate.HistoryItem {
        final String uri;
        final String title;

        Entry(String uri, String title) {
            this.uri = uri;
            this.title = title;
        }

        @Override
        public String getUri() {
            return this.uri;
        }

        @Override
        public String getTitle() {
            return this.title;
        }
    }

    /** The session's history and current index; toString/fromString round-trip it as JSON. */
    public static class SessionState extends AbstractList<HistoryDelegate.HistoryItem>
            implements HistoryDelegate.HistoryList {
        final ArrayList<Entry> entries;
        final int index;

        SessionState(List<Entry> entries, int index) {
            this.entries = new ArrayList<>(entries);
            this.index = index;
        }

        @Override
        public HistoryDelegate.HistoryItem get(int i) {
            return this.entries.get(i);
        }

        @Override
        public int size() {
            return this.entries.size();
        }

        @Override
        public int getCurrentIndex() {
            return this.index;
        }

        @Override
        public String toString() {
            try {
                JSONArray list = new JSONArray();
                for (Entry e : this.entries) {
                    JSONObject item = new JSONObject();
                    item.put("uri", e.uri);
                    item.put("title", e.title);
                    list.put(item);
                }
                JSONObject state = new JSONObject();
                state.put("index", this.index);
                state.put("entries", list);
                return state.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** null when the text is not a saved state. */
        public static SessionState fromString(String json) {
            if (json == null) {
                return null;
            }
            try {
                JSONObject state = new JSONObject(json);
                JSONArray list = state.getJSONArray("entries");
                ArrayList<Entry> entries = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    entries.add(new Entry(item.getString("uri"), item.optString("title", item.getString("uri"))));
                }
                int index = state.optInt("index", entries.size() - 1);
                if (index >= entries.size()) {
                    index = entries.size() - 1;
                }
                return new SessionState(entries, index);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /** What find in page found: match number (1-based, 0 none) and total. */
    public static class FinderResult {
        public final int current;
        public final int total;

        FinderResult(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }

    // ---------------------------------------------------------------- state

    final GeckoSessionSettings settings;
    GeckoRuntime runtime;
    boolean open;
    boolean active;
    int priorityHint;

    ContentDelegate contentDelegate;
    HistoryDelegate historyDelegate;
    ScrollDelegate scrollDelegate;
    ContentBlocking.Delegate contentBlockingDelegate;
    ProgressDelegate progressDelegate;
    NavigationDelegate navigationDelegate;
    PromptDelegate promptDelegate;
    PermissionDelegate permissionDelegate;
    MediaSession.Delegate mediaSessionDelegate;
    SelectionActionDelegate selectionActionDelegate;

    final ArrayList<Entry> history = new ArrayList<>();
    int histIndex = -1;
    /** Bumped by every load and by stop(); a load whose number is no longer current has ended. */
    int loadId;
    boolean pageLoading;

    SessionFinder finder;
    WebExtension.SessionController webExtensionController;

    public GeckoSession() {
        this(null);
    }

    public GeckoSession(GeckoSessionSettings settings) {
        this.settings = settings != null ? settings : new GeckoSessionSettings.Builder().build();
    }

    Handler handler() {
        return GeckoResult.mainHandler();
    }

    public GeckoSessionSettings getSettings() {
        return this.settings;
    }

    public void open(GeckoRuntime runtime) {
        if (this.open) {
            throw new IllegalStateException("Session is open");
        }
        this.runtime = runtime;
        this.open = true;
        // The engine's first document: an opened session loads about:blank and reports it like a load
        // (a load started right after open() ends this one).
        final int id = ++this.loadId;
        handler().post(new Runnable() {
            @Override
            public void run() {
                report(id, "about:blank", null);
            }
        });
    }

    public boolean isOpen() {
        return this.open;
    }

    public void close() {
        this.open = false;
        this.loadId++;
        this.pageLoading = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPriorityHint(int priorityHint) {
        this.priorityHint = priorityHint;
    }

    public void exitFullScreen() {
        final ContentDelegate delegate = this.contentDelegate;
        if (delegate != null) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    delegate.onFullScreen(GeckoSession.this, false);
                }
            });
        }
    }

    public SessionFinder getFinder() {
        if (this.finder == null) {
            this.finder = new SessionFinder(this);
        }
        return this.finder;
    }

    public WebExtension.SessionController getWebExtensionController() {
        if (this.webExtensionController == null) {
            this.webExtensionController = new WebExtension.SessionController(this);
        }
        return this.webExtensionController;
    }

    public void loadUri(String uri) {
        load(new Loader().uri(uri));
    }

    public void load(final Loader loader) {
        final String uri = loader.uri;
        final int flags = loader.flags;
        final int id = ++this.loadId;
        final String trigger = currentUri();
        final GeckoResult<AllowOrDeny> decision = new GeckoResult<>();
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (id != GeckoSession.this.loadId) {
                    return;
                }
                // Every load here is reported as a direct navigation without a user gesture,
                // whatever started it.
                decideLoad(GeckoSession.this, GeckoSession.this.navigationDelegate,
                        new NavigationDelegate.LoadRequest(uri, trigger, 1, false, true), decision);
            }
        });
        decision.accept(new GeckoResult.Consumer<AllowOrDeny>() {
            @Override
            public void accept(AllowOrDeny answer) {
                if (id != GeckoSession.this.loadId || answer == AllowOrDeny.DENY) {
                    return;
                }
                if ((flags & LOAD_FLAGS_REPLACE_HISTORY) != 0 && GeckoSession.this.histIndex >= 0) {
                    // An entry's title is its URI, as no page is read here; GeckoView records the
                    // document's title.
                    GeckoSession.this.history.set(GeckoSession.this.histIndex, new Entry(uri, uri));
                } else {
                    while (GeckoSession.this.history.size() > GeckoSession.this.histIndex + 1) {
                        GeckoSession.this.history.remove(GeckoSession.this.history.size() - 1);
                    }
                    GeckoSession.this.history.add(new Entry(uri, uri));
                    GeckoSession.this.histIndex = GeckoSession.this.history.size() - 1;
                }
                report(id, uri, trigger);
            }
        });
    }

    /**
     * Asks the navigation delegate about a load and completes {@code result} with its answer (ALLOW when
     * there is no delegate or it gives no answer).
     */
    static void decideLoad(final GeckoSession session, NavigationDelegate delegate,
                         NavigationDelegate.LoadRequest request, final GeckoResult<AllowOrDeny> result) {
        GeckoResult<AllowOrDeny> answer = delegate != null ? delegate.onLoadRequest(session, request) : null;
        if (answer == null) {
            result.complete(AllowOrDeny.ALLOW);
            return;
        }
        answer.accept(new GeckoResult.Consumer<AllowOrDeny>() {
            @Override
            public void accept(AllowOrDeny value) {
                result.complete(value != null ? value : AllowOrDeny.ALLOW);
            }
        }, new GeckoResult.Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                result.complete(AllowOrDeny.DENY);
            }
        });
    }

    String currentUri() {
        return this.histIndex >= 0 && this.histIndex < this.history.size()
                ? this.history.get(this.histIndex).uri : null;
    }

    /** Moves to a history entry that already exists and reports the load. */
    void moveTo(int index) {
        if (index < 0 || index >= this.history.size()) {
            return;
        }
        final String trigger = currentUri();
        this.histIndex = index;
        final int id = ++this.loadId;
        final String uri = this.history.get(index).uri;
        handler().post(new Runnable() {
            @Override
            public void run() {
                report(id, uri, trigger);
            }
        });
    }

    /** The engine's reports for one load, each step on the main looper, ending early if the load stopped. */
    void report(final int id, final String uri, final String lastUri) {
        final GeckoSession s = this;
        final ArrayList<Runnable> steps = new ArrayList<>();
        steps.add(new Runnable() {
            @Override
            public void run() {
                s.pageLoading = true;
                if (s.runtime != null) {
                    String origin = origin(uri);
                    if (origin != null) {
                        s.runtime.getStorageController().put(s.settings.contextId, origin,
                                String.valueOf(System.currentTimeMillis()));
                    }
                }
                if (s.progressDelegate != null) {
                    s.progressDelegate.onPageStart(s, uri);
                }
            }
        });
        steps.add(new Runnable() {
            @Override
            public void run() {
                if (s.navigationDelegate != null) {
                    // The permission list is always empty and the gesture flag always false here.
                    s.navigationDelegate.onLocationChange(s, uri, new ArrayList<PermissionDelegate.ContentPermission>(),
                            Boolean.FALSE);
                    s.navigationDelegate.onCanGoBack(s, s.histIndex > 0);
                    s.navigationDelegate.onCanGoForward(s, s.histIndex < s.history.size() - 1);
                }
            }
        });
        steps.add(new Runnable() {
            @Override
            public void run() {
                if (s.progressDelegate != null) {
                    Uri parsed = Uri.parse(uri);
                    boolean secure = "https".equalsIgnoreCase(parsed.getScheme());
                    // No certificate is passed, even for https; GeckoView passes the server's
                    // certificate.
                    s.progressDelegate.onSecurityChange(s, new ProgressDelegate.SecurityInformation(
                            parsed.getHost(), secure, false, 0, null));
                }
                if (s.contentDelegate != null) {
                    // The URI is reported as the title; GeckoView reports the document's title.
                    s.contentDelegate.onTitleChange(s, uri);
                }
            }
        });
        steps.add(new Runnable() {
            @Override
            public void run() {
                if (s.historyDelegate != null) {
                    s.historyDelegate.onVisited(s, uri, lastUri, 1);
                    s.historyDelegate.onHistoryStateChange(s, new SessionState(s.history, s.histIndex));
                }
            }
        });
        // Fixed progress steps, not measured from a transfer as in GeckoView.
        for (final int progress : new int[]{25, 50, 75, 100}) {
            steps.add(new Runnable() {
                @Override
                public void run() {
                    if (s.progressDelegate != null) {
                        s.progressDelegate.onProgressChange(s, progress);
                    }
                }
            });
        }
        steps.add(new Runnable() {
            @Override
            public void run() {
                s.pageLoading = false;
                if (s.progressDelegate != null) {
                    s.progressDelegate.onSessionStateChange(s, new SessionState(s.history, s.histIndex));
                    // Here a finished load always reports success; only stop() reports false, and
                    // onLoadError is never called.
                    s.progressDelegate.onPageStop(s, true);
                }
            }
        });
        runSteps(id, steps, 0);
    }

    void runSteps(final int id, final ArrayList<Runnable> steps, final int next) {
        if (next >= steps.size() || id != this.loadId) {
            return;
        }
        steps.get(next).run();
        handler().post(new Runnable() {
            @Override
            public void run() {
                runSteps(id, steps, next + 1);
            }
        });
    }

    static String origin(String uri) {
        try {
            Uri parsed = Uri.parse(uri);
            if (parsed.getScheme() == null || parsed.getHost() == null) {
                return null;
            }
            return parsed.getScheme() + "://" + parsed.getHost();
        } catch (Exception e) {
            return null;
        }
    }

    public void reload() {
        reload(0);
    }

    /**
     * The flags are ignored here; GeckoView applies them, for example to bypass the cache.
     */
    public void reload(int flags) {
        if (this.histIndex >= 0) {
            moveTo(this.histIndex);
        }
    }

    /** Ends the current load: its remaining reports are dropped and onPageStop(false) is reported. */
    public void stop() {
        this.loadId++;
        if (this.pageLoading) {
            this.pageLoading = false;
            final ProgressDelegate delegate = this.progressDelegate;
            if (delegate != null) {
                handler().post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onPageStop(GeckoSession.this, false);
                    }
                });
            }
        }
    }

    public void goBack() {
        moveTo(this.histIndex - 1);
    }

    public void goForward() {
        moveTo(this.histIndex + 1);
    }

    public void gotoHistoryIndex(int index) {
        moveTo(index);
    }

    public void restoreState(SessionState state) {
        if (state == null) {
            return;
        }
        this.history.clear();
        this.history.addAll(state.entries);
        this.histIndex = state.index;
        moveTo(state.index);
    }

    // ---------------------------------------------------------------- delegate getters and setters

    public ContentDelegate getContentDelegate() {
        return this.contentDelegate;
    }

    public void setContentDelegate(ContentDelegate delegate) {
        this.contentDelegate = delegate;
    }

    public HistoryDelegate getHistoryDelegate() {
        return this.historyDelegate;
    }

    public void setHistoryDelegate(HistoryDelegate delegate) {
        this.historyDelegate = delegate;
    }

    public ScrollDelegate getScrollDelegate() {
        return this.scrollDelegate;
    }

    public void setScrollDelegate(ScrollDelegate delegate) {
        this.scrollDelegate = delegate;
    }

    public ContentBlocking.Delegate getContentBlockingDelegate() {
        return this.contentBlockingDelegate;
    }

    public void setContentBlockingDelegate(ContentBlocking.Delegate delegate) {
        this.contentBlockingDelegate = delegate;
    }

    public ProgressDelegate getProgressDelegate() {
        return this.progressDelegate;
    }

    public void setProgressDelegate(ProgressDelegate delegate) {
        this.progressDelegate = delegate;
    }

    public NavigationDelegate getNavigationDelegate() {
        return this.navigationDelegate;
    }

    public void setNavigationDelegate(NavigationDelegate delegate) {
        this.navigationDelegate = delegate;
    }

    public PromptDelegate getPromptDelegate() {
        return this.promptDelegate;
    }

    public void setPromptDelegate(PromptDelegate delegate) {
        this.promptDelegate = delegate;
    }

    public PermissionDelegate getPermissionDelegate() {
        return this.permissionDelegate;
    }

    public void setPermissionDelegate(PermissionDelegate delegate) {
        this.permissionDelegate = delegate;
    }

    public MediaSession.Delegate getMediaSessionDelegate() {
        return this.mediaSessionDelegate;
    }

    public void setMediaSessionDelegate(MediaSession.Delegate delegate) {
        this.mediaSessionDelegate = delegate;
    }

    public SelectionActionDelegate getSelectionActionDelegate() {
        return this.selectionActionDelegate;
    }

    public void setSelectionActionDelegate(SelectionActionDelegate delegate) {
        this.selectionActionDelegate = delegate;
    }
}
