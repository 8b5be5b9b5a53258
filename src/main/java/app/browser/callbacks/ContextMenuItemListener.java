/*
 * Handles picks from a grid item's popup menu, with each menu id mapped to one action on that
 * item. The actions are: posting a PostedUriTask when the cookie policy is Allow, copying the item
 * to the clipboard, removing it from favorites, or editing it. The edit path finds the matching
 * favorite by URI and opens an input dialog, whose result FavoriteSaveCallback saves. The method
 * returns false for unknown ids, a denied policy or an exception in the first block; the edit path
 * always returns true.
 */
package app.browser.callbacks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.color.PostedUriTask;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.DragListGridView;
import com.pelrelio.geckobrowser.ext.Favorites;

import app.dialog.DialogHelper;

import app.browser.favicon.GeckoTabSession;

import java.util.Iterator;

public final class ContextMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final MainActivity activity;
    public final DragListGridView.Item item;

    public ContextMenuItemListener(MainActivity activity, DragListGridView.Item item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id;
        try {
            id = menuItem.getItemId();
        } catch (Exception ignored) {
            return false;
        }
        DragListGridView.Item dragItem = this.item;
        MainActivity activity = this.activity;
        try {
            if (id == 2131296750) {
                // When the policy is not Allow, permission is requested and false is returned, so
                // the pick counts as unhandled.
                if (MainActivity.getCookiePolicy() == CookiePolicy.Allow) {
                    GeckoTabSession currentSession = MainActivity.tabManager.getActiveTab();
                    // With no active tab, the session id stays 0.
                    int sessionId = 0;
                    if (currentSession != null) {
                        sessionId = currentSession.hashCode();
                    }
                    activity.handler.post(new PostedUriTask(dragItem, sessionId, 2));
                    activity.hideMenu();
                    return true;
                }
                activity.requestPermission();
                return false;
            }

            // The id tested here is the only one that leaves this try and reaches the
            // favorite-edit block below.
            if (id != 2131296536) {

                if (id == 2131296478) {
                    ((ClipboardManager) activity.getSystemService("clipboard"))
                            .setPrimaryClip(android.content.ClipData.newPlainText(dragItem.label, dragItem.tooltip));
                    return true;
                }

                if (id == 2131296491) {
                    // Removes the favorite by the item's tooltip, the same value the edit path
                    // matches against favorite URIs.
                    activity.favorites.removeItem(dragItem.tooltip);
                    return true;
                }

                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
        try {
            String targetUri = dragItem.tooltip;
            // Linear search in which the first favorite whose uri equals the tooltip wins. If none
            // matches, no dialog opens, yet true is still returned.
            Iterator<Favorites.Item> iterator = Favorites.items.iterator();
            Favorites.Item favItem = null;
            while (true) {
                if (!iterator.hasNext()) break;
                Favorites.Item f = iterator.next();
                if (f.uri.equals(targetUri)) {
                    favItem = f;
                    break;
                }
            }
            if (favItem != null) {
                int position = favItem.position;
                String tooltip = dragItem.tooltip;
                String label = dragItem.label;
                // The dialog is prefilled with the tooltip and the label. The favorite and its
                // position are captured now for the later save.
                DialogHelper.showInputDialog(activity,
                        activity.getString(2131820706),
                        tooltip,
                        label,
                        new FavoriteSaveCallback(activity, dragItem, favItem, position));
            }
            return true;
        } catch (Exception ignored) {
        }
        return true;
    }
}
