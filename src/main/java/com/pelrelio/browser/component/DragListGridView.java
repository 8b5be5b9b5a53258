/*
 * A grid of draggable tiles built from a list of items, showing only the items whose namespace
 * equals this view's namespace, plus one trailing add-or-disabled tile. GridAdapter keeps the full
 * list in allItems and the filtered subset in visibleItems, and setItems gives each shown item an
 * id made of the namespace plus its index in the full list. A long press on a tile starts a system
 * drag that carries the Item as local state. Dropping onto another tile moves the dragged item to
 * that tile's position in allItems. Dropping onto the grid outside any tile moves it to the end
 * and into this grid's namespace, and both paths call Listener.onReorder. The drag and layout
 * listeners are registered only while the view is attached to a window.
 */
package com.pelrelio.browser.component;

import app.cache.ClickGuard;
import app.cache.ImageCache;
import app.cache.ThemeColors;
import app.dialog.CallbackAdapter;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.appcompat.content.res.AppCompatResources;

import com.pelrelio.browser.R;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@SuppressWarnings("serial")
public class DragListGridView extends GridView
{
    /**
     * Background given to each tile's content layout, and put back on a tile's parent when a drag
     * leaves it or drops on it.
     */
    public Drawable backNoSelected = null;
    /**
     * Background shown on the view a drag hovers over, applied only while canAdd is true.
     */
    public Drawable backOver = null;
    /**
     * Column width and minimum icon height in pixels; zero or less makes the layout listener take
     * the GridView's own column width on the next pass.
     */
    public int cellSize = 0;
    /**
     * Items are shown only when their namespace equals this value; it is also the prefix of the
     * ids given by setItems and the namespace given to items dropped on empty grid space.
     */
    public String namespace = "";
    /**
     * Icon alpha used for every tile while the adapter's dragFadeEnabled flag is set.
     */
    public float dragAlpha = 0.2f;
    /**
     * Gates drops and the trailing tile: when false, drops are refused, the trailing tile shows
     * the disabled icon without listeners, and getView marks every item as a placeholder.
     */
    public boolean canAdd = true;

    public DragListGridView(Context ctx)
    {
        super(ctx);
        init(ctx, null);
    }

    public DragListGridView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        init(ctx, attrs);
    }

    public DragListGridView(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        init(ctx, attrs);
    }

    /**
     * Loads the default drawables first, then lets styled XML attributes replace them; any
     * exception is logged and whatever was already assigned is kept.
     */
    public final void init(Context ctx, AttributeSet attrs)
    {
        try
        {
            this.backNoSelected = AppCompatResources.getDrawable(ctx, R.drawable.list_background_no_selected);
            AppCompatResources.getDrawable(ctx, R.drawable.list_background_selected);
            this.backOver = AppCompatResources.getDrawable(ctx, R.drawable.list_background_over);
            // Views created from code pass null attrs and keep the defaults above.
            if (attrs != null)
            {
                TypedArray mapAttr = ctx.obtainStyledAttributes(attrs, R.styleable.HeadersGridView, 0, 0);
                // Indices 0 to 5 must match the attribute order in R.styleable.HeadersGridView. A
                // wrong index reads a different attribute without any error.
                this.cellSize = mapAttr.getDimensionPixelSize(3, this.cellSize);
                // getString returns null for an unset attribute, and the next line turns that into
                // an empty string so the equals calls in setItems and the drop handlers get a
                // non-null namespace.
                this.namespace = mapAttr.getString(5);
                this.namespace = this.namespace == null ? "" : this.namespace;
                this.dragAlpha = mapAttr.getFloat(4, this.dragAlpha);
                try
                {
                    // hasValue keeps the default drawable when the attribute is absent; a failure
                    // while reading clears the field to null instead.
                    if (mapAttr.hasValue(0))
                        this.backNoSelected = mapAttr.getDrawable(0);
                }
                catch (Exception ex)
                {
                    this.backNoSelected = null;
                }
                try
                {
                    mapAttr.getDrawable(2);
                }
                catch (Exception ex)
                {}
                try
                {
                    if (mapAttr.hasValue(1))
                        this.backOver = mapAttr.getDrawable(1);
                }
                catch (Exception ex)
                {
                    this.backOver = null;
                }
                // Releases the TypedArray back to the framework once all attributes have been
                // read.
                mapAttr.recycle();
            }
        }
        catch (Exception ex)
        {
            Log.e("DragList", ex.toString());
        }
    }

    public boolean getCanAdd()
    {
        return canAdd;
    }

    /**
     * Fits the columns to the current width each time layout changes. Example: width 1080 with
     * cellSize 200 gives 5 columns of 200; width 500 with cellSize 200 gives only 2, so the cell
     * becomes 500/3 = 166 with 3 columns.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public final void onGlobalLayout()
        {
            DragListGridView view = DragListGridView.this;
            try
            {
                int w = view.getWidth();
                // Width is zero before the first layout, when no columns can be computed.
                if(w>0)
                {
                    // The cast assumes a GridAdapter is set; with none, or another adapter type,
                    // the exception is swallowed and nothing changes.
                    DragListGridView instance = ((GridAdapter)view.getAdapter()).owner.get();
                    if(instance!=null)
                    {
                        float density = view.getContext().getResources().getDisplayMetrics().density;

                        int current = instance.cellSize<=0 ? view.getColumnWidth() : instance.cellSize;
                        int cell = current;
                        int numColumns =  (int) (w/cell);
                        // Always show at least three columns
                        if(numColumns<3)
                        {
                            cell = (int) (w/3);
                            numColumns = 3;
                        }
                        // Once the values have settled, nothing is set and no new layout is
                        // requested, so repeated layout passes stop changing the grid.
                        if(cell==current && view.getNumColumns()==numColumns) return;
                        // Storing the computed cell keeps getView's tile width and the next
                        // comparison in step with the column width.
                        instance.cellSize = cell;
                        view.setColumnWidth(cell);
                        view.setNumColumns(numColumns);
                        view.invalidate();
                        view.forceLayout();
                    }
                }
            }
            catch (Exception ex)
            {}
        }
    };

    /**
     * Handles drags over the grid's own area, meaning events not consumed by a tile's listener;
     * the local state is the Item passed to startDragAndDrop by the long-click handler.
     */
    public final OnDragListener dragListener = new OnDragListener()
    {
        @Override
        public final boolean onDrag(View v, DragEvent event)
        {
            if (v == null)
                return false;
            Item dragItem;
            DragListGridView view;
            try
            {
                // A non-Item local state throws ClassCastException and the drag is refused; a null
                // state is accepted but otherwise ignored.
                dragItem = (Item) event.getLocalState();
                if (dragItem == null)
                    return true;
                view = DragListGridView.this;
            }
            catch (Exception ex)
            {
                return false;
            }
            switch (event.getAction())
            {
                // Returning true on DRAG_STARTED keeps this view receiving the later events of the
                // same drag.
                case DragEvent.ACTION_DRAG_STARTED:
                case DragEvent.ACTION_DRAG_LOCATION:
                {
                    return true;
                }
                case DragEvent.ACTION_DRAG_ENTERED:
                {
                    try
                    {
                        // Returning false when adding is off leaves the background unchanged and
                        // refuses the hover.
                        if (view.canAdd)
                        {
                            v.setBackground(view.backOver);
                            v.invalidate();
                        }
                        else
                        {
                            return false;
                        }
                    }
                    catch (Exception ex)
                    {
                        return false;
                    }
                    return true;
                }
                case DragEvent.ACTION_DRAG_EXITED:
                {
                    try
                    {
                        v.setBackground(null);
                        v.invalidate();
                        return true;
                    }
                    catch (Exception ex)
                    {
                        return false;
                    }
                }
                // Moves the dropped item to the end of allItems and into this grid's namespace.
                // Example: allItems [fav0, fav1, tab2] on a grid with namespace tab, dropping fav1
                // gives [fav0, tab2, item from fav1 now in namespace tab]. Ids and visibleItems
                // are rebuilt only by setItems.
                case DragEvent.ACTION_DROP:
                {
                    try
                    {
                        v.setBackground(null);
                        v.invalidate();
                        String curId = dragItem.id;
                        DragListGridView.GridAdapter adapter = (DragListGridView.GridAdapter) view.getAdapter();
                        // Lookup is by id in the full list, using the ids assigned by setItems.
                        int curIndex = adapter.indexOfId(curId);
                        if (curIndex < 0)
                            return true;
                        Item it = adapter.allItems.get(curIndex);
                        // Items flagged as placeholders never move; getView sets the flag on every
                        // item while canAdd is false.
                        if (it.placeholder)
                            return true;
                        if (!view.canAdd)
                            return true;
                        adapter.allItems.remove(curIndex);
                        it.namespace = view.namespace;
                        adapter.allItems.add(it);
                        if (adapter.listener != null)
                        {
                            Listener liste = adapter.listener.get();
                            if (liste != null)
                            {
                                liste.onReorder();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception ex)
                    {
                        return false;
                    }
                    return true;
                }
                // The framework sends DRAG_ENDED to each view that accepted DRAG_STARTED, so the
                // listener may hear it from this grid and also from tiles.
                case DragEvent.ACTION_DRAG_ENDED:
                {
                    try
                    {
                        GridAdapter adapter = (DragListGridView.GridAdapter) view.getAdapter();
                        if (adapter.listener != null)
                        {
                            Listener liste = adapter.listener.get();
                            if (liste != null)
                            {
                                liste.onDragEnded();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
    };

    public void setBackNoSelected(Drawable backNoSelected)
    {
        this.backNoSelected = backNoSelected;
    }

    public void setBackSelected(Drawable backSelected)
    {

    }

    public void setBackOver(Drawable backOver)
    {
        this.backOver = backOver;
    }

    /**
     * Re-running setItems on the current list rebuilds visibleItems and redraws the trailing tile
     * with the new add or disabled icon.
     */
    public void setCanAdd(boolean canAdd)
    {
        this.canAdd = canAdd;
        GridAdapter ad = (DragListGridView.GridAdapter) this.getAdapter();
        if (ad != null && ad.owner != null)
        {
            DragListGridView.ItemList oldItems = ad.allItems;
            ad.setItems(oldItems);
            ad.notifyDataSetChanged();
        }
    }

    public void setCellSize(int size)
    {
        this.cellSize = size;
    }

    public void setDragAlpha(float alpha)
    {
        this.dragAlpha = alpha;
    }

    /**
     * Rebuilding through setItems shows only the items of the new namespace and re-prefixes their
     * ids with it.
     */
    public void setNamespace(String name)
    {
        this.namespace = name;
        GridAdapter ad = (DragListGridView.GridAdapter) this.getAdapter();
        if (ad != null && ad.owner != null)
        {
            DragListGridView.ItemList oldItems = ad.allItems;
            ad.setItems(oldItems);
            ad.notifyDataSetChanged();
        }
    }

    /**
     * Listeners are attached here and removed on detach, so the view tree observer and drag
     * dispatch only reach this grid while it is in a window.
     */
    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        setOnDragListener(dragListener);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        setOnDragListener(null);
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure with an effectively unlimited height so every row is laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0x1fffffff, MeasureSpec.AT_MOST));
    }

    /**
     * Drag shadow drawn at 1.8 times the dragged view's size and held at its centre. Example: a
     * 100x60 view gives a 180x108 shadow touched at (90, 54).
     */
    public static final class ShadowBuilder extends View.DragShadowBuilder
    {
        /**
         * Set by onProvideShadowMetrics, which the framework calls before onDrawShadow; it is null
         * until then.
         */
        public Point shadowSize;

        public ShadowBuilder(View view)
        {
            super(view);
        }

        @Override
        public final void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint)
        {
            int width = (int) (getView().getWidth() * 1.8);
            int height = (int) (getView().getHeight() * 1.8);
            outShadowSize.set(width, height);
            outShadowTouchPoint.set(width / 2, height / 2);
            shadowSize = outShadowSize;
        }

        @Override
        public final void onDrawShadow(Canvas canvas)
        {
            // The scale is shadow size over view size, 180/100 = 1.8 in the example, so the view's
            // normal drawing fills the enlarged shadow.
            float widthScale = (float) shadowSize.x / getView().getWidth();
            float heightScale = (float) shadowSize.y / getView().getHeight();
            canvas.scale(widthScale, heightScale);
            getView().draw(canvas);
        }
    }

    /**
     * One tile's data; id is the key used by every index lookup and drag comparison, and
     * placeholder marks items that cannot be dragged or moved onto the grid.
     */
    public static final class Item
    {
        public String id;
        public String namespace;
        public boolean placeholder;
        public String label;
        public String tooltip;
        public Drawable icon;

        public Item()
        {
            // Non-null empty strings let equals and startsWith run on a fresh Item, such as the
            // trailing tile getView creates.
            id = "";
            namespace = "";
            label = "";
            tooltip = "";
            icon = null;
        }

        /**
         * Leaves every field at its Java default: null strings, a false placeholder flag and no
         * icon.
         */
        public Item(int unused)
        {
        }
    }

    /**
     * Callbacks from the tile and grid drag handlers; the adapter holds the listener through a
     * WeakReference, so it stops being called once nothing else references it.
     */
    public interface Listener
    {
        void onDragStarted();
        void onDragEnded();
        void onItemDropped(Item item, View dropView);
        void onItemRenamed(Item item, String newName);
        void onReorder();
    }

    public static final class ItemList extends ArrayList<Item>
    {
    }

    /**
     * References to the inflated tile's views; getView fills a new holder for each tile it
     * inflates and stores it as the tile's tag.
     */
    public static final class ViewHolder
    {
        public LinearLayout rootLayout;
        public LinearLayout contentLayout;
        public ImageView iconView;
        public TextView labelView;
    }

    /**
     * Feeds tiles to the grid from allItems filtered into visibleItems; owner is weak, so the
     * adapter does not keep the grid alive, and getCount drops to zero once the grid is collected.
     */
    public static final class GridAdapter extends BaseAdapter
    {
        public final WeakReference<DragListGridView> owner;
        public final Context context;
        public final ArrayList<Item> visibleItems = new ArrayList<>();
        public boolean dragFadeEnabled = false;
        public DragListGridView.ItemList allItems = null;
        public WeakReference<Listener> listener = null;

        public GridAdapter(Context ctx, DragListGridView owner)
        {
            this.owner = new WeakReference<>(owner);
            this.context = ctx;
        }

        /**
         * Matches by id, not object identity; returns the first match, or -1 when the list is
         * unset or holds no such id.
         */
        public final int indexOfItem(Item item)
        {
            if (allItems == null)
                return -1;
            for (int i = 0; i < allItems.size(); i++)
            {
                if (allItems.get(i).id.equals(item.id))
                    return i;
            }
            return -1;
        }

        public final int indexOfId(String id)
        {
            if (allItems == null)
                return -1;
            for (int i = 0; i < allItems.size(); i++)
            {
                if (allItems.get(i).id.equals(id))
                    return i;
            }
            return -1;
        }

        /**
         * Stores the full list and rebuilds visibleItems from it. Each matching item's id becomes
         * namespace plus its index in the full list, so namespace fav with matches at indices 1
         * and 4 gives fav1 and fav4. With no owner or a null list, visibleItems stays empty and
         * nothing is notified. An exception part-way, such as an item with a null namespace, is
         * swallowed and leaves visibleItems holding what was added before it.
         */
        public final void setItems(DragListGridView.ItemList items)
        {
            try
            {
                allItems = items;
                visibleItems.clear();
                DragListGridView view = owner.get();
                if (allItems != null && view != null)
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        DragListGridView.Item it = items.get(i);
                        if (!it.namespace.equals(view.namespace))
                            continue;
                        it.id = view.namespace + i;
                        visibleItems.add(it);
                    }
                    notifyDataSetChanged();
                }
            }
            catch (Exception ex)
            {

            }
        }

        @Override
        public final int getCount()
        {
            boolean result = owner.get() != null;
            // One extra cell for the trailing add or disabled tile; four visible items give five
            // cells.
            return result ? visibleItems.size() + 1 : 0;
        }

        /**
         * With visible items, returns the item at the position, and the trailing position throws
         * inside the try and yields null. Example: three items and position 3 give null. With no
         * visible items, any position yields a new placeholder Item with the add or disabled icon
         * tinted by the theme.
         */
        @Override
        public final Object getItem(int position)
        {
            DragListGridView view;
            int index = position;
            int visibleCount;
            try
            {
                view = owner.get();
            }
            catch (Exception ex)
            {
                return null;
            }
            visibleCount = visibleItems.size();
            if (visibleCount != 0)
                try
                {
                    return visibleItems.get(index);
                }
                catch (Exception ex)
                {
                    return null;
                }
            if (view == null)
                return null;
            boolean canAdd;
            Item result = new Item();
            result.placeholder = true;
            try
            {
                canAdd = view.canAdd;
            }
            catch (Exception ex)
            {
                return null;
            }
            try
            {
                Drawable icon = null;
                if (canAdd)
                    icon = AppCompatResources.getDrawable(context, R.drawable.ic_add);
                else
                    icon = AppCompatResources.getDrawable(context, R.drawable.ic_disable_place_holder);
                DrawableCompat.setTint(icon, ThemeColors.getColor(R.attr.iconHighlightColor));
                result.icon = icon;
            }
            catch (Exception ex)
            {
                return null;
            }
            return result;
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a fresh tile on every call without reusing convertView. Positions past the
         * visible items get a new empty Item that becomes the trailing tile.
         */
        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent)
        {
            final Item item = position < visibleItems.size() ? visibleItems.get(position) : new Item();

            final ViewHolder holder = new ViewHolder();
            final View view = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drag_list_item_layout, parent, false);
            final DragListGridView grid = owner.get();
            boolean isPlaceHolder = position >= visibleItems.size() && grid != null;
            boolean enableListeners = true;
            // The trailing tile only gets click and drag listeners when adding is allowed.
            if (isPlaceHolder)
            {
                item.placeholder = true;
                Drawable icon = null;
                if (!grid.canAdd)
                    icon = AppCompatResources.getDrawable(context, R.drawable.ic_disable_place_holder);
                else
                    icon = AppCompatResources.getDrawable(context, R.drawable.ic_add);
                DrawableCompat.setTint(icon, ThemeColors.getColor(R.attr.iconHighlightColor));
                item.icon = icon;
                enableListeners = grid.canAdd;
            }

            holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            holder.iconView = (ImageView) view.findViewById(R.id.icon_img_view);
            holder.labelView = (TextView) view.findViewById(R.id.label_lbl);
            view.setTag(holder);

            // This overwrites the flag on every tile, including items shared with allItems. When
            // adding is off, all items become non-draggable and the grid's drop handler skips
            // them. When adding is on, the flag is cleared, the trailing tile's included.
            if (grid != null)
                item.placeholder = !grid.canAdd;
            // Cancels any drag, long press or queued input left on the freshly inflated icon;
            // cancelDragAndDrop is only called while the icon is attached.
            if(holder.iconView.isAttachedToWindow()) holder.iconView.cancelDragAndDrop();
            holder.iconView.cancelLongPress();
            holder.iconView.cancelPendingInputEvents();
            holder.iconView.setFocusable(true);
            holder.labelView.setText(item.label);
            holder.labelView.setTextColor(ThemeColors.getColor(R.attr.overTextViewColor));
            if (dragFadeEnabled)
            {
                if (grid != null)
                {
                    holder.iconView.setAlpha(grid.dragAlpha);
                }
                else
                {
                    holder.iconView.setAlpha(1.0f);
                }
            }
            else
            {
                holder.iconView.setAlpha(1.0f);
            }
            if (grid != null)
            {
                holder.contentLayout.setBackground(grid.backNoSelected);
            }

            if (null != item.icon)
            {
                int color = ThemeColors.getColor(R.attr.iconColor);
                Drawable iconDrawable = item.icon;
                HashMap memCache = ImageCache.memoryCache;
                iconDrawable = iconDrawable.getConstantState().newDrawable();

                holder.iconView.setImageDrawable(item.icon);
            }
            else
            {
                holder.iconView.setImageResource(R.mipmap.file);
            }
            holder.iconView.setTooltipText(item.tooltip);

            if (grid != null)
            {
                // Width follows cellSize, which the global layout listener keeps equal to the
                // column width.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(grid.cellSize,
                                                                               LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
            }

            // The listeners below read the Item back from this tag, so it must be set before they
            // can fire.
            holder.iconView.setTag(item);
            if (grid != null)
            {
                holder.iconView.setMinimumHeight(grid.cellSize);
            }

            if (enableListeners)
            {
                // Clicks do nothing when no listener was set or it has been collected; otherwise
                // the click goes through ClickGuard.guard with a CallbackAdapter.
                holder.iconView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        try
                        {
                            if (listener == null)
                                return;
                            Listener liste = listener.get();
                            if (liste == null)
                                return;
                            ClickGuard.guard(v, new CallbackAdapter(GridAdapter.this, v, grid, liste));
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                });

                // Starts a drag for a real tile. The clip text is the id and tooltip joined by a
                // separator, and the Item itself is the local state every drag handler reads.
                // Flags of 0 keep the drag within this app's windows.
                holder.iconView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public final boolean onLongClick(View v)
                    {
                        final DragListGridView.GridAdapter instance = DragListGridView.GridAdapter.this;
                        try
                        {
                            Item item = (Item) v.getTag();
                            if (item.placeholder)
                                return true;
                            ClipData clip = ClipData.newPlainText("DragListGridView:",
                                                                  item.id + "@@@@@@" + item.tooltip);
                            @SuppressWarnings("deprecation")
                            DragShadowBuilder ds = new DragListGridView.ShadowBuilder(v);
                            v.startDragAndDrop(clip, ds, item, 0);
                            if (instance.listener != null)
                            {
                                Listener liste = instance.listener.get();
                                if (liste != null)
                                {
                                    liste.onDragStarted();
                                }
                            }
                            // The DragViewRunnable is posted only when the icon still has a
                            // parent, and runs after the current event has been handled.
                            final View parent = (View) v.getParent();
                            if (parent != null)
                                v.post(new DragViewRunnable(v));
                        }
                        catch (Exception ex)
                        {
                            return true;
                        }
                        return true;
                    }
                });

                // Per-tile drop target with three cases. A drag over a different real tile
                // reorders allItems. A drop back on the dragged tile reports onItemDropped. The
                // trailing tile, whose new Item has an empty id, falls to the final return and
                // refuses the drag.
                holder.iconView.setOnDragListener(new OnDragListener()
                {
                    @Override
                    public boolean onDrag(View view, DragEvent event)
                    {
                        if (view == null)
                            return false;
                        final View parent = (View) view.getParent();
                        final Object tag = view.getTag();
                        DragListGridView.GridAdapter instance = DragListGridView.GridAdapter.this;
                        DragListGridView grid = instance.owner.get();
                        if (tag == null || !(tag instanceof Item))
                            return false;
                        Item t = (Item) view.getTag();
                        Item dragItem = (Item) event.getLocalState();
                        if (t == null || dragItem == null)
                            return true;
                        Listener liste;
                        // The hover background goes on the tile's parent, and backNoSelected is
                        // put back on exit or drop.
                        if (!dragItem.id.equals(t.id) && !t.id.equals(""))
                        {
                            if (grid != null)
                            {
                                switch (event.getAction())
                                {
                                    case DragEvent.ACTION_DRAG_STARTED:
                                    case DragEvent.ACTION_DRAG_LOCATION:
                                    {
                                        return true;
                                    }
                                    case DragEvent.ACTION_DRAG_ENTERED:
                                    {
                                        if (grid.canAdd)
                                        {
                                            parent.setBackground(grid.backOver);
                                            view.invalidate();
                                            return true;
                                        }
                                        else
                                        {
                                            return false;
                                        }
                                    }
                                    case DragEvent.ACTION_DRAG_EXITED:
                                    {
                                        parent.setBackground(grid.backNoSelected);
                                        view.invalidate();
                                        return true;
                                    }
                                    case DragEvent.ACTION_DROP:
                                    {
                                        // Moves the dragged item to the target's index while the
                                        // items between shift by one. Example: [A,B,C,D] moving
                                        // index 0 to 3 swaps pairs (0,1), (1,2) and (2,3), giving
                                        // [B,C,D,A]. Moving index 3 to 1 swaps (3,2) then (2,1),
                                        // giving [A,D,B,C].
                                        if (grid.canAdd)
                                        {
                                            parent.setBackground(grid.backNoSelected);
                                            view.invalidate();
                                            String curId = dragItem.id;
                                            int curIndex = instance.indexOfId(dragItem.id);
                                            int toIndex = instance.indexOfItem(t);
                                            if (curIndex < 0 || toIndex < 0 || curIndex == toIndex)
                                                return true;
                                            // Ids start with their namespace, so an item dragged
                                            // from another namespace takes the target tile's
                                            // namespace before it is moved; for example, fav2
                                            // dropped onto a tabs tile becomes a tabs item.
                                            if (!curId.startsWith(t.namespace))
                                            {
                                                Item it = instance.allItems.get(curIndex);
                                                if (it.placeholder)
                                                    return true;
                                                it.namespace = t.namespace;
                                            }
                                            if (instance.allItems != null)
                                            {
                                                Item it = instance.allItems.get(curIndex);
                                                if (curIndex < toIndex)
                                                {
                                                    for (int i = curIndex; i < toIndex; i++)
                                                    {
                                                        Collections.swap(instance.allItems, i, i + 1);
                                                    }
                                                }
                                                else if (curIndex > toIndex)
                                                {
                                                    for (int i = curIndex; i > toIndex; i--)
                                                    {
                                                        Collections.swap(instance.allItems, i, i - 1);
                                                    }
                                                }
                                                instance.allItems.set(toIndex, it);
                                            }
                                            if (instance.listener != null)
                                            {
                                                liste = instance.listener.get();
                                                if (liste != null)
                                                {
                                                    liste.onReorder();
                                                }
                                            }
                                            instance.notifyDataSetChanged();
                                            return true;
                                        }
                                        else
                                        {
                                            return false;
                                        }
                                    }
                                    case DragEvent.ACTION_DRAG_ENDED:
                                    {
                                        if (instance.listener != null)
                                        {
                                            liste = instance.listener.get();
                                            if (liste != null)
                                            {
                                                liste.onDragEnded();
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }
                            // Reached when the grid has been collected or for any action not
                            // handled above, and refuses the event.
                            return false;
                        }
                        else if (dragItem.id.equals(t.id))
                        {
                            switch (event.getAction())
                            {
                                case DragEvent.ACTION_DROP:
                                    if (instance.listener != null)
                                    {
                                        liste = instance.listener.get();
                                        if (liste != null)
                                        {
                                            liste.onItemDropped(t, view);
                                        }
                                    }
                                    return true;
                            }
                        }
                        // Other events on the dragged tile itself are accepted, so it still
                        // receives the drop; the trailing tile with its empty id refuses them.
                        return !t.id.equals("");
                    }
                });
            }
            else
            {
                // The disabled trailing tile shows the disabled drawable on both layouts and loses
                // its elevation.
                holder.rootLayout.setBackground(AppCompatResources.getDrawable(context, R.drawable.ic_disable_place_holder));
                holder.contentLayout.setBackground(AppCompatResources.getDrawable(context, R.drawable.ic_disable_place_holder));

                holder.contentLayout.setElevation(0);
            }
            return view;
        }

    }

}
