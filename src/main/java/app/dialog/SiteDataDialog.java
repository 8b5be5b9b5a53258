/*
 * Shows a searchable list of site entries, each with a title and URL, in a RecyclerView. allItems
 * holds every entry and filteredItems the subset shown; searchRunnable rebuilds filteredItems from
 * the search field's text and refreshes the adapter. The adapter binds each row, loads its icon
 * asynchronously through ImageCache, and on a row click loads that URL through the tab manager and
 * dismisses via the callback holder. Icon results reach the row either directly or by posting a
 * ThumbnailUpdateRunnable to the UI thread.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.callbacks.ActivityCallbackHolder;
import app.cache.ClickGuard;
import app.cache.ImageCache;
import app.cache.ThemeColors;
import app.filter.FilterEntry;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;
import com.pelrelio.geckobrowser.gecko.SearchMatchStore;

import version.info.ActionCallback;

import java.util.ArrayList;

final public class SiteDataDialog extends Dialog {
    /**
     * Supplies the application context for icon loads and the UI thread for failed-icon updates;
     * it must be set before rows are bound, since binding uses it outside any try.
     */
    public MainActivity activity;
    /**
     * Every entry; searchRunnable only reads it.
     */
    public final ArrayList<SiteDataItem> allItems;
    /**
     * When null, row clicks, icon clicks and the close listener all do nothing.
     */
    public ActivityCallbackHolder callback;
    public RecyclerView recyclerView;
    /**
     * The icon size and searchKey are passed through to ImageCache.loadIconAsync together with
     * each row's URL.
     */
    public int iconSize;
    public String searchKey;

    /**
     * The entries currently shown; getItemCount and onBindViewHolder index into it, so it must
     * change only alongside notifyDataSetChanged.
     */
    public final ArrayList<SiteDataItem> filteredItems;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler handler;
    public TextView searchField;
    /**
     * Rebuilds filteredItems from allItems: an empty query keeps every entry, otherwise it keeps
     * entries whose title contains the query, case-sensitively. For example, the query News keeps
     * World News but not world news.
     */
    public final Runnable searchRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                String query = SiteDataDialog.this.searchField.getText().toString();
                SiteDataDialog.this.filteredItems.clear();

                for (SiteDataItem item : SiteDataDialog.this.allItems) {
                    if (query.equals("")) {
                        SiteDataDialog.this.filteredItems.add(item);
                    } else if (item.title.contains(query)) {
                        SiteDataDialog.this.filteredItems.add(item);
                    }
                }
                // getAdapter() returns null when no adapter is set; the resulting exception is
                // swallowed, leaving the list rebuilt but not redrawn.
                SiteDataDialog.this.recyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    /**
     * The lists and handler are created before the view lookups, so they exist even if inflating
     * or finding views fails; such a failure is swallowed and can leave searchField or
     * recyclerView null.
     */
    public SiteDataDialog(Context context, int theme) {
        super(context, theme);
        this.allItems = new ArrayList<SiteDataItem>();
        this.filteredItems = new ArrayList<SiteDataItem>();
        this.handler = new Handler(Looper.getMainLooper());
        try {
            this.setContentView(2131492919);
            this.searchField = (TextView) this.findViewById(2131296923);
            this.searchField.addTextChangedListener(new AutoCompleteTextWatcher(this, 1));
            ((ImageView) this.findViewById(2131296459)).setOnClickListener(new SearchCloseListener(this));
            this.recyclerView = (RecyclerView) this.findViewById(2131296652);
        } catch (Exception e) {
        }
    }

    /**
     * Binds filteredItems to rows; item ids are just positions, so an id names a different entry
     * after the filter changes.
     */
    public final class SiteDataAdapter extends RecyclerView.Adapter {
        public final SiteDataDialog outer = SiteDataDialog.this;
        public final LayoutInflater inflater;

        public SiteDataAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            return SiteDataDialog.this.filteredItems.size();
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        public final SiteDataDialog getDialog() {
            return SiteDataDialog.this;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SiteDataDialog dialog = SiteDataDialog.this;
            SiteDataItem item = dialog.filteredItems.get(position);
            SiteDataDialog.ResultViewHolder holder = (SiteDataDialog.ResultViewHolder) viewHolder;
            String title = item.title;
            TextView titleView = holder.titleView;
            titleView.setText(title);
            titleView.setTextColor(ThemeColors.getColor(R.attr.colorListTitle));
            // Starts an asynchronous icon load; the result comes back later through an
            // IconCallback that keeps this holder.
            ImageCache.loadIconAsync(dialog.activity.getApplicationContext(), item.url, dialog.searchKey, dialog.iconSize, new IconCallback(holder));
            String url = item.url;
            TextView urlView = holder.urlView;
            urlView.setText(url);
            urlView.setTextColor(ThemeColors.getColor(R.attr.colorListSubtitle));
            View iconView = holder.icon;
            // The icon and container each carry their item as a tag, which the click listeners
            // read back instead of capturing the position.
            iconView.setTag(item);
            iconView.setOnClickListener(new IconClickListener());
            View container = holder.container;
            container.setTag(item);
            // Loads the tagged item's URL in the tab manager with -1 and false, stores the
            // returned match only when it has a replacement, then dismisses through the callback
            // holder.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SiteDataAdapter adapter = SiteDataAdapter.this;
                    try {
                        if (adapter.getDialog().callback != null) {
                            SiteDataItem tag = (SiteDataItem) view.getTag();
                            ActivityCallbackHolder callback = adapter.getDialog().callback;
                            String url = tag.url;
                            callback.getClass();
                            SearchMatchStore.SearchMatch match = MainActivity.tabManager.loadInputOrSearch(url, -1, false);
                            if (match.replacement != null) {
                                SearchMatchStore.saveMatch(callback.activity, match);
                            }
                            callback.callback.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Removes the container's background drawable on every bind.
            container.setBackground(null);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, since RecyclerView attaches row views
            // itself.
            View view = this.inflater.inflate(2131492933, parent, false);
            return new SiteDataDialog.ResultViewHolder(view);
        }

        /**
         * Hands the tagged item to ClickGuard along with an ActionCallback of kind 7; does nothing
         * when the dialog has no callback holder.
         */
        public final class IconClickListener implements View.OnClickListener {
            public final SiteDataAdapter parent = SiteDataAdapter.this;

            @Override
            public final void onClick(View view) {
                try {
                    if (SiteDataDialog.this.callback != null) {
                        SiteDataItem tag = (SiteDataItem) view.getTag();
                        ClickGuard.guard(view, new ActionCallback(7, this, tag));
                    }
                } catch (Exception e) {
                }
            }
        }

        // Shows the loaded icon, either directly or via the UI thread.
        public final class IconCallback implements ImageCache.BitmapCallback {
            public final SiteDataDialog.ResultViewHolder holder;

            public IconCallback(SiteDataDialog.ResultViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public final void onBitmapLoaded(Bitmap bitmap) {
                // Sets the icon on whatever thread delivers the result, using the bundled image
                // resource when the bitmap is null.
                ImageView icon = this.holder.icon;
                try {
                    if (bitmap != null) {
                        icon.setImageBitmap(bitmap);
                    } else {
                        icon.setImageResource(2131623947);
                    }
                    icon.invalidate();
                } catch (Exception e) {
                }
            }

            /**
             * On failure the bitmap, possibly null, is applied on the UI thread through
             * ThumbnailUpdateRunnable, which uses the same null fallback.
             */
            @Override
            public final void onBitmapFailed(Bitmap bitmap) {
                try {
                    SiteDataDialog.this.activity.runOnUiThread(new ThumbnailUpdateRunnable(this, bitmap));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A title and URL pair: searchRunnable filters on the title, and a row click loads the URL.
     */
    public static final class SiteDataItem {
        public String title;
        public String url;
    }

    /**
     * Looks up the row's icon, two text views and clickable container once per holder, so binding
     * needs no view lookups.
     */
    final public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView urlView;
        public final TextView titleView;
        public final LinearLayout container;

        public ResultViewHolder(View view) {
            super(view);
            FrameLayout frame = (FrameLayout) view.findViewById(2131296372);
            this.icon = (ImageView) view.findViewById(2131296593);
            this.urlView = (TextView) view.findViewById(2131296495);
            this.titleView = (TextView) view.findViewById(2131296935);
            this.container = (LinearLayout) view.findViewById(2131296729);
        }
    }
}
