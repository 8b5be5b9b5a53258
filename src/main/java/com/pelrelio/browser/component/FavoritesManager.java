/*
 * Keeps favorite links grouped into namespaces and shows them in a grid. FavoritesManager ties the
 * shared Favorites store to an activity. Its nested FavoritesAdapter copies the static
 * Favorites.namespaces and Favorites.items lists, builds section headers and grid items from them,
 * and serves only the personal namespace's items to the grid it adapts. The adapter is refreshed
 * two ways: refresh() recopies and rebuilds it, and a preference listener reacts to changes of the
 * "favorites" or "favorites_namespaces" keys. currentUri decides which tile gets the selected
 * border, and dropping one tile on another asks the shared Favorites instance to move the dragged
 * item.
 */
package com.pelrelio.browser.component;

import app.dispatch.TaskRunnable;
import app.cache.ImageCache;
import app.cache.ClickGuard;
import version.info.ActionCallback;
import sorting.SortComparator;
import app.heartbeat.DelayedAction;
import app.browser.callbacks.ActionLongClickListener;
import app.util.UrlUtils;
import androidx.appcompat.content.res.AppCompatResources;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrelio.browser.AllowedHosts;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.MainActivityRef;
import com.pelrelio.browser.R;
import com.pelrelio.geckobrowser.ext.Autocomplete;
import com.pelrelio.geckobrowser.ext.Favorites;

import java.util.ArrayList;

final public class FavoritesManager extends Favorites {
    /**
     * True only for the two built-in names; null, an empty string or any user namespace gives
     * false, e.g. "ns_school_favorites" is true and "Work" is false.
     */
    public static boolean isSpecialNamespace(String namespace) {
        return namespace != null && (namespace.equals("ns_my_favorites") || namespace.equals("ns_school_favorites"));
    }

    /**
     * Only the school namespace holds items that came from the school (source 1).
     */
    public static boolean isSchoolNamespace(String namespace) {
        return namespace != null && namespace.equals("ns_school_favorites");
    }

    public static int defaultAdapter = 0;

    /**
     * The activity goes to the Favorites superclass, and refresh() later reaches the adapter
     * through that same activity reference.
     */
    public FavoritesManager(MainActivity activity) {
        super(activity);
    }

    /**
     * Called on the UI thread after the shared favorites changed: the activity's adapter copies
     * the static lists again and rebuilds its sections and grid items.
     */
    public final void refresh() {
        // Any exception here is swallowed, so refresh() never throws to its caller.
        try {
            FavoritesAdapter adapter = activity.favoritesAdapter;
            // With no adapter on the activity, nothing is recopied, but the DelayedTask below
            // still runs.
            if (adapter != null) {
                // Each list is cleared before addAll so the adapter's copies mirror the static
                // lists without duplicates; rebuild() must run after the copy because it sorts and
                // walks the copied namespaces, and notifyDataSetChanged must follow rebuild() so
                // the grid reads the new visibleItems.
                adapter.namespaces.clear();
                adapter.namespaces.addAll(Favorites.namespaces);
                adapter.allItems.clear();
                adapter.allItems.addAll(Favorites.items);
                adapter.rebuild();
                adapter.notifyDataSetChanged();
                // the organizer's rows share namespaceSections and gridItems with the adapter
                if (activity.tabAdapter != null) activity.tabAdapter.notifyDataSetChanged();
            }
            // The task is run directly on the calling thread through run(), not posted to a queue.
            new app.video.DelayedTask(3).run();
        } catch (Exception ignored) {
        }
    }


    // --------------------------------------------------------------------------------------

    public static final class FavoritesAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Used to create the shared Favorites component lazily on a drop and to hop to the UI
         * thread when an icon load fails.
         */
        public final MainActivity activity;
        /**
         * May stay null; tile clicks are only dispatched, and failed icon loads only report back,
         * when it is set.
         */
        public MainActivityRef callback = null;

        /**
         * The activity's base context, used for inflating rows, loading icons and looking up
         * resources.
         */
        public final Context context;
        /**
         * Holds one grid entry per favorite across every namespace, in Favorites.items order,
         * rebuilt from scratch by rebuild().
         */
        public final DragListGridView.ItemList gridItems;
        /**
         * One header per distinct namespace; hasSection() keeps names from repeating.
         */
        public final ArrayList<DragListView.DragItem> namespaceSections;
        /**
         * Load timeout in milliseconds handed to every icon load.
         */
        public final int timeoutMs;
        /**
         * Fixed user-agent string handed to every icon load along with the timeout.
         */
        public final String userAgent;
        /**
         * Copy of every favorite in every namespace; hasCurrentItem() searches this list.
         */
        public final ArrayList<Favorites.Item> allItems = new ArrayList<>();
        /**
         * Only the items whose namespace is exactly "ns_my_favorites"; getCount, getItem and
         * getView all index into this list.
         */
        public ArrayList<Favorites.Item> visibleItems = new ArrayList<>();
        /**
         * Adapter-owned copy of the namespaces; rebuild() sorts it in place, so the static list's
         * order is left alone.
         */
        public final ArrayList<Favorites.Namespace> namespaces = new ArrayList<>();
        /**
         * Tile size in pixels, used both as the row width in getView and as the icon's minimum
         * height.
         */
        public int itemHeight;
        /**
         * Empty means no tile is selected; tiles compare against it with sameUri, so a trailing
         * slash makes no difference.
         */
        public String currentUri = "";

        /**
         * Built with the no-argument constructor, so it is bound to the Looper of the thread that
         * creates the adapter.
         */
        public final Handler handler;

        /**
         * The order matters: load(activity) runs before the static lists are copied, and the
         * section and grid lists are created before rebuild() because rebuild() clears and fills
         * them.
         */
        public FavoritesAdapter(MainActivity activity, float dpi, MainActivityRef callback) {
            this.context = activity.getBaseContext();
            this.userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.1 Safari/605.1.15";
            this.timeoutMs = 5000;

            this.activity = activity;
            this.callback = callback;

            this.handler = new Handler();

            load(activity);

            namespaces.addAll(Favorites.namespaces);
            allItems.addAll(Favorites.items);

            this.namespaceSections = new ArrayList<>();
            this.gridItems = new DragListGridView.ItemList();
            this.visibleItems = new ArrayList<>();

            rebuild();
            // dpi goes through dpToPixels the same way the fixed dp sizes in
            // HorizontalImagesAdapter do, so itemHeight is that amount in pixels.
            this.itemHeight = (int) UrlUtils.dpToPixels(dpi, this.context);

            // The listener is registered on the application context's default preferences; changes
            // to the favorites keys arrive in onSharedPreferenceChanged.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
            sharedPref.registerOnSharedPreferenceChangeListener(this);
        }


        /**
         * A null name is written back into the passed Namespace as "ns_my_favorites", while an
         * empty name maps to that section only locally and the object keeps "". The two built-in
         * namespaces get a fixed icon and a title and description from string resources, replacing
         * the namespace's own; any other namespace keeps its title and description and gets the
         * transparent icon. Any exception, such as a null argument, leaves the section list
         * unchanged.
         */
        public final void addNamespaceSection(Favorites.Namespace namespace) {
            final Context context = this.context;

            try {
                namespace.namespace = (namespace.namespace != null) ? namespace.namespace : "ns_my_favorites";

                String theNamespace;

                if (!namespace.namespace.equals("")) {
                    theNamespace = namespace.namespace;
                } else {
                    theNamespace = "ns_my_favorites";
                }

                if (!this.hasSection(theNamespace)) {
                    Drawable icon = AppCompatResources.getDrawable(context, R.drawable.transparent);
                    String title = namespace.title;
                    String description = namespace.description;

                    if (theNamespace.equals("ns_my_favorites")) {
                        icon = AppCompatResources.getDrawable(context, R.drawable.pelrelio);
                        title = getStringResource(context, "ns_my_favorites");
                        description = getStringResource(context, "ns_my_favorites_description");
                    } else if (theNamespace.equals("ns_school_favorites")) {
                        icon = AppCompatResources.getDrawable(context, R.drawable.paperbook);
                        title = getStringResource(context, "ns_school_favorites");
                        description = getStringResource(context, "ns_school_description");
                    }

                    // Every section except the school one is built with placeholder set to true.
                    boolean placeholder = !theNamespace.equals("ns_school_favorites");
                    DragListView.DragItem section = new DragListView.DragItem(icon, title, description, theNamespace, placeholder);

                    this.namespaceSections.add(section);
                }
            } catch (Exception e) {
                return;
            }
        }

        /**
         * Builds a section from a bare name with no Namespace object. The title is the name itself
         * and the description is empty, unless the name is built-in. Unlike addNamespaceSection,
         * the school section keeps the transparent icon here. A null name passes hasSection but
         * then throws on equals, and the catch adds nothing.
         */
        public final void addSection(String namespace) {
            final Context context = this.context;

            try {
                if (!this.hasSection(namespace)) {
                    Drawable icon = AppCompatResources.getDrawable(context, R.drawable.transparent);
                    String title = namespace;
                    String description = "";

                    if (namespace.equals("ns_my_favorites")) {
                        icon = AppCompatResources.getDrawable(context, R.drawable.pelrelio);
                        title = getStringResource(context, "ns_my_favorites");
                        description = getStringResource(context, "ns_my_favorites_description");
                    } else if (namespace.equals("ns_school_favorites")) {
                        title = getStringResource(context, "ns_school_favorites");
                        description = getStringResource(context, "ns_school_description");
                    }

                    boolean placeholder = !namespace.equals("ns_school_favorites");
                    DragListView.DragItem section = new DragListView.DragItem(icon, title, description, namespace, placeholder);

                    this.namespaceSections.add(section);
                }
            } catch (Exception e) {
                return;
            }
        }

        /**
         * True only when currentUri is non-null and non-empty and AllowedHosts.isAllowed returns
         * false for it; an exception from the check counts as false.
         */
        public final boolean hasValidSelection() {
            boolean result = false;

            try {
                result = this.currentUri != null && !this.currentUri.equals("") && !AllowedHosts.isAllowed(this.currentUri);
            } catch (Exception e) {
                return false;
            }

            return result;
        }

        /**
         * Linear scan with exact, case-sensitive string equality against each section's namespace.
         */
        public final boolean hasSection(String namespace) {
            try {
                for (DragListView.DragItem item : this.namespaceSections) {
                    if (item.namespace.equals(namespace)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }

            return false;
        }

        // --------------------------------------------------------------------------------------

        @Override
        public final int getCount() {
            // Only personal favorites are counted, even though gridItems holds entries for every
            // namespace.
            return this.visibleItems.size();
        }

        @Override
        public final Object getItem(int index) {
            return this.visibleItems.get(index);
        }

        @Override
        public final long getItemId(int index) {
            // The id is just the position, so it follows the slot and not the favorite when items
            // move.
            return index;
        }

        /**
         * Holds the row's views; it is stored as the row's tag in getView.
         */
        public static final class FavoritesViewHolder {
            public ImageView icon;
            public TextView title;
            public FrameLayout container;
        }

        @SuppressLint("ClickableViewAccessibility")
        @NonNull
        @Override
        @SuppressWarnings("all")
        public final View getView(int index, View convertView, @NonNull ViewGroup parent) {
            final Context context = this.context;

            Favorites.Item item = this.visibleItems.get(index);
            // A fresh row is inflated on every call and convertView is ignored, so no listeners,
            // tags or icons carry over from an earlier row.
            FavoritesViewHolder holder = new FavoritesViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.component_favorites_list_item, parent, false);
            holder.container = view.findViewById(R.id.favorites_item_icon_container);
            holder.icon = view.findViewById(R.id.favorites_item_icon);
            holder.title = view.findViewById(R.id.favorites_item_title);
            view.setTag(holder);

            if (holder.icon.isAttachedToWindow()) {
                holder.icon.cancelDragAndDrop();
            }

            holder.icon.cancelLongPress();
            holder.icon.cancelPendingInputEvents();
            holder.icon.setFocusable(true);

            // parse uri

            String uri = item.uri;
            String domain = "";

            try {
                // domain stays "" if parsing throws, and getHost returns null for a URI without a
                // host part.
                domain = Uri.parse(uri).getHost();
            } catch (Exception e) {
                // ignore
            }

            if (item.title.equals("")) {
                holder.title.setText(domain);
            } else {
                holder.title.setText(item.title);
            }

            // A successful load with no bitmap shows the image_x drawable; a failed load is handed
            // to a BitmapDisplayRunnable on the UI thread with this callback and the bitmap it
            // got.
            ImageCache.BitmapCallback callback = new ImageCache.BitmapCallback() {
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        holder.icon.setImageBitmap(bitmap);
                    } else {
                        holder.icon.setImageResource(R.drawable.image_x);
                    }

                    holder.icon.invalidate();
                }

                public void onBitmapFailed(Bitmap e) {
                    activity.runOnUiThread(new BitmapDisplayRunnable(this, e));
                }
            };

            // A new icon load starts each time this row is built, with the adapter's user agent
            // and timeout.
            ImageCache.loadIconAsync(context, uri, this.userAgent, this.timeoutMs, callback);

            // option selected

            if (sameUri(item.uri, this.currentUri)) {
                holder.container.setBackgroundResource(R.drawable.shape_border_tile_item_grid_item_selected);
            } else {
                holder.container.setBackgroundResource(R.drawable.shape_border_tile_item_grid_item);
            }

            holder.icon.setTooltipText(item.uri);

            // Every tile is itemHeight wide and only as tall as its content.
            view.setLayoutParams(new AbsListView.LayoutParams(this.itemHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
            // onDrag below gets its drop target back from this tag, and a drop only proceeds when
            // the tag is an Item.
            holder.icon.setTag(item);
            holder.icon.setMinimumHeight(this.itemHeight);

            // Menu option on click

            holder.icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Clicks are ignored while callback is null; otherwise the action passes
                        // through ClickGuard together with this adapter and the clicked view.
                        if (FavoritesAdapter.this.callback != null) {
                            ClickGuard.guard(view, new ActionCallback(6, FavoritesAdapter.this, view));
                        }
                    } catch (Exception ignored) {
                    }
                }
            });


            // Long Click / Drag Start

            holder.icon.setOnLongClickListener(new ActionLongClickListener(this, 2));

            // Early exits: a view with no Item tag, or an exception while reading the drag state
            // such as a local state that is not an Item, returns false. A missing target or
            // dragged item, or a drag onto a tile with the exact same uri string, returns true
            // without touching any background.
            holder.icon.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent event) {
                    View targetView;
                    View parentView;
                    Item targetItem;
                    Item draggedItem;
                    int action;

                    if (view == null) {
                        return false;
                    }

                    try {
                        Object targetInstance = view.getTag();
                        if (targetInstance == null) {
                            return false;
                        }

                        if (!(targetInstance instanceof Item)) {
                            return false;
                        }

                        targetView = view;
                        targetItem = (Item) targetView.getTag();
                        draggedItem = (Item) event.getLocalState();

                        if (targetItem == null || draggedItem == null) {
                            return true;
                        }

                        if (draggedItem.uri.equals(targetItem.uri)) {
                            return true;
                        }

                        parentView = (View) targetView.getParent();
                        action = event.getAction();
                    } catch (Exception ignored) {
                        return false;
                    }

                    // Returning true for ACTION_DRAG_STARTED tells Android this view wants the
                    // rest of the drag's events, so the enter, exit and drop cases below depend on
                    // it.
                    switch (action) {
                        case DragEvent.ACTION_DRAG_STARTED:
                        case DragEvent.ACTION_DRAG_LOCATION:
                            return true;
                        case DragEvent.ACTION_DROP:
                            try {
                                if (sameUri(targetItem.uri, currentUri)) {
                                    parentView.setBackgroundResource(R.drawable.shape_border_tile_item_grid_item_selected);
                                } else {
                                    parentView.setBackgroundResource(R.drawable.shape_border_tile_item_grid_item);
                                }
                                targetView.invalidate();

                                ClipData.Item droppedItem = event.getClipData().getItemAt(0);
                                String dragData = (String) droppedItem.getText();
                                String targetUri = targetItem.uri;

                                boolean changed;

                                try {
                                    if (Favorites.component == null) {
                                        Favorites.component = new FavoritesManager(activity);
                                    }

                                    Favorites favorites = Favorites.component;

                                    if (!targetUri.equals("")) {
                                        changed = favorites.moveItem(dragData, targetUri);
                                    } else {
                                        changed = false;
                                    }
                                } catch (Exception ignored) {
                                    changed = false;
                                }

                                if (changed) {
                                    notifyDataSetChanged();
                                }

                                return true;
                            } catch (Exception ignored) {
                            }

                            return false;
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        // While a drag hovers over this tile, its parent shows the selecting
                        // border.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            try {
                                parentView.setBackgroundResource(R.drawable.shape_border_tile_item_grid_item_selecting);
                                targetView.invalidate();
                                return true;
                            } catch (Exception ignored) {
                            }

                            return false;
                        // Leaving the tile puts back the selected or plain border, decided against
                        // currentUri just as in getView.
                        case DragEvent.ACTION_DRAG_EXITED:
                            try {
                                if (sameUri(targetItem.uri, currentUri)) {
                                    parentView.setBackgroundResource(R.drawable.shape_border_tile_item_grid_item_selected);
                                } else {
                                    parentView.setBackgroundResource(R.drawable.shape_border_tile_item_grid_item);
                                }
                                targetView.invalidate();
                                return true;
                            } catch (Exception ignored) {
                            }

                            return false;
                        // Every action not named above is refused with false.
                        default:
                            return false;
                    }
                }
            });

            return view;
        }

        /**
         * allItems covers every namespace, so a current uri saved under the school namespace
         * returns true even though the grid does not show that item.
         */
        public final boolean hasCurrentItem() {
            try {
                for (Item item : this.allItems) {
                    if (sameUri(item.uri, this.currentUri)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }

            return false;
        }

        public final void setCurrentUri(String uri) {
            try {
                if (!this.currentUri.equals(uri)) {
                    this.currentUri = uri;
                    this.notifyDataSetInvalidated();
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Clears the sections, grid entries and visible items and builds them again, and starts an
         * icon load for each favorite. Any exception stops the rebuild where it is, leaving the
         * lists partly filled.
         */
        public final void rebuild() {
            final Context context = this.context;
            ArrayList<Favorites.Namespace> namespaces = this.namespaces;
            ArrayList<Favorites.Item> visibleItems = this.visibleItems;

            DragListGridView.ItemList gridItems = this.gridItems;

            try {
                this.namespaceSections.clear();
                gridItems.clear();
                visibleItems.clear();

                // The sort happens before the sections are added, so header order follows the
                // sorted namespaces.
                namespaces.sort(new SortComparator(3));

                for (Favorites.Namespace namespace : namespaces) {
                    this.addNamespaceSection(namespace);
                }

                // If the namespace list lacks them, the school section and then the personal
                // section are appended after the sorted ones, so both headers always exist after a
                // successful rebuild.
                if (!this.hasSection("ns_school_favorites")) {
                    this.addSection("ns_school_favorites");
                }

                if (!this.hasSection("ns_my_favorites")) {
                    this.addSection("ns_my_favorites");
                }

                // Entries come from the static Favorites.items list. An item whose namespace has
                // no header yet gets one from addSection with its bare name.
                for (Item item : Favorites.items) {
                    String theNamespace;

                    // A null namespace is written back into the shared item as "ns_my_favorites".
                    // An empty one is only mapped for the section lookup, so such an item gets no
                    // entry in visibleItems, since that test uses the stored value.
                    item.namespace = (item.namespace != null) ? item.namespace : "ns_my_favorites";

                    if (!item.namespace.equals("")) {
                        theNamespace = item.namespace;
                    } else {
                        theNamespace = "ns_my_favorites";
                    }

                    if (!this.hasSection(theNamespace)) {
                        this.addSection(theNamespace);
                    }

                    if (item.namespace.equals("ns_my_favorites")) {
                        visibleItems.add(item);
                    }

                    // Items with source 1 become placeholder grid entries.
                    final boolean placeholder = item.source == 1;
                    final DragListGridView.Item gridItem = new DragListGridView.Item(0);

                    gridItem.id = "";
                    gridItem.namespace = item.namespace;
                    gridItem.label = item.title;
                    gridItem.tooltip = item.uri;
                    gridItem.icon = null;
                    gridItem.placeholder = placeholder;

                    // Each callback captures its own gridItem. A successful load only swaps the
                    // icon and does not notify. A failed load swaps the icon, notifies the adapter
                    // and, when callback is set, runs a TaskRunnable with the item's namespace on
                    // the owner activity's UI thread.
                    ImageCache.BitmapCallback callback = new ImageCache.BitmapCallback() {
                        public void onBitmapLoaded(Bitmap bitmap) {
                            try {
                                gridItem.icon = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
                            } catch (Exception ignored) {
                            }
                        }

                        public void onBitmapFailed(Bitmap bitmap) {
                            try {
                                gridItem.icon = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
                                FavoritesAdapter.this.notifyDataSetChanged();

                                MainActivityRef owner = FavoritesAdapter.this.callback;

                                if (owner != null) {
                                    owner.activity.runOnUiThread(new TaskRunnable(4, owner, item.namespace));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    };

                    // Loads run asynchronously, so every grid entry starts with a null icon that
                    // is filled in whenever its callback fires.
                    ImageCache.loadIconAsync(context, item.uri, this.userAgent, this.timeoutMs, callback);

                    gridItems.add(gridItem);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * Calls that are not about the two favorites keys are ignored, and a null key throws on
         * equals and is caught.
         */
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
            try {
                if (key.equals("favorites") || key.equals("favorites_namespaces")) {
                    // Dropping every pending message on this handler collapses a burst of changes,
                    // for example both keys written back to back, into one pending DelayedAction.
                    this.handler.removeCallbacksAndMessages(null);
                    this.handler.post(new DelayedAction(this, 11));
                }
            } catch (Exception ignored) {
                // ignore
            }
        }

        public static boolean sameUri(String uri1, String uri2) {
            if (uri1 == null || uri2 == null) {
                return false;
            }

            try {
                if (uri1.endsWith("/")) {
                    uri1 = uri1.substring(0, uri1.length() - 1);
                }

                if (uri2.endsWith("/")) {
                    uri2 = uri2.substring(0, uri2.length() - 1);
                }

                return uri1.equals(uri2);
            } catch (Exception ignored) {
                // ignore
            }

            return false;
        }

        /**
         * Builds one autocomplete entry per favorite in every namespace, with the uri as text and
         * the favorite's title as title. If an exception occurs, the entries built so far are
         * returned.
         */
        public static ArrayList<Autocomplete.Item> toAutocompleteItems() {
            ArrayList<Autocomplete.Item> items = new ArrayList<>();

            try {
                for (Favorites.Item favorite : Favorites.items) {
                    Autocomplete.Item item = new Autocomplete.Item();
                    item.text = favorite.uri;
                    item.title = favorite.title;

                    items.add(item);
                }
            } catch (Exception ignored) {
            }

            return items;
        }

        /**
         * Finds a string resource by name in the app package. getIdentifier returns 0 when the
         * name is unknown, and then null is returned, so section titles built from it may be null.
         */
        public static String getStringResource(Context context, String resource) {
            try {
                context = context.getApplicationContext();
                final Resources resources = context.getResources();
                final String theString = context.getPackageName();
                final int theID = resources.getIdentifier(resource, "string", theString);

                if (theID != 0) {
                    return resources.getString(theID);
                }
            } catch (Exception ignored) {
            }

            return null;
        }
    }
}
