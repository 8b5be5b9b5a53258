package app.browser.favicon;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.lang.ref.WeakReference;

import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebExtension;
import org.mozilla.geckoview.WebExtensionController;

/**
 * Joins registered web extensions to the tabs: browser and page actions (the default action and
 * each tab's own, merged by SessionRegistry.activate), the tabs an extension opens, updates and
 * closes (through GeckoTabManager's ExtensionTabListener methods), changes of the installed list,
 * and install prompts.
 */
public final class WebExtensionDelegate implements WebExtension.ActionDelegate, WebExtension.SessionTabDelegate,
        WebExtension.TabDelegate, WebExtensionController.DebuggerDelegate, WebExtensionController.PromptDelegate {
    /**
     * Gives the active tab index and tells whether a session is the active one.
     */
    public final SessionRegistry registry;
    /** The most recently registered extension; sessions get their delegates for it. */
    public WebExtension webExtension = null;
    /** The extension and session of the last action event. */
    public WebExtension currentExtension = null;
    /**
     * null when the last action event set the default action.
     */
    public GeckoSession currentSession = null;
    /** The action for tabs without their own; null until an extension sets one. */
    public WebExtension.Action defaultAction = null;
    /** The action shown for the active tab. */
    public WebExtension.Action currentAction = null;
    /**
     * Weak, so this delegate does not keep the tab manager alive. While unset or cleared, tab
     * requests get null or are denied.
     */
    public WeakReference<GeckoTabManager> tabManagerRef = null;

    public WebExtensionDelegate(SessionRegistry registry) {
        this.registry = registry;
    }

    public final GeckoTabManager getManager() {
        return this.tabManagerRef != null ? this.tabManagerRef.get() : null;
    }

    /**
     * Makes this the extension's action and tab delegate, globally and in every open session.
     */
    public final void registerExtension(WebExtension extension) {
        // A null extension is ignored, and the previously registered one stays.
        if (extension == null) {
            return;
        }
        this.webExtension = extension;
        extension.setActionDelegate(this);
        extension.setTabDelegate(this);
        // Only sessions in the registry at this moment get the per-session delegates.
        for (GeckoTabSession session : SessionRegistry.sessions) {
            WebExtension.SessionController controller = session.getWebExtensionController();
            controller.setActionDelegate(extension, this);
            controller.setTabDelegate(extension, this);
        }
    }

    /**
     * Shows the action of the active tab.
     */
    public final void setAction(WebExtension.Action action) {
        this.currentAction = action;
        updateActions(action);
    }

    /**
     * Hands the action (null: none) to the activity's extension UI on the main thread.
     */
    public final void updateActions(WebExtension.Action action) {
        this.currentAction = action;
        final GeckoTabManager manager = getManager();
        // Without a manager or delegate the action is still stored, but nothing is shown.
        if (manager == null || manager.browserDelegate == null) {
            return;
        }
        final MainActivity activity = manager.browserDelegate.activity;
        // Views are only touched on the main thread, whatever thread delivered the event.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.updateExtensionUi(activity);
            }
        });
    }

    /**
     * A null session sets the default action; otherwise the tab keeps its own, and the active tab
     * shows it merged with the default.
     */
    public final void onAction(WebExtension extension, GeckoSession session, WebExtension.Action action) {
        this.currentExtension = extension;
        this.currentSession = session;
        if (session == null) {
            this.defaultAction = action;
            // The active tab's own action wins over the default and is shown merged with it.
            GeckoTabSession active = SessionRegistry.sessionAt(this.registry.currentIndex);
            if (active == null || active.action == null) {
                setAction(action);
            } else if (action != null) {
                // A null default while the active tab has its own action leaves the shown action
                // as it is.
                setAction(active.action.withDefault(action));
            }
            return;
        }
        // Sessions unknown to the registry are ignored.
        GeckoTabSession tab = SessionRegistry.sessionFor(session);
        if (tab == null) {
            return;
        }
        tab.action = action;
        // A background tab's action is only stored here. Activation merges it in later.
        if (this.registry.isActive(session)) {
            // withDefault fills the fields the tab's action leaves unset from the default action.
            if (action != null && this.defaultAction != null) {
                setAction(action.withDefault(this.defaultAction));
            } else {
                // If both are null, no action is shown.
                setAction(action != null ? action : this.defaultAction);
            }
        }
    }

    @Override // WebExtension.ActionDelegate
    public void onBrowserAction(WebExtension extension, GeckoSession session, WebExtension.Action action) {
        onAction(extension, session, action);
    }

    @Override // WebExtension.ActionDelegate
    public void onPageAction(WebExtension extension, GeckoSession session, WebExtension.Action action) {
        onAction(extension, session, action);
    }

    @Override // WebExtension.TabDelegate
    public GeckoResult<GeckoSession> onNewTab(WebExtension extension, WebExtension.CreateTabDetails details) {
        GeckoTabManager manager = getManager();
        // Without a tab manager the result holds null instead of a session.
        return GeckoResult.fromValue(manager != null ? manager.createTab(details) : null);
    }

    @Override // WebExtension.SessionTabDelegate
    public GeckoResult<AllowOrDeny> onUpdateTab(WebExtension extension, GeckoSession session, WebExtension.UpdateTabDetails details) {
        GeckoTabManager manager = getManager();
        GeckoTabSession tab = manager != null ? manager.findTab(session) : null;
        // Tabs the manager does not know are denied, so the extension sees the update fail.
        if (tab == null) {
            return GeckoResult.deny();
        }
        manager.updateTab(tab, details);
        return GeckoResult.allow();
    }

    @Override // WebExtension.SessionTabDelegate
    public GeckoResult<AllowOrDeny> onCloseTab(WebExtension extension, GeckoSession session) {
        GeckoTabManager manager = getManager();
        GeckoTabSession tab = manager != null ? manager.findTab(session) : null;
        if (tab == null) {
            return GeckoResult.deny();
        }
        manager.closeTab(tab);
        return GeckoResult.allow();
    }

    /**
     * The installed list changed (install, update, removal): every listed extension is registered
     * again (ExtensionUpdateTask kind 0).
     */
    @Override // WebExtensionController.DebuggerDelegate
    public void onExtensionListUpdated() {
        // Before the runtime exists there is nothing to list, and this change is skipped.
        if (GeckoTabManager.runtime == null) {
            return;
        }
        // list() completes asynchronously. ExtensionUpdateTask runs with the result.
        GeckoTabManager.runtime.getWebExtensionController().list().accept(new ExtensionUpdateTask(this, 0));
    }

    /**
     * Installs are started by the user (the add-on dialog), so they are allowed.
     */
    @Override // WebExtensionController.PromptDelegate
    public GeckoResult<AllowOrDeny> onInstallPrompt(WebExtension extension) {
        return GeckoResult.allow();
    }
}
