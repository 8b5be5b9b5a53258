/*
 * Tracks open tab sessions in a static list shared by all instances, while each instance keeps its
 * own index of the active tab. Lookups work by position, by GeckoSession equality, or by current
 * URI. activate appends an unknown session, makes it current, raises its priority and lowers the
 * others, then updates the extension action. closeTab shifts currentIndex before removing a
 * session, so the index still points at the same tab or a neighbouring one.
 */
package app.browser.favicon;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.mozilla.geckoview.GeckoSession;

import app.filter.SessionInfo;
import com.pelrelio.geckobrowser.gecko.TabsStateStore;

public final class SessionRegistry {

    /**
     * Static, so each SessionRegistry instance reads and changes the same list.
     */
    public static final ArrayList<GeckoTabSession> sessions = new ArrayList<>();

    /**
     * Can be -1 or past the end after closes; sessionAt then returns null instead of throwing.
     */
    public int currentIndex;
    public WebExtensionDelegate actionHandler;

    public static GeckoTabSession sessionAt(int currentIndex) {
        // Out-of-range indexes, including -1 from a failed lookup, give null.
        if (currentIndex >= sessions.size() || currentIndex < 0)
            return null;
        return sessions.get(currentIndex);
    }

    public static GeckoTabSession sessionFor(GeckoSession session) {
        int sessionIndex = session == null ? -1 : indexOf(session);
        return sessionIndex == -1 ? null : sessionAt(sessionIndex);
    }

    public static GeckoTabSession findById(String browserId) {
        if (browserId == null)
            return null;
        if (browserId.equals(""))
            return null;
        GeckoTabSession session = null;
        for (GeckoTabSession tab :
                sessions) {
            // Returns the first tab whose current URI exactly equals the given string. An empty or
            // null string finds nothing.
            if (tab.getCurrentUri().equals(browserId)) {
                session = tab;
                break;
            }
        }
        return session;
    }

    public static int indexOf(GeckoSession session) {
        for (int i = 0; i < sessions.size(); i++) {
            final GeckoTabSession geckoTabSession = sessions.get(i);
            // Matching depends on GeckoTabSession.equals accepting a plain GeckoSession.
            if (geckoTabSession.equals(session))
                return i;
        }
        return -1;
    }

    /**
     * Builds a fresh SessionInfo snapshot for each tab in list order.
     */
    public static ArrayList<SessionInfo> getTabList() {
        ArrayList<SessionInfo> sessions2 = new ArrayList<>();
        for (GeckoTabSession s : sessions)
            sessions2.add(new SessionInfo(s));
        return sessions2;
    }

    public final void closeTab(Context context, GeckoTabSession session) {
        if (session == null)
            return;
        // For the active tab, the index moves back only if it is last. Closing index 2 of 3 gives
        // currentIndex 1; closing a middle tab lets the next tab slide into the same index.
        if (isActive(session)) {
            if (currentIndex == sessions.size() - 1)
                currentIndex--;
        } else {
            int sessionIndex = indexOf(session);
            // Closing a tab at or before the current one shifts the index back. For example, with
            // current 2, closing index 0 gives 1, which is still the same tab.
            if (currentIndex >= sessionIndex)
                currentIndex--;
        }
        TabsStateStore stateStore = TabsStateStore.getInstance(context);
        final int hashCode = session.hashCode();
        try {
            // Records the tab's state in the current namespace, keyed by hashCode. Any failure is
            // ignored so the tab still closes.
            stateStore.updateTab(hashCode, stateStore.getNamespace());
        } catch (Exception ignored) {
        }
        session.close();
        sessions.remove(session);
    }

    public final boolean isActive(GeckoSession session) {
        final GeckoTabSession currentSession = sessionAt(currentIndex);
        // Identity is judged by hashCode, not by equals as in indexOf.
        return (currentSession != null) && (session != null) && (session.hashCode() == currentSession.hashCode());
    }

    public final void activate(GeckoTabSession session) {
        int sessionIndex = session == null ? -1 : indexOf(session);
        if (sessionIndex == -1) {
            // An unknown session is appended and takes the last index.
            sessions.add(session);
            sessionIndex = sessions.size() - 1;
        }
        currentIndex = sessionIndex;

        try {
            if (session.isOpen()) {
                session.setActive(true);
                // The active session gets priority hint 1 while all others get 0.
                session.setPriorityHint(1);
            }
        } catch (Exception e) {
            Log.e("TM", e.toString());
        }

        final int active = currentIndex;
        try {
            // Deactivates every other open session, so only the chosen one stays active.
            for (int i = 0; i < sessions.size(); i++) {
                if (i != active) {
                    final GeckoTabSession sessionTab = sessions.get(i);
                    if (sessionTab.isOpen()) {
                        sessionTab.setActive(false);
                        sessionTab.setPriorityHint(0);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (actionHandler != null) {
            try {
                // Nothing changes without a default action. Otherwise the tab's own action is
                // merged over the default, or the default alone is used.
                if (actionHandler.defaultAction != null) {
                    if (session.action != null)
                        actionHandler.setAction(session.action.withDefault(actionHandler.defaultAction));
                    else actionHandler.setAction(actionHandler.defaultAction);
                }
            } catch (Exception ignored) {
            }
        }
    }

}
