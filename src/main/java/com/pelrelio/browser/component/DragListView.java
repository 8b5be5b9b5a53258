/*
 * Shows a vertical list in which each row carries an icon, a title, an optional subtitle and an
 * embedded DragListGridView grid. Rows can be reordered by long-press dragging and swiped right to
 * delete, with an undo snackbar before the delete happens. DragAdapter binds DragItem rows to
 * DragViewHolder and hands every grid the same shared orderState list; DragCallback, attached
 * through ItemTouchHelper in onAttachedToWindow, moves rows, saves the order and stages deletions
 * in the shared snackbar and pendingPosition fields. Drags coming out of a grid, whose clip label
 * is "DragListGridView:", are handled per row: entering a row scrolls it toward mid-list, and
 * dropping on its delete icon removes the item. gridListener relays grid events to the listener
 * and switches selectionMode, so delete icons appear only while a grid drag runs.
 */
package com.pelrelio.browser.component;

import app.browser.callbacks.FavoritesDragListener;
import app.cache.ClickGuard;
import app.cache.ThemeColors;
import app.heartbeat.DelayedAction;
import app.dispatch.TaskRunnable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.content.res.AppCompatResources;

import android.content.ClipDescription;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DragListView extends RecyclerView {
  
  
  /**
   * Immutable data for one row; the adapter reads title, subtitle, icon, namespace and canAdd at
   * bind time.
   */
  static public final class DragItem {
     
    public final Drawable icon;
    public final String title;
    public final boolean canAdd;
    public final String namespace;
    public final String subtitle;
    
    /**
     * The third argument becomes subtitle and the boolean comes last, so callers pass (icon,
     * title, subtitle, namespace, canAdd).
     */
    public DragItem(Drawable Icon, String Title, String Description, String Namespace, boolean CanAdd)
    {
      icon = Icon;
      title = Title;
      subtitle = Description;
      namespace = Namespace;
      canAdd = CanAdd;
    }
    
  }
  
  
  /**
   * Caches the views of one row and its grid adapter; the list is held only weakly, so a holder
   * never keeps the list view alive.
   */
  static public final class DragViewHolder
  extends RecyclerView.ViewHolder
  {
    
    public  final WeakReference<DragListView>        listViewRef;
    public  final TextView                           titleView;
    public  final TextView                           subtitleView;
    public  final ImageView                          backIcon;
    public  final ImageView                          deleteIcon;
    public  final DragListGridView                   gridView;
    public  final LinearLayout                       container;
    /**
     * position and namespace are rewritten on every bind; the row drag listener scrolls to
     * position and getMovementFlags reads namespace.
     */
    public        int                                position;
    public        String                             namespace;
    public  final Context                            context;
    public  final DragListGridView.GridAdapter       gridAdapter;
    
    public DragViewHolder(DragListView listView, View v)
    {
      super(v);
      
      listViewRef = new WeakReference<>(listView);
      context = v.getContext();
      backIcon     = v.findViewById(2131296634);
      deleteIcon   = v.findViewById(2131296633);
      container    = v.findViewById(2131296374);
      titleView    = v.findViewById(2131296981);
      subtitleView = v.findViewById(2131296980);
      gridView     = v.findViewById(2131296375);
      // Each holder owns one GridAdapter for its whole life, and rebinding reuses it rather than
      // creating a new one.
      gridAdapter  = new DragListGridView.GridAdapter(context, gridView);
      
      // listView is null when the adapter's weak reference has been cleared; the sizes from the
      // inflated layout then stay as they are.
      if( listView != null )
      {
        gridAdapter.listener = new WeakReference<>(listView.gridListener);
        
        int backMarginDim = context.getResources().getDimensionPixelSize(2131165351);
        
        // Sizes are picked from showDescription only here, at creation, so later calls to
        // setShowDescription change subtitle visibility on rebind but not these sizes.
        int iconSize = listView.getShowDescription() ? context.getResources().getDimensionPixelSize(2131165349) : context.getResources().getDimensionPixelSize(2131165347);
        
        int height = listView.getShowDescription() ? context.getResources().getDimensionPixelSize(2131165350) : context.getResources().getDimensionPixelSize(2131165348);
        
        // Configura botão esquerdo
        RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
        deleteParams.width                  = iconSize;
        deleteParams.height                 = iconSize;
        deleteParams.leftMargin             = backMarginDim;
        deleteParams.rightMargin            = backMarginDim;
        deleteParams.topMargin              = backMarginDim;
        deleteParams.bottomMargin           = backMarginDim;
        backIcon.setLayoutParams(deleteParams);
        
        // Configura botão direito (Delete)
        RelativeLayout.LayoutParams rLeftParams = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
        rLeftParams.width                  = iconSize;
        rLeftParams.height                 = iconSize;
        rLeftParams.leftMargin             = backMarginDim;
        rLeftParams.rightMargin            = backMarginDim;
        rLeftParams.topMargin              = backMarginDim;
        rLeftParams.bottomMargin           = backMarginDim;
        deleteIcon.setLayoutParams(rLeftParams);
        
        // Configura o contêiner do GridView
        RelativeLayout.LayoutParams GridParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        GridParams.height                 = height;
        // Both side margins reserve room for an icon plus its two margins, e.g. iconSize 48 and
        // margin 8 give 48 + 16 = 64 px per side; onBindViewHolder later overrides rightMargin.
        GridParams.leftMargin = GridParams.rightMargin = iconSize + backMarginDim * 2;
        GridParams.topMargin              = 0;
        GridParams.bottomMargin           = 0;
        container.setLayoutParams(GridParams);
      }
      
      gridView.setAdapter(gridAdapter);
      
      deleteIcon.setOnClickListener(new View.OnClickListener() {
      
        @Override
        public void onClick(View view)
        {
          
          try {
            DragListView listView = listViewRef.get();
            if (listView != null) {
              DragAdapter adapter = (DragAdapter) listView.getAdapter();
              if (adapter != null) {
                DragListGridView.ItemList itemList = adapter.orderState;
                DragListGridView.Item item = itemList.get(position);
              
                ClickGuard.guard(view);
              }
            }
          }
          catch(Exception e) {}
        }
        
      });
      
      // Reacts only to drags whose clip label is "DragListGridView:"; returning false on
      // ACTION_DRAG_STARTED makes Android stop sending that drag to this view.
      deleteIcon.setOnDragListener(new View.OnDragListener() {
      
        @Override
        public boolean onDrag(View view, android.view.DragEvent event)
        {
          if( view == null )
            return false;
          
          try {
            ClipDescription desc = event.getClipDescription();
            if( desc == null )
              return false;
            
            String desc_str = (String)desc.getLabel();
            DragListView listView = listViewRef.get();
            
            // A null label throws here and the catch below turns that into false, the same result
            // as a foreign label.
            if( !desc_str.equals("DragListGridView:") || listView == null )
              return false;
          
            switch( event.getAction() )
            {
              case DragEvent.ACTION_DRAG_STARTED:
              case DragEvent.ACTION_DRAG_LOCATION:
                break;
              
              case DragEvent.ACTION_DROP:
                // The clip text is split on "@@@@@@" and the id is the second piece, e.g.
                // "x@@@@@@42" gives "42"; text with no separator throws and the drop is refused.
                String id = ((String)(event.getClipData().getItemAt(0).getText())).split("@@@@@@")[1];
                // Clears the hover highlight set on ACTION_DRAG_ENTERED before the item is
                // removed.
                view.setBackground(null);
                view.invalidate();
                
                ((FavoritesDragListener)listView.listener).activity.favorites.removeItem(id);
                break;
              
              case DragEvent.ACTION_DRAG_ENDED:
                ClickGuard.guard(view);
                return true;
              
              case DragEvent.ACTION_DRAG_ENTERED:
                // The list's backOver drawable marks the icon as the current drop target while the
                // drag hovers over it.
                view.setBackground(listView.backOver);
                view.invalidate();
                return true;
              
              case DragEvent.ACTION_DRAG_EXITED:
                view.setBackground(null);
                view.invalidate();
                return true;
              
              default:
                return false;
            }
            return true;
          }
          catch(Exception e) {}
          
          return false;
        }
        
      });
      
      // Row-level drag listener that keeps the row under a moving grid drag in view, so rows off
      // screen can be reached during the drag.
      v.setOnDragListener(new View.OnDragListener() {
      
        @Override
        public boolean onDrag(View view, android.view.DragEvent event)
        {
          if( view == null )
            return false;
          
          try{
            ClipDescription desc = event.getClipDescription();
            if( desc == null )
              return false;
            
            String desc_str = (String)desc.getLabel();
            DragListView listView = listViewRef.get();
            
            if( !desc_str.equals("DragListGridView:") || listView == null )
              return false;
            
            switch(event.getAction()) {
              case DragEvent.ACTION_DRAG_STARTED:
              case DragEvent.ACTION_DRAG_LOCATION:
              case DragEvent.ACTION_DROP:
              case DragEvent.ACTION_DRAG_ENDED:
                break;
                
              case DragEvent.ACTION_DRAG_ENTERED:
                LinearLayoutManager manager = (LinearLayoutManager)listView.getLayoutManager();
                if( manager != null )
                {
                  // Half the list height puts the hovered row near the middle, e.g. a 1000 px list
                  // scrolls the row's top to 500 px below the list top.
                  int endOffset = listView.getHeight() / 2;
                  manager.scrollToPositionWithOffset(position, endOffset);
                }
                break;
                
              case DragEvent.ACTION_DRAG_EXITED:
                // Exiting a row needs no undo of the scroll, so the event is only accepted.
                return true;
                
              default:
                return false;
            }
            return true;
          }
          catch(Exception e) {}
          
          return false;
        }
        
      });
      
    }
    
  }
  
  
  /**
   * Raw adapter whose items list must hold DragItem objects; orderState is the one ItemList shared
   * by every row's grid.
   */
  static public final class DragAdapter
  extends RecyclerView.Adapter
  {
    
    public        ArrayList              items;
    public  final WeakReference<DragListView> view;
    public        DragListGridView.ItemList orderState;
    /**
     * moved is set when a long-press drag becomes possible and consumed in clearView;
     * selectionMode is true only while a grid drag is in progress.
     */
    public        boolean                moved;
    public        boolean                selectionMode;
    public        boolean                pending;
    
    /**
     * Holders currently bound, so gridListener can reach every live grid; added on bind and
     * removed on recycle.
     */
    public  final ArrayList<DragViewHolder>
                                         holders
                                         = new ArrayList<>();
    
    public DragAdapter(DragListView listView, ArrayList items, DragListGridView.ItemList state)
    {
      this.view = new WeakReference<>(listView);
      this.items = items;
      this.orderState = state;
      pending = false;
      moved = false;
      selectionMode = false;
    }
    
    @Override
    public int getItemCount()
    {
      // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
      return items == null ? 0 : items.size();
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
      DragViewHolder dragViewHolder = (DragViewHolder)holder;
      DragItem item                 = (DragItem)items.get(position);
      dragViewHolder.position       = position;
      
      TextView titleView        = dragViewHolder.titleView;
      TextView subtitleView     = dragViewHolder.subtitleView;
      ImageView backIcon        = dragViewHolder.backIcon;
      
      dragViewHolder.namespace = item.namespace;
      
      titleView.setText(item.title);
      
      // Failures while setting text or tint are swallowed, so one bad item cannot stop the rest of
      // the bind.
      try {
        subtitleView.setText(item.subtitle);
      }
      catch(Exception e)
      {}
      
      Drawable icon = item.icon;
      
      try {
        DrawableCompat.setTint(icon, ThemeColors.getColor(2130969695));
        backIcon.setImageDrawable(icon);
      }
      catch(Exception e)
      {}
      
      // The delete icon shows only during a grid drag and only for items whose canAdd is true.
      boolean showDeleteButton = selectionMode && item.canAdd;
      
      Context context = dragViewHolder.context;
      ImageView deleteIcon = dragViewHolder.deleteIcon;
      
      try {
        if( showDeleteButton )
        {
          ((RelativeLayout.LayoutParams) dragViewHolder.container.getLayoutParams()).rightMargin = (int)context.getResources().getDimension(2131165351);
          Drawable deleteDrawable = AppCompatResources.getDrawable(context, 2131230894);
          DrawableCompat.setTint(deleteDrawable, ThemeColors.getColor(2130969695));
          deleteIcon.setImageDrawable(deleteDrawable);
          deleteIcon.setVisibility(View.VISIBLE);
        }
        else
        {
          ((RelativeLayout.LayoutParams) dragViewHolder.container.getLayoutParams()).rightMargin = (int)context.getResources().getDimension(2131165350);
          deleteIcon.setVisibility(View.GONE);
        }
      }
      catch(Exception e) {}
      
      // The contains check keeps a holder from being listed twice when it is rebound to another
      // position.
      if( !holders.contains(dragViewHolder) )
        holders.add(dragViewHolder);
      
      backIcon.setTag(position);
      backIcon.setOnLongClickListener(new DragLongClickListener(this));
      
      DragListView view = this.view.get();
      DragListGridView gridView = dragViewHolder.gridView;
      if( view != null ) {
        gridView.setBackground(null);
        // Grid styling is reapplied on each bind because a holder may have been built while the
        // list reference was empty.
        gridView.setBackSelected(view.backSelected);
        gridView.setBackNoSelected(view.backNoSelected);
        gridView.setBackOver(view.backOver);
        gridView.setCellSize(view.cellSize);
        gridView.setDragAlpha(view.dragAlpha);
        subtitleView.setVisibility(!view.getShowDescription() ? View.GONE : View.VISIBLE);
      }
      
      gridView.setNamespace(item.namespace);
      gridView.setCanAdd(item.canAdd);
      DragListGridView.GridAdapter gridAdapter = dragViewHolder.gridAdapter;
      gridView.setAdapter(gridAdapter);
      // Every grid receives the same orderState, so a change made through one grid is seen by all
      // others.
      gridAdapter.setItems(orderState);
      if( view != null ) {
        // Reassigned on every bind because onViewRecycled clears it.
        gridAdapter.listener = new WeakReference<>(view.gridListener);
      }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // The row layout is inflated without attaching, since RecyclerView adds the view itself.
      View v = LayoutInflater.from(parent.getContext()).inflate(2131492930, parent, false);
      DragListView view = this.view.get();
      return new DragViewHolder(view, v);
    }
    
    @Override
    public void onViewRecycled(ViewHolder holder)
    {
      DragViewHolder dHolder = (DragViewHolder)holder;
      DragListGridView.GridAdapter gridAdapter = dHolder.gridAdapter;
      // Clearing the grid callback stops a recycled row from routing grid events until it is bound
      // again.
      gridAdapter.listener = new WeakReference<>(null);
      holders.remove(dHolder);
    }
    
    /**
     * Removes all items of the row's namespace through the listener, which must be a
     * FavoritesDragListener; a bad index or listener type is swallowed and nothing happens.
     */
    public void deleteItem(int position)
    {
      try
      {
        DragItem item = (DragItem)items.get(position);
        DragListView view = this.view.get();
        if (view != null) {
          DragListenerBase fListener = view.listener;
          ((FavoritesDragListener)fListener).removeNamespaceItems(item.namespace);
        }
      }
      catch(Exception e)
      {}
    }
    
  }
  
  
  /**
   * Inner class because swipe handling reads and writes the list's snackbar and pendingPosition
   * fields.
   */
  public final class DragCallback
  extends ItemTouchHelper.Callback
  {
    
    public  final DragAdapter                  adapter; // Adaptador associado ao Callback
    
    public DragCallback(DragAdapter adapter)
    {
      this.adapter = adapter;
    }
    
    /**
     * The helper asks this on long press, so moved becomes true for every long-press drag and
     * clearView then saves the order even if no row changed place.
     */
    @Override
    public boolean isLongPressDragEnabled()
    {
      try {
        adapter.moved = true;
        return true;
      }
      catch(Exception e)
      {}
      
      return false;
    }
    
    @Override
    public void onSwiped(final ViewHolder holder, int direction)
    {
      try
      {
        // A new swipe while an undo snackbar is still showing commits the earlier deletion at
        // once, so at most one deletion is pending.
        if( snackbar != null )
        {
          // Deleta o anterior
          adapter.deleteItem(pendingPosition);
          pendingPosition = -1;
          if( snackbar != null )
          {
            snackbar.dismiss();
            snackbar = null;
          }
        }
  
        // The swiped position is kept in the list's shared field, which the undo action, the
        // dismiss callback and the delayed runnable all read.
        pendingPosition = holder.getAdapterPosition();
        
        Snackbar snbar = Snackbar.make(DragListView.this, DragListView.this.getResources().getText(2131820580), Snackbar.LENGTH_LONG);
        ViewGroup snLayout = (ViewGroup)snbar.getView();
        
        View.OnClickListener onClick = new View.OnClickListener()
        {
          
          @Override
          public void onClick(View v)
          {
            // Undo rebinds the swiped-away row so it is drawn again and resets its swipe state
            // through clearView.
            if( holder != null )
            {
              RecyclerView.Adapter listAdapter = DragListView.this.getAdapter();
              listAdapter.notifyItemChanged(holder.getAdapterPosition());
              clearView(DragListView.this, holder);
            }
            
            // -1 means nothing is pending, so the later dismiss callback and delayed runnable skip
            // the delete.
            pendingPosition = -1;
          }
          
        };
        
        snbar.setAction(snbar.getContext().getText(2131820888), onClick);
        int color = ThemeColors.getColor(2130969695);
        
        SnackbarContentLayout scl = (SnackbarContentLayout)snLayout.getChildAt(0);
        TextView actionView = scl.getActionView();
        actionView.setTextColor(color);
        
        Snackbar.Callback callback = new Snackbar.Callback()
        {
          
          @Override
          public void onDismissed(Snackbar transientBottomBar, int event)
          {
            // Ignores a snackbar that is no longer current; when a new swipe commits the old one,
            // snackbar is set to null before dismiss, so this returns early.
            if( transientBottomBar != snackbar )
              return;
            
            // Every dismissal except the undo button, such as a timeout or a swipe-away, commits
            // the pending delete.
            if( event != Snackbar.Callback.DISMISS_EVENT_ACTION )
            {
              try {
                if( pendingPosition != -1 )
                {
                  adapter.deleteItem(pendingPosition);
                  pendingPosition = -1;
                }
              }
              catch(Exception e)
              {}
            }
            
            snackbar = null;
            
          }
          
        };
  
        snbar.addCallback(callback);
        snackbar = snbar;
        snLayout.setBackgroundColor(ThemeColors.getColor(2130968692));
  
        ((TextView)snLayout.findViewById(2131296839)).setTextColor(ThemeColors.getColor(2130969261));
        
        // Fallback that commits the delete after 5000 ms no matter how long the snackbar itself
        // lasts, but only if this snackbar is still the current one.
        Runnable action = new Runnable() {
          
          @Override
          public void run()
          {
            try {
              int position = DragListView.this.pendingPosition;
              DragListView listView = DragListView.this;
              // A snackbar replaced by a later swipe, or cleared by undo, makes this runnable do
              // nothing.
              if( listView.snackbar != snbar )
                return;
              
              if( position != -1 )
              {
                adapter.deleteItem(position);
                listView.pendingPosition = -1;
              }
              
              if( listView.snackbar != null )
              {
                listView.snackbar.dismiss();
                listView.snackbar = null;
              }
            }
            catch(Exception e)
            {}
          }
          
        };
  
        snackbar.getView().postDelayed(action, 5000);
        snackbar.show();
      }
      catch(Exception e)
      {}
    }
    
    /**
     * Runs when a drag or swipe ends and from the undo action; the order is saved only outside
     * selectionMode and only when moved is set, which is then cleared.
     */
    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      
      try
      {
        DragListView view = adapter.view.get();
        if( view != null )
        {
          if( !adapter.selectionMode )
          {
            if( adapter.moved )
            {
              adapter.moved = false;
              DragListenerBase fListener = view.listener;
              if( fListener != null )
                ((FavoritesDragListener)fListener).saveFavoritesOrder(adapter.items, adapter.orderState);
            }
          }
        }
      }
      catch(Exception e)
      {}
    }
  
    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
      DragViewHolder dh = (DragViewHolder)viewHolder;
      // Rows in special namespaces cannot be swiped away, but every row can still be dragged up
      // and down.
      boolean isDeletable = !FavoritesManager.isSpecialNamespace(dh.namespace);
      // Swipe flags are RIGHT or 0 and drag flags are always UP|DOWN; the two are ORed into one
      // int for the helper.
      return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, isDeletable ? ItemTouchHelper.RIGHT : 0) | makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,  ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }
    
    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target)
    {
      try {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition   = target   .getAdapterPosition();
  
        List<DragItem> items = adapter.items;
        // Remove and reinsert moves one entry, e.g. [A,B,C] from 0 to 2: removing A gives [B,C],
        // then inserting at 2 gives [B,C,A].
        items.add(toPosition, items.remove(fromPosition));

        // Only an animated move is reported; the new order is saved later, in clearView.
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
      }
      catch(Exception e)
      {}
      
      return false;
    }
    
  }
  
  
  /**
   * Empty marker type; every use casts the listener to FavoritesDragListener, so any other
   * implementation makes those casts throw and the catch blocks drop the event.
   */
  public interface DragListenerBase {
  
  }
  
  public        DragListenerBase       listener           = null;
  /**
   * The drawables, cellSize and dragAlpha start with these defaults, which initAttributes
   * replaces, and they are copied into each grid on bind.
   */
  public        Drawable               backSelected       = null;
  public        Drawable               backNoSelected     = null;
  public        Drawable               backOver           = null;
  public        int                    cellSize           = 0;
  public        float                  dragAlpha          = 0.2f;
  /**
   * State for the single pending swipe deletion, shared between DragCallback, its snackbar
   * callback and its delayed runnable.
   */
  public        Snackbar               snackbar           = null;
  public        int                    pendingPosition    = -1;
  public        boolean                showDescription    = false;
  public        ItemTouchHelper        touchHelper        = null;
  
  /**
   * One listener shared by all grids; grids hold it only through weak references, so this final
   * field is what keeps it alive.
   */
  public    final DragListGridView.Listener gridListener  = new DragListGridView.Listener()
  {
  
    @Override
    public void onItemRenamed(DragListGridView.Item item, String name)
    {
      try {
        DragListenerBase fListener = listener;
        if( fListener != null )
        {
          FavoritesDragListener fds = (FavoritesDragListener)fListener;
          MainActivity act = fds.activity;
          // A non-null item is a rename: favorites are flagged as changed, the work is posted to
          // the activity handler, and the UI refreshes; a null item makes name a link to open.
          if( item != null )
          {
            MainActivity.favoritesChanged = true;
            act.handler.post(new TaskRunnable(5, fds, item));
            act.hideOverlay();
            act.refreshUi();
          }
          else {
            act.openLink(name, "", "");
          }
        }
      }
      catch(Exception e)
      {}
    }
  
    @Override
    public void onItemDropped(DragListGridView.Item item, View v)
    {
      try {
        DragListenerBase fListener = listener;
        if( fListener != null )
          ((FavoritesDragListener)fListener).showItemMenu(item, v);
      }
      catch(Exception e)
      {}
    }
    
    // Turns on drag fading in every bound grid and enters selectionMode; the full rebind then
    // shows delete icons on rows whose item allows it.
    @Override
    public void onDragStarted()
    {
      try {
        DragAdapter adapter = (DragAdapter)getAdapter();
        if( adapter != null ) {
          ArrayList<DragViewHolder> holders = adapter.holders;
          for (DragViewHolder holder : holders) {
            DragListGridView.GridAdapter gridAdapter = holder.gridAdapter;
            gridAdapter.dragFadeEnabled = true;
            gridAdapter.notifyDataSetChanged();
          }
          
          adapter.selectionMode = true;
          adapter.notifyDataSetChanged();
        }
      }
      catch(Exception e)
      {}
    
    }
    
    @Override
    public void onDragEnded()
    {
      try {
        DragAdapter adapter = (DragAdapter)getAdapter();
        if( adapter != null ) {
          ArrayList<DragViewHolder> holders = adapter.holders;
          for (DragViewHolder holder : holders) {
            DragListGridView.GridAdapter gridAdapter = holder.gridAdapter;
            gridAdapter.dragFadeEnabled = false;
            gridAdapter.notifyDataSetChanged();
          }
          
          adapter.selectionMode = false;
          adapter.notifyDataSetChanged();
          
          DragListenerBase fListener = listener;
          if( fListener != null )
          {
            FavoritesDragListener fds = (FavoritesDragListener)fListener;
            fds.activity.handler.postDelayed(new DelayedAction(fds, 5), 1000);
          }
        }
      }
      catch (Exception e)
      {}
    }
    
    @Override
    public void onReorder()
    {
      // Reloads each grid that has an owner from its full item list, then saves the order of rows
      // and grid items.
      DragListView dragListView = DragListView.this;
      
      try {
        // Notifica os grids pra se atualizar
        DragAdapter adapter = (DragAdapter)dragListView.getAdapter();
        if( adapter != null )
        {
          for(DragViewHolder holder: adapter.holders)
          {
  
            DragListGridView.GridAdapter gridAdapter = holder.gridAdapter;
            if( gridAdapter.owner != null )
            {
              gridAdapter.setItems(gridAdapter.allItems);
              gridAdapter.notifyDataSetChanged();
            }
  
          }
          
          DragListenerBase fListener = dragListView.listener;
          if( fListener != null )
            ((FavoritesDragListener)fListener).saveFavoritesOrder(adapter.items, adapter.orderState);
        }
      }
      catch (Exception e)
      {}
  
    }
    
  };
  
  /**
   * Sets a vertical layout manager and default drawables, then lets XML attributes override them;
   * any failure is logged and the defaults set so far are kept.
   */
  public   void initAttributes(Context context, AttributeSet attrs)
  {
    try {
      setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
      
      backNoSelected = AppCompatResources.getDrawable(context, 2131230854);
      backSelected   = AppCompatResources.getDrawable(context, 2131230852);
      backOver       = AppCompatResources.getDrawable(context, 2131230855);
      
      // attrs is null from the one-argument constructor, in which case the resource defaults stay.
      if( attrs != null )
      {
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.DragListView, 0, 0);
        // cellSize and dragAlpha fall back to their current field values when the attribute is
        // absent.
        cellSize = styleAttrs.getDimensionPixelSize(3, cellSize);
        dragAlpha = styleAttrs.getFloat(4, dragAlpha);
        try {
          styleAttrs.getDrawable(5);
        }
        catch (Exception e)
        {}
        // A drawable attribute that fails to load sets that drawable to null rather than keeping
        // the default.
        try {
          if( styleAttrs.hasValue(0) )
            backNoSelected = styleAttrs.getDrawable(0);
        }
        catch (Exception e) {
          backNoSelected = null;
        }
        try {
          if( styleAttrs.hasValue(2) )
            backSelected = styleAttrs.getDrawable(2);
        }
        catch (Exception e) {
          backSelected = null;
        }
        try {
          if( styleAttrs.hasValue(1) )
            backOver = styleAttrs.getDrawable(1);
        }
        catch (Exception e) {
          backOver = null;
        }
        // TypedArray must be recycled after reading, which happens here once all attributes are
        // read.
        styleAttrs.recycle();
      }
    }
    catch (Exception e)
    {
      Log.e("DragList", e.toString());
    }
    
  }
  
  /**
   * Every constructor routes through initAttributes, so layout manager and drawables are set
   * however the view is created.
   */
  public DragListView(Context context) {
    super(context);
    initAttributes(context, null);
  }
  
  public DragListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }
  
  public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }
  
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    try {
      DragAdapter adapter = (DragAdapter)getAdapter();
      // No adapter yet (it is set after the terms gate): whoever sets it attaches the helper then.
      if( adapter == null ) return;
      // A new callback is built for the current adapter on each attach; onDetachedFromWindow
      // releases the helper so two helpers are never attached at once.
      DragCallback dCallback = new DragCallback(adapter);
      ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dCallback);
      itemTouchHelper.attachToRecyclerView(this);
      touchHelper = itemTouchHelper;
    }
    catch(Exception e)
    {}
  }
  
  @Override
  public void onDetachedFromWindow()
  {
    try{
      setOnDragListener(null);
      // Detaching the helper removes its listeners from this list; the next attach creates a fresh
      // one.
      if( touchHelper != null )
      {
        touchHelper.attachToRecyclerView(null);
        touchHelper = null;
      }
    }
    catch(Exception e)
    {}
    // Cleanup runs before the superclass detach.
    super.onDetachedFromWindow();
  }
  
  public void setListener(DragListenerBase listener0) {
    listener = listener0;
  }
  
  public boolean getShowDescription()
  {
    return showDescription;
  }
  
  /**
   * The full rebind lets onBindViewHolder show or hide each row's subtitle to match the new value.
   */
  public void setShowDescription(boolean value) {
    
    showDescription = value;
    
    RecyclerView.Adapter adapter = getAdapter();
    if( adapter != null )
      adapter.notifyDataSetChanged();
    
  }
  
  
}
