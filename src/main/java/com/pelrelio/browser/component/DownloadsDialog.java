package com.pelrelio.browser.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.browser.DownloadOpener;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;

import java.util.ArrayList;

import app.dialog.DialogDismissListener;

/**
 * Lists the downloads DownloadManager knows (history, queue and the one being written) with their
 * state. A finished download opens on tap; the remove icon drops an entry. needsRefresh tells the
 * dismiss listener that the activity has to refresh.
 */
public final class DownloadsDialog extends Dialog {
    public final MainActivity.DownloadListener callbacks;
    public final DownloadManager manager;
    public final RecyclerView list;
    public final TextView emptyView;
    public final DownloadsAdapter adapter;
    public ArrayList<DownloadManager.DownloadItem> items = new ArrayList<>();
    public boolean needsRefresh = false;

    public DownloadsDialog(MainActivity.DownloadListener callbacks, DownloadManager manager) {
        // Wraps the activity in the AppCompat dialog theme so the dialog gets that style rather
        // than the activity's.
        super(new ContextThemeWrapper(callbacks.activity, R.style.Theme_AppCompat_Dialog));
        this.callbacks = callbacks;
        this.manager = manager;
        Context context = getContext();
        // 16 dp in pixels; a density of 2.0 gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.downloads_title);
        title.setTextSize(18);
        root.addView(title);

        emptyView = new TextView(context);
        emptyView.setText(R.string.downloads_empty);
        emptyView.setPadding(0, pad, 0, pad);
        root.addView(emptyView);

        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new DownloadsAdapter();
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // The dismiss listener gets the dialog itself so it can read needsRefresh.
        setOnDismissListener(new DialogDismissListener(this));
        // Must come last: refresh touches emptyView, list and adapter, which exist only from here
        // on.
        refresh();
    }

    /**
     * Reads the items again; called when the dialog opens and whenever a download changes.
     */
    public final void refresh() {
        // The adapter reads this field, so replacing the list and then notifying keeps count and
        // rows in step.
        items = manager.getAllItems();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * A completed item releases its document permission through removeItem; other history entries
     * are only forgotten, and queued ones leave the queue.
     */
    public final void remove(DownloadManager.DownloadItem item) {
        boolean removed;
        // Status 4 is the finished state, the one stateText shows as done.
        if (item.status == 4) {
            removed = manager.removeItem(item);
        } else {
            // Short-circuit: removeItem is only tried when the item was not in the history.
            removed = manager.removeFromHistory(item) || manager.removeItem(item);
        }
        // When neither removal reports success, nothing is marked or redrawn.
        if (removed) {
            needsRefresh = true;
            refresh();
        }
    }

    public static String stateText(Context context, DownloadManager.DownloadItem item) {
        switch (item.status) {
            case 0:
                return context.getString(R.string.download_state_queued);
            case 1:
                return context.getString(R.string.download_state_waiting);
            case 3:
                // A percentage only when the length is known and positive, which also rules out
                // dividing by zero. 100L keeps the product in long arithmetic; progress 512 of
                // length 2048 gives 25%.
                if (!item.indeterminated && item.length > 0) {
                    return context.getString(R.string.download_state_writing) + " " + (item.progress * 100L / item.length) + "%";
                }
                return context.getString(R.string.download_state_writing);
            case 4:
                return context.getString(R.string.download_state_done);
            case 5:
                return context.getString(R.string.download_state_failed);
            // Any other status, 2 included, shows as stopped.
            default:
                return context.getString(R.string.download_state_stopped);
        }
    }

    public final class DownloadsAdapter extends RecyclerView.Adapter<DownloadViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadViewHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            final DownloadManager.DownloadItem item = items.get(position);
            Context context = holder.itemView.getContext();
            // Falls back to the uri when there is no target file name, null or empty.
            String name = item.targetFileName != null && !item.targetFileName.equals("") ? item.targetFileName : item.uri;
            holder.nameView.setText(name);
            String domain = item.sessionDomain != null ? item.sessionDomain : "";
            // The " - domain" suffix only appears when a session domain is set.
            holder.stateView.setText(domain.equals("") ? stateText(context, item) : stateText(context, item) + " - " + domain);
            // Both listeners are set again on every bind because holders are recycled; each
            // captures the item bound now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on unfinished items do nothing.
                    if (item.status == 4) {
                        new DownloadOpener(callbacks.activity).openDownload(item);
                    }
                }
            });
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(item);
                }
            });
        }
    }

    public static final class DownloadViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView stateView;
        public final ImageView removeView;

        public DownloadViewHolder(Context context) {
            super(new LinearLayout(context));
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad, 0, pad);
            // A direct child of a RecyclerView needs RecyclerView.LayoutParams.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            nameView = new TextView(context);
            stateView = new TextView(context);
            texts.addView(nameView);
            texts.addView(stateView);
            // Zero width with weight 1 lets the texts take whatever the delete icon leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            removeView = new ImageView(context);
            removeView.setImageResource(android.R.drawable.ic_menu_delete);
            removeView.setContentDescription(context.getString(R.string.downloads_remove));
            // The icon is a 5 × 8 dp square, 40 dp.
            row.addView(removeView, new LinearLayout.LayoutParams(pad * 5, pad * 5));
        }
    }
}
