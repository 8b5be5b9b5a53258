// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * An installed web extension, as kept by WebExtensionController's registry. Nothing runs its scripts:
 * messages, actions and tab requests reach the app when a run raises them through the delegates kept here.
 */
public class WebExtension {
    public final String id;
    public final String location;
    public final MetaData metaData;
    final HashMap<String, MessageDelegate> messageDelegates = new HashMap<>();
    TabDelegate tabDelegate;
    ActionDelegate actionDelegate;

    WebExtension(String location, String id, String baseUrl) {
        this.location = location;
        this.id = id;
        this.metaData = new MetaData(baseUrl);
    }

    @Override
    public String toString() {
        return "WebExtension {id=" + this.id + ", location=" + this.location + "}";
    }

    public static class MetaData {
        /** moz-extension://&lt;uuid&gt;/ */
        public final String baseUrl;

        MetaData(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    /** Native messaging: the delegate that answers the extension's messages to nativeApp. */
    public void setMessageDelegate(MessageDelegate delegate, String nativeApp) {
        if (delegate == null) {
            this.messageDelegates.remove(nativeApp);
        } else {
            this.messageDelegates.put(nativeApp, delegate);
        }
    }

    public MessageDelegate getMessageDelegate(String nativeApp) {
        return this.messageDelegates.get(nativeApp);
    }

    /** The action delegate for the extension's default actions (a session's own one is set on its SessionController). */
    public void setActionDelegate(ActionDelegate delegate) {
        this.actionDelegate = delegate;
    }

    public ActionDelegate getActionDelegate() {
        return this.actionDelegate;
    }

    public void setTabDelegate(TabDelegate delegate) {
        this.tabDelegate = delegate;
    }

    public TabDelegate getTabDelegate() {
        return this.tabDelegate;
    }

    public interface MessageDelegate {
        default GeckoResult<Object> onMessage(String nativeApp, Object message, MessageSender sender) {
            return null;
        }

        default void onConnect(Port port) {
        }
    }

    /** Who sent a message: the extension and, for a content script, its session. */
    public static class MessageSender {
        public final WebExtension webExtension;
        public final GeckoSession session;
        public final String url;

        public MessageSender(WebExtension webExtension, GeckoSession session, String url) {
            this.webExtension = webExtension;
            this.session = session;
            this.url = url;
        }
    }

    /** A connection opened by the extension; messages posted to it are kept in order. */
    public static class Port {
        public final String name;
        public final MessageSender sender;
        final java.util.ArrayList<JSONObject> posted = new java.util.ArrayList<>();
        boolean connected = true;

        public Port(String name, MessageSender sender) {
            this.name = name;
            this.sender = sender;
        }

        /**
         * Messages are only queued in posted while connected; GeckoView's port delivers them to
         * the extension.
         */
        public void postMessage(JSONObject message) {
            if (this.connected) {
                this.posted.add(message);
            }
        }

        /**
         * Only stops further queuing here; nothing reaches the extension, which GeckoView's port
         * disconnects.
         */
        public void disconnect() {
            this.connected = false;
        }
    }

    /** A browser or page action: title, badge text, enabled; unset (null) fields take the default's. */
    public static class Action {
        public final String title;
        public final String badgeText;
        public final Boolean enabled;

        public Action(String title, String badgeText, Boolean enabled) {
            this.title = title;
            this.badgeText = badgeText;
            this.enabled = enabled;
        }

        public Action withDefault(Action defaultValue) {
            if (defaultValue == null) {
                return this;
            }
            return new Action(this.title != null ? this.title : defaultValue.title,
                    this.badgeText != null ? this.badgeText : defaultValue.badgeText,
                    this.enabled != null ? this.enabled : defaultValue.enabled);
        }
    }

    public static class CreateTabDetails {
        public final Boolean active;
        public final String url;

        public CreateTabDetails(Boolean active, String url) {
            this.active = active;
            this.url = url;
        }
    }

    public static class UpdateTabDetails {
        public final Boolean active;
        public final String url;

        public UpdateTabDetails(Boolean active, String url) {
            this.active = active;
            this.url = url;
        }
    }

    public interface ActionDelegate {
        default void onBrowserAction(WebExtension extension, GeckoSession session, Action action) {
        }

        default void onPageAction(WebExtension extension, GeckoSession session, Action action) {
        }
    }

    /** The extension asks for a new tab. */
    public interface TabDelegate {
        default GeckoResult<GeckoSession> onNewTab(WebExtension source, CreateTabDetails createDetails) {
            return null;
        }
    }

    /** The extension asks to change or close one session's tab. */
    public interface SessionTabDelegate {
        default GeckoResult<AllowOrDeny> onUpdateTab(WebExtension extension, GeckoSession session,
                                                     UpdateTabDetails details) {
            return null;
        }

        default GeckoResult<AllowOrDeny> onCloseTab(WebExtension source, GeckoSession session) {
            return null;
        }
    }

    /** A session's per-extension delegates. */
    public static class SessionController {
        final GeckoSession session;
        final HashMap<String, ActionDelegate> actionDelegates = new HashMap<>();
        final HashMap<String, SessionTabDelegate> tabDelegates = new HashMap<>();

        SessionController(GeckoSession session) {
            this.session = session;
        }

        public void setActionDelegate(WebExtension extension, ActionDelegate delegate) {
            this.actionDelegates.put(extension.id, delegate);
        }

        public ActionDelegate getActionDelegate(WebExtension extension) {
            return this.actionDelegates.get(extension.id);
        }

        public void setTabDelegate(WebExtension extension, SessionTabDelegate delegate) {
            this.tabDelegates.put(extension.id, delegate);
        }

        public SessionTabDelegate getTabDelegate(WebExtension extension) {
            return this.tabDelegates.get(extension.id);
        }
    }
}
