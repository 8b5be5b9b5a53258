/*
 * Shows a themed dialog listing menu entries in a RecyclerView. Each MenuItem2 in menuItems
 * becomes a row through ItemAdapter, which sets the label, the icon and an icon background chosen
 * by the item's state, tags the views with the item and gives the row an ActionClickListener.
 * postUpdate runs a DelayedPostTask on the activity's UI thread with the tab manager and favorites
 * adapter. The activity, listener and adapter fields start null, so activity must be set before
 * postUpdate is called.
 */
package com.pelrelio.browser.component;

import app.browser.callbacks.DelayedPostTask;
import app.browser.callbacks.ActionClickListener;
import app.cache.ThemeColors;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class MenuDialog extends Dialog {
    public ItemAdapter adapter;
    public Button cancelButton;
    public ImageView closeButton;
    public Switch primarySwitch;
    public Switch secondarySwitch;
    public Button applyButton;
    public Button okButton;
    public boolean changed;
    /**
     * Backing list read by ItemAdapter by position; changes show only after the adapter is
     * notified.
     */
    public final ArrayList<MenuItem2> menuItems;
    
    public final RecyclerView list;
    public ImageView addButton;
    /**
     * for listening main activity events
     */
    public MainActivity.ActivityControl listener;
    public MainActivity activity;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler handler;
    public String searchText;
    public MenuDialog(Context context,  int themeResId) {
        super(context, themeResId);
        changed = false;
        listener = null;
        menuItems = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        // Starts empty rather than null.
        searchText = "";
        // The content view must be set first, since the findViewById calls below search it.
        setContentView(2131492925);
        LinearLayout layout = (LinearLayout)findViewById(2131296507);
        // The list is found here, but no adapter is attached to it in the constructor.
        list = ((RecyclerView)findViewById(2131296692));
    }
   
    /**
     * Needs activity to be set beforehand; it is null after construction, and calling
     * runOnUiThread on it would throw.
     */
    public final void postUpdate( GeckoTabManager tabManager,  FavoritesManager.FavoritesAdapter favoritesAdapter) {
        activity.runOnUiThread(new DelayedPostTask(this, tabManager, favoritesAdapter, 3));
    }

    /**
     * Adapts menuItems to rows; as an inner class it reads the enclosing dialog's list directly.
     */
    public final class ItemAdapter extends RecyclerView.Adapter {
        public final LayoutInflater inflater;
        public final MenuDialog menuDialog = MenuDialog.this;
        public ItemAdapter( Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            return menuItems.size();
        }

        @Override
        public final long getItemId( int position) {
            // The id is the position itself, so a row's id changes when items are inserted or
            // removed above it.
            return position;
        }

        @Override
        public final void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
            MenuItem2 item = menuItems.get(position);
            ItemHolder holder2 = (ItemHolder)holder;
            holder2.labelView.setText(item.label);
            holder2.labelView.setTextColor(ThemeColors.getColor(2130968941));
            // Both views carry the MenuItem2 as their tag so click handling can recover which item
            // was tapped.
            holder2.iconView.setTag(item);
            holder2.rowView.setTag(item);
            holder2.iconView.setImageResource(item.iconRes);
            // States 1 and 2 each pick their own theme color; every other value, including the
            // initial 0, uses a third.
            switch (item.state) {
                case 1: 
                    holder2.iconView.setBackgroundColor(ThemeColors.getColor(2130969395));
                    break;
                case 2:
                    holder2.iconView.setBackgroundColor(ThemeColors.getColor(2130969394));
                    break;
                default:
                    holder2.iconView.setBackgroundColor(ThemeColors.getColor(2130969396));
                    break;
            }
            // A new listener is made on every bind, holding this adapter and the code 2.
            holder2.rowView.setOnClickListener(new ActionClickListener(this, 2));
            return;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            // Rows are inflated without attaching to the parent, because RecyclerView adds them
            // itself.
            View view = inflater.inflate(2131493034, parent, false);
            return new ItemHolder(view);
        }
    }

    /**
     * One menu row: label, icon and id are fixed, while state can change and is read again on each
     * bind.
     */
    public static final class MenuItem2 {
        public final int menuId;
        public final int iconRes;
        public int state;
        public final String label;
        
        public MenuItem2( String text, int icon, int id) {
            label = text;
            iconRes = icon;
            state = 0;
            menuId = id;
        }
    }
    public interface IMenuCallback {
        void onPrimaryAction();
        void onSecondaryAction();
    }
    /**
     * Caches the row's icon, label and container views so binding does not search the layout
     * again.
     */
    public static final  class ItemHolder
        extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final LinearLayout rowView;
        public final TextView labelView;
        public ItemHolder( View view) {
            super(view);
            FrameLayout frame = (FrameLayout)view.findViewById(2131296372);
            iconView = ((ImageView)view.findViewById(2131296593));
            labelView = ((TextView)view.findViewById(2131296935));
            rowView = ((LinearLayout)view.findViewById(2131296729)); 
        }
    }
}
