/*
 * Handles the favorites drag-and-drop screen for one MainActivity. After a drag it writes the new
 * order of namespaces and favorite tiles back through activity.favorites. It also shows the popup
 * menu for a tile, removes a namespace, and opens the edit dialog for a namespace. The two write
 * methods set Favorites.suppressRefresh before they save, then clear it and call
 * Favorites.notifyChanged once at the end.
 */
package app.browser.callbacks;

import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import app.dialog.DialogHelper;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.DragListGridView;
import com.pelrelio.browser.component.DragListView;
import com.pelrelio.browser.component.FavoritesManager;
import com.pelrelio.geckobrowser.ext.Favorites;

import java.util.ArrayList;

/**
 * Listener de drag-and-drop dos favoritos da {@link MainActivity}.
 */
public final class FavoritesDragListener implements DragListView.DragListenerBase {

    public final MainActivity activity;

    public FavoritesDragListener(MainActivity activity) {
        this.activity = activity;
    }

    //Drag-drop de favoritos
    //Salva a ordem dos itens após drag-drop
    public final void saveFavoritesOrder(ArrayList items, DragListGridView.ItemList gridItems) {
        // items holds the namespace rows in their new order and gridItems holds the favorite
        // tiles; each list index becomes the stored position.
        MainActivity activity = this.activity;
        try {
            //adia a gravação até aplicar toda a nova ordem
            Favorites.suppressRefresh = true;
            // changed is not reset for each entry, so after the first difference every later
            // namespace is saved too; its final value also decides the notifyChanged call.
            boolean changed = false;
            for (int i = 0; i < items.size(); i++) {
                DragListView.DragItem entry = (DragListView.DragItem) items.get(i);
                Favorites.Namespace namespace = Favorites.findNamespace(entry.namespace);
                String title = entry.title;
                // A namespace with no stored record is built from the dragged entry, with source 1
                // for a school namespace, else 0, and tag 0.
                if (namespace == null) {
                    namespace = new Favorites.Namespace();
                    namespace.position = i;
                    namespace.namespace = entry.namespace;
                    namespace.description = entry.subtitle;
                    namespace.title = title;
                    namespace.source = FavoritesManager.isSchoolNamespace(namespace.namespace) ? 1 : 0;
                    namespace.tag = 0;
                    changed = true;
                }
                if (namespace.position != i) {
                    namespace.position = i;
                    changed = true;
                }
                // The comparison uses equals, so namespace.title must not be null here.
                if (!namespace.title.equals(title)) {
                    namespace.title = title;
                    changed = true;
                }
                if (changed) {
                    activity.favorites.saveNamespace(namespace.position, namespace.source, namespace.tag,
                            namespace.title, namespace.description, namespace.namespace);
                }
            }
            // Example: the favorite with uri X sits at list index 3 and its tile is dropped at
            // position 1. It is removed from index 3, put back at index 1 so the entries in
            // between move down by one, and saved with position 1.
            for (int position = 0; position < gridItems.size(); position++) {
                DragListGridView.Item gridItem = gridItems.get(position);
                String uri = gridItem.tooltip;
                //posição do favorito existente com a mesma uri, ou -1
                int index = -1;
                for (int j = 0; j < Favorites.items.size(); j++) {
                    if (Favorites.items.get(j).uri.equals(uri)) {
                        index = j;
                        break;
                    }
                }
                if (index >= 0) {
                    Favorites.Item item;
                    if (index < Favorites.items.size()) {
                        item = Favorites.items.get(index);
                    } else {
                        item = null;
                    }
                    // A found item is moved and saved only when its namespace changed or it sits
                    // at another index; a tile left in place writes nothing.
                    if (item != null && (!item.namespace.equals(gridItem.namespace) || index != position)) {
                        // the list order is the stored order (load() renumbers positions by it)
                        Favorites.items.add(position, Favorites.items.remove(index));
                        activity.favorites.addOrUpdateItem(item.source, item.tag, position, item.title, item.uri,
                                gridItem.namespace);
                        changed = true;
                    }
                } else {
                    // A tile with no stored favorite is added with position -1 and tag 0, using
                    // the tile label as the title and its tooltip as the uri.
                    int source = FavoritesManager.isSchoolNamespace(gridItem.namespace) ? 1 : 0;
                    activity.favorites.addOrUpdateItem(source, 0, -1, gridItem.label, gridItem.tooltip, gridItem.namespace);
                    changed = true;
                }
            }
            // The flag is checked again before it is cleared, so if it was already cleared during
            // the saves, no notification is sent here.
            if (Favorites.suppressRefresh) {
                Favorites.suppressRefresh = false;
                if (changed) {
                    Favorites.notifyChanged(activity);
                }
            }
        } catch (Exception e) {
        }
    }

    //Favoritos - menu de opções para o favorito selecionado
    public final void showItemMenu(DragListGridView.Item item, View anchor) {
        // Builds a themed popup anchored at the tile; menu clicks go to ContextMenuItemListener
        // with the chosen item, and dismissal goes to EmptyPopupDismissListener.
        MainActivity activity = this.activity;
        try {
            ContextThemeWrapper context = new ContextThemeWrapper(activity, 2131886345);
            PopupMenu menu = new PopupMenu(context, anchor);
            menu.inflate(2131558402);
            menu.setOnMenuItemClickListener(new ContextMenuItemListener(activity, item));
            menu.setOnDismissListener(new EmptyPopupDismissListener());
            menu.show();
        } catch (Exception e) {
        }
    }

    //Namespace: remove o namespace; itens da escola voltam para "ns_school_favorites", os demais são apagados
    public final void removeNamespaceItems(String namespace) {
        MainActivity activity = this.activity;
        try {
            Favorites.suppressRefresh = true;
            for (Favorites.Item item : activity.favoritesAdapter.allItems) {
                if (item.namespace.equals(namespace)) {
                    int source = item.source;
                    if (source == 1) {
                        // A moved school item keeps its source, tag, title and uri, and gets
                        // position -1.
                        activity.favorites.addOrUpdateItem(source, item.tag, -1, item.title, item.uri, "ns_school_favorites");
                        continue;
                    }
                    activity.favorites.removeItem(item.uri);
                }
            }
            // This runs after the loop, so the items are moved or removed before their namespace
            // goes away.
            activity.favorites.removeNamespace(namespace, false);
            // Unlike saveFavoritesOrder, this notifies whenever the flag is still set, even when
            // no item matched.
            if (Favorites.suppressRefresh) {
                Favorites.suppressRefresh = false;
                Favorites.notifyChanged(activity);
            }
        } catch (Exception e) {
        }
    }

    //Namespace: mostra o dialog do namespace (exceto os namespaces padrão)
    public final void confirmNamespaceRemoval(String namespace) {
        // An unknown namespace does nothing. A found one opens an edit dialog filled with its
        // title and description, and a FavoritesHolder that holds the activity and the namespace
        // record receives the result.
        MainActivity activity = this.activity;
        try {
            if (!namespace.equals("ns_school_favorites") && !namespace.equals("ns_my_favorites")) {
                Favorites.Namespace found = Favorites.findNamespace(namespace);
                if (found != null) {
                    DialogHelper.showEditDialog(activity, activity.getString(2131820605), found.title,
                            found.description, new FavoritesHolder(activity, found));
                }
            }
        } catch (Exception e) {
        }
    }

}
