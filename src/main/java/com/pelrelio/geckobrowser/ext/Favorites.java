/*
 * Keeps the browser's favorites as two static lists shared by every instance: bookmark items and
 * the namespaces that group them. load reads both from JSON in the default SharedPreferences
 * through Gson. It then drops null, empty-URI and duplicate entries, creates namespaces that items
 * refer to but that are missing, and renumbers item positions within each namespace. The instance
 * methods edit the lists in memory and then call notifyChanged, which posts a refresh of the
 * registered FavoritesManager to the UI thread unless suppressRefresh is set. Constructing a
 * Favorites reloads the shared lists and discards in-memory edits.
 */
package com.pelrelio.geckobrowser.ext;

import com.google.gson.annotations.Expose;
import sorting.SortComparator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.FavoritesManager;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Favorites {

    /**
     * Items are keyed by uri: lookups, de-duplication and updates all match on it, and position is
     * the item's order inside its namespace, which load recomputes.
     */
    @Keep
    public static class Item {
        @Expose
        public String title;
        @Expose
        public String uri;
        @Expose
        public int position;
        @Expose
        public int source;
        @Expose
        public int tag;
        @Expose
        public String namespace;
    }

    /**
     * Namespaces are keyed by the namespace string; load drops entries whose key is null or
     * repeated, and entries created automatically get an empty title.
     */
    @Keep
    public static class Namespace {
        @Expose
        public String title;
        @Expose
        public String description;
        @Expose
        public String namespace;
        @Expose
        public int source;
        @Expose
        public int tag;
        @Expose
        public int position;
    }

    /**
     * Both lists are static and shared by all instances; load assigns new list objects from the
     * Gson parse, so code must read Favorites.items and namespaces again after a load instead of
     * keeping an old reference.
     */
    static public ArrayList<Item> items = new ArrayList<>();
    static public ArrayList<Namespace> namespaces = new ArrayList<>();

    /**
     * Instance methods pass this activity to notifyChanged after each edit.
     */
    public final MainActivity activity;

    /**
     * Loading here replaces the shared static lists, so each new instance resets favorites to what
     * the preferences hold.
     */
    public Favorites(MainActivity mainActivity) {
        activity = mainActivity;
        load(mainActivity);
    }

    // While set, notifyChanged() skips the UI refresh
    static public boolean suppressRefresh = false;
    /**
     * The FavoritesManager that notifyChanged refreshes; while it is null, notifications do
     * nothing.
     */
    static public FavoritesManager component = null;

    /**
     * Returns the first namespace whose key equals the argument, or null for a null argument or no
     * match; null entries in the list are skipped.
     */
    public static Namespace findNamespace(final String namespace) {
        try {
            if (namespace != null) {
                for (Namespace ns : namespaces) {
                    if (ns != null && ns.namespace != null && ns.namespace.equals(namespace)) {
                        return ns;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Linear search for the first item with this uri, returning -1 when absent; a null item or
     * null uri reached before the match throws, and the catch also yields -1.
     */
    public static int indexOfUri(final String uri) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).uri.equals(uri))
                    return i;
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * saveItem and addOrUpdateItem use this count as the next free position, so 3 items in "work"
     * gives position 3; an item with a null namespace throws, which stops the count and returns
     * the total so far.
     */
    public static int countItemsInNamespace(final String namespace) {
        int num = 0;
        try {
            for (Item i : items) {
                if (i.namespace.equals(namespace))
                    num += 1;
            }
        } catch (Exception ignored) {
        }
        return num;
    }

    public static void load(final MainActivity mainActivity) {
        try {
            // If a preference key is missing, its list stays empty after this clear.
            items.clear();
            namespaces.clear();
            boolean needSave = false;

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext());

            final String jsNamespaces = sharedPreferences.getString("favorites_namespaces", null);
            if (jsNamespaces != null) {
                try {
                    Gson gson = new Gson();
                    Type type = new NamespaceListToken().getType();
                    // Gson yields null for a JSON null and throws on malformed text, and both
                    // cases end as an empty list.
                    namespaces = gson.fromJson(jsNamespaces, type);
                } catch (Exception ex) {
                    namespaces = new ArrayList<>();
                }
                if (namespaces == null) {
                    namespaces = new ArrayList<>();
                }
            }

            // Namespaces are cleaned before items are read, so findNamespace in the renumbering
            // loop sees one entry per key.
            needSave |= removeDuplicateNamespaces();

            final String jsontext = sharedPreferences.getString("favorites", null);
            if (jsontext != null) {
                try {
                    Gson gson = new Gson();
                    Type type = new ItemListToken().getType();
                    items = gson.fromJson(jsontext, type);
                } catch (Exception ex) {
                    items = new ArrayList<>();
                }
                if (items == null) {
                    items = new ArrayList<>();
                }
            }
            // Removes null items and items with a null or empty uri in place; i advances only when
            // nothing was removed, so the element that shifted into slot i is checked too.
            int i = 0;
            while (i < items.size()) {
                if ((items.get(i) == null) || (items.get(i).uri == null) || items.get(i).uri.isEmpty()) {
                    items.remove(i);
                    needSave = true;
                } else
                    i++;
            }

            // The namespace order is fixed here, and nsPositions then starts every known
            // namespace's counter at 0.
            namespaces.sort(new SortComparator(4));
            HashMap<String, Integer> nsPositions = new HashMap<>();
            for (Namespace item : namespaces) {
                nsPositions.put(item.namespace, 0);
            }

            // Duplicate uris are removed after the empty ones, so the first remaining copy of each
            // uri survives.
            needSave |= removeDuplicateItems();

            boolean needOneMoreSave = needSave;

            // Renumber item positions within each namespace
            for (Item item : items) {
                // An item whose namespace is not found gets a new untitled namespace appended at
                // position namespaces.size(); that item becomes position 0 and the counter is set
                // to 1, so later items of the same namespace continue from 1.
                if (findNamespace(item.namespace) == null) {
                    Namespace newNamesp = new Namespace();
                    newNamesp.namespace = item.namespace;
                    newNamesp.title = "";
                    newNamesp.source = item.source;
                    newNamesp.position = namespaces.size();
                    namespaces.add(newNamesp);
                    nsPositions.put(item.namespace, 1);
                    item.position = 0;
                    needOneMoreSave = true;
                } else {
                    // Positions follow the items' current list order, not their stored values: two
                    // items of namespace "a" stored with positions 4 and 9 become 0 and 1.
                    if (item.position != nsPositions.get(item.namespace)) {
                        item.position = nsPositions.get(item.namespace);
                        needOneMoreSave = true;
                    }
                    nsPositions.put(item.namespace, nsPositions.get(item.namespace) + 1);
                }
            }

            // The UI is refreshed only when cleanup or renumbering changed something.
            if (needOneMoreSave) {
                notifyChanged(mainActivity);
            }
            // Renumbering used the stored list order, and this sort then sets the in-memory order.
            items.sort(new SortComparator(5));
        } catch (Exception ex) {

        }
    }

    /**
     * Keeps the first item for each uri and removes later ones in place, returning true if
     * anything was removed. A null item throws inside the loop and is removed by the inner catch.
     * Seen uris are held in an ArrayList, so the pass is quadratic in the item count.
     */
    public static boolean removeDuplicateItems() {
        boolean needSave = false;
        try {
            ArrayList<String> itemUris = new ArrayList<>();
            int i = 0;
            while (i < items.size()) {
                try {
                    String u = items.get(i).uri;
                    if (!itemUris.contains(u)) {
                        itemUris.add(u);
                        i++;
                    } else {
                        items.remove(i);
                        needSave = true;
                    }
                } catch (Exception ignored) {
                    items.remove(i);
                    needSave = true;
                }
            }
        } catch (Exception ex) {
        }
        return needSave;
    }

    /**
     * The same first-wins pass over namespaces, keyed by the namespace string; null entries and
     * entries with a null key are removed as well, and the result is true if the list changed.
     */
    public static boolean removeDuplicateNamespaces() {
        boolean needSave = false;
        try {
            ArrayList<String> namespaceStrings = new ArrayList<>();
            int i = 0;
            while (i < namespaces.size()) {
                try {
                    Namespace n = namespaces.get(i);
                    String u = n.namespace;
                    if (u != null) {
                        if (!namespaceStrings.contains(u)) {
                            namespaceStrings.add(n.namespace);
                            i++;
                        } else {
                            namespaces.remove(i);
                            needSave = true;
                        }
                    } else {
                        namespaces.remove(i);
                        needSave = true;
                    }
                } catch (Exception ignored) {
                    namespaces.remove(i);
                    needSave = true;
                }
            }
        } catch (Exception ex) {
        }
        return needSave;
    }

    /**
     * Removes only the first item that has this uri and source 1, so matching items with another
     * source are skipped. Unlike removeItem it does not call notifyChanged, so the caller must
     * refresh.
     */
    public static void removeItemByUri(final String uri) {
        try {
            Item toRemove = null;
            for (Item item : items) {
                if (item.uri.equals(uri)) {
                    if (item.source == 1) {
                        toRemove = item;
                        break;
                    }
                }
            }
            if (toRemove != null) {
                items.remove(toRemove);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posting through runOnUiThread lets this be called from any thread; suppressRefresh is read
     * when the call is made, but component is read only when the posted task runs.
     */
    public static void notifyChanged(final MainActivity mainActivity) {
        try {
            if (!suppressRefresh)
                mainActivity.runOnUiThread(() -> {
                    if (component != null)
                        component.refresh();
                });
        } catch (Exception ex) {
        }
    }

    /**
     * Finds the item by oldUri and overwrites every field, including its uri; if none matches, a
     * new item with these values is created. A negative position means the end of the namespace: 2
     * items already in "news" gives position 2, and an edited item already in that namespace
     * counts toward that total. A missing namespace is created untitled at position
     * namespaces.size().
     */
    public final void saveItem(final String oldUri, final String title, final String uri, final int source, String namespace, int tag, int position) {
        try {
            if (position < 0) {
                position = countItemsInNamespace(namespace);
            }

            for (Item i : items) {
                if (i.uri.equals(oldUri)) {
                    i.title = title;
                    i.uri = uri;
                    i.source = source;
                    i.namespace = namespace;
                    i.tag = tag;
                    i.position = position;
                    if (findNamespace(namespace) == null) {
                        Namespace newNamesp = new Namespace();
                        newNamesp.namespace = i.namespace;
                        newNamesp.source = i.source;
                        newNamesp.title = "";
                        newNamesp.position = namespaces.size();
                        namespaces.add(newNamesp);
                    }
                    final MainActivity mainActivity = activity;
                    notifyChanged(mainActivity);
                    return;
                }
            }

            Item item = new Item();
            item.title = title;
            item.uri = uri;
            item.position = position;
            item.source = source;
            item.namespace = namespace;
            item.tag = tag;
            // New items go to index 0; their order inside the namespace is carried by position,
            // not by list index.
            items.add(0, item);

            if (findNamespace(item.namespace) == null) {
                Namespace newNamesp = new Namespace();
                newNamesp.namespace = item.namespace;
                newNamesp.source = item.source;
                newNamesp.title = "";
                newNamesp.position = namespaces.size();
                namespaces.add(newNamesp);
            }
            final MainActivity mainActivity = activity;
            notifyChanged(mainActivity);
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the item at uri1 to the index uri2 had before the removal. A missing uri2 gives -1,
     * and the call returns false without moving anything.
     */
    public final boolean moveItem(final String uri1, final String uri2) {
        try {
            int index1 = indexOfUri(uri1);
            int index2 = indexOfUri(uri2);
            if (index1 < 0 || index2 < 0 || index2 >= items.size())
                return false;

            Item mover = items.get(index1);
            items.remove(index1);
            // After index1 is removed, an index2 at or past the end means the mover came from
            // above the target. With [A, B, C], moving A onto C leaves [B, C], and index 2 equals
            // the size, so A is appended to give [B, C, A]. Moving C onto A gives [C, A, B].
            if (index2 >= items.size())
                items.add(mover);
            else
                items.add(index2, mover);
            notifyChanged(activity);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Removes the first item with this uri, whatever its source, and refreshes; a null item or
     * null uri before the match throws and leaves the list unchanged.
     */
    public final void removeItem(String uri) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).uri.equals(uri)) {
                    items.remove(i);
                    notifyChanged(activity);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the namespace entry and, when removePages is true, every item in it plus any null
     * item or item with a null namespace. Items left behind keep their namespace string, and the
     * renumbering pass in load recreates an untitled namespace for any item whose namespace is
     * missing.
     */
    public final void removeNamespace(final String ns, boolean removePages) {
        try {
            Namespace namespace = findNamespace(ns);
            if (namespace == null)
                return;
            try {
                // suppressRefresh is held for the whole removal, and the finally clears it before
                // the single notifyChanged, so the UI refreshes once even if removal throws.
                suppressRefresh = true;
                if (removePages) {
                    try {
                        int i = 0;
                        while (i < items.size()) {
                            Item item = items.get(i);
                            if (item != null && item.namespace != null) {
                                if (item.namespace.equals(ns)) {
                                    // i is not advanced after a removal because the next item has
                                    // shifted into slot i.
                                    items.remove(i);
                                } else {
                                    i++;
                                }
                            } else {
                                items.remove(i);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                namespaces.remove(namespace);
            } finally {
                suppressRefresh = false;
                notifyChanged(activity);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Like saveItem but matched by uri, which therefore never changes: an existing item gets the
     * new title, source, namespace, tag and position, and otherwise a new item goes to the front
     * of the list. A negative position resolves to the namespace's current item count.
     */
    public final void addOrUpdateItem(final int toSource, int toTag, int position, final String title, final String uri, final String namespace) {
        try {
            if (position < 0) {
                position = countItemsInNamespace(namespace);
            }

            for (Item i : items) {
                if (i.uri.equals(uri)) {
                    i.title = title;
                    i.source = toSource;
                    i.namespace = namespace;
                    i.tag = toTag;
                    i.position = position;
                    if (findNamespace(namespace) == null) {
                        Namespace newNamesp = new Namespace();
                        newNamesp.namespace = i.namespace;
                        newNamesp.source = i.source;
                        newNamesp.title = "";
                        newNamesp.position = namespaces.size();
                        namespaces.add(newNamesp);
                    }
                    final MainActivity mainActivity = activity;
                    notifyChanged(mainActivity);
                    return;
                }
            }

            Item item = new Item();
            item.title = title;
            item.uri = uri;
            item.position = position;
            item.source = toSource;
            item.namespace = namespace;
            item.tag = toTag;
            items.add(0, item);

            if (findNamespace(item.namespace) == null) {
                Namespace newNamesp = new Namespace();
                newNamesp.namespace = item.namespace;
                newNamesp.source = item.source;
                newNamesp.title = "";
                newNamesp.position = namespaces.size();
                namespaces.add(newNamesp);
            }
            final MainActivity mainActivity = activity;
            notifyChanged(mainActivity);
        } catch (Exception e) {
        }
    }

    /**
     * Inserts or updates the namespace keyed by namespace and stores position as given; other
     * namespaces' positions are not shifted, so two entries can share a position.
     */
    public final void saveNamespace(final int position, final int toSource, int toTag, final String title, final String description, final String namespace) {
        try {
            Namespace ns = findNamespace(namespace);
            if (ns == null) {
                ns = new Namespace();
                ns.title = title;
                ns.description = description;
                ns.namespace = namespace;
                ns.tag = toTag;
                ns.source = toSource;
                ns.position = position;
                namespaces.add(ns);
            } else {
                ns.title = title;
                ns.namespace = namespace;
                ns.description = description;
                ns.tag = toTag;
                ns.source = toSource;
                ns.position = position;
            }
            final MainActivity mainActivity = activity;
            notifyChanged(mainActivity);
        } catch (Exception ignored) {
        }
    }
}
