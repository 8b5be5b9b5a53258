/*
 * Runs one of three UI updates for a BrowserDelegate owner, picked by kind: 0 schedules fresh work
 * on the favorites adapter, 1 updates the menu dialog and the current tab item, and any other
 * value refreshes the menu and the toolbar.
 */
package app.browser.callbacks;

import app.heartbeat.DelayedAction;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.FavoritesManager;
import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.browser.component.TabBar;

/**
 * Tarefas de {@link BrowserDelegate}: favoritos, menu e barra de abas.
 */
public final class MenuTask implements Runnable {

    public final int kind;
    public final BrowserDelegate owner;

    public MenuTask(BrowserDelegate owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        BrowserDelegate owner = this.owner;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // The lookups are kept apart from the posting, so a failure to reach the adapter
                // is logged under the Main tag, while a failure while posting is ignored.
                FavoritesManager.FavoritesAdapter adapter;
                android.os.Handler handler;
                try {
                    adapter = owner.activity.favoritesAdapter;
                    handler = adapter.handler;
                } catch (Exception ex) {
                    android.util.Log.e("Main", ex.toString());
                    break;
                }
                try {
                    // Every pending callback and message on the adapter handler is cleared first,
                    // so repeated runs leave only one DelayedAction in the queue.
                    handler.removeCallbacksAndMessages(null);
        handler.post(new DelayedAction(adapter, 11));
    } catch (Exception ex) {}
                break;

            case 1:
                try {
                    MainActivity activity = owner.activity;
                    MenuDialog menuDialog = activity.menuDialog;
        if (menuDialog != null) {
            menuDialog.postUpdate(MainActivity.tabManager, activity.favoritesAdapter);
        }
        TabBar tabBar = activity.tabBar;
        if (tabBar != null) {
            // A negative currentIndex is skipped, so no tab item is rebound.
            int index = MainActivity.tabManager.tabList.currentIndex;
            if (index >= 0) tabBar.bindItem(index);
        }
                } catch (Exception ex) {}
                break;

            default: {
                // This branch has no catch, so an exception from refreshMenu or refreshToolbar
                // reaches whoever called run.
                MainActivity activity = owner.activity;
                activity.refreshMenu();
                activity.refreshToolbar();
                break;
            }
        }
    }
}
