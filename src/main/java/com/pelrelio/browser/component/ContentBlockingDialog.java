/*
 * Shows a centred dialog listing a page's content-blocking events. Each row shows the event's
 * host, a category label and a cached favicon; when there are no events, a placeholder text shows
 * instead. showEvents stores the host activity and settings, copies the events into the shared
 * events list and builds a new adapter before showing. The inner adapter reads that same list and
 * hostActivity at bind time, so hostActivity must be set before populate runs. The shield icon
 * shows whether blocking is on, and both show paths re-attach the footer click and dismiss
 * listeners.
 */
package com.pelrelio.browser.component;

import app.browser.callbacks.ActionClickListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageCache;
import app.cache.ThemeColors;
import app.dialog.DismissListener;

import app.settings.BlockingSettings;

import com.pelrelio.browser.R;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.util.ArrayList;

import org.mozilla.geckoview.ContentBlocking;

public final class ContentBlockingDialog extends Dialog implements View.OnCreateContextMenuListener {
    /**
     * Compared with an event's anti-tracking category; only this value is labelled "none", and any
     * other value is labelled "other".
     */
    public static final int NONE = 0;

    /**
     * Backing list for the adapter, refilled in place by populate, so the adapter built there sees
     * the new contents.
     */
    public final ArrayList<ContentBlocking.BlockEvent> events = new ArrayList<>();
    public final RecyclerView eventList;
    /**
     * Set back to true on every show, whether through showEvents or show().
     */
    public boolean pendingRefresh = true;
    public final ImageView shieldIcon;
    public final LinearLayout footer;
    public final TextView emptyView;

    public @NonNull AppCompatActivity hostActivity;
    public @NonNull BlockingSettings settings;

    public ContentBlockingDialog(@NonNull Context context) {
        // Wrapping the context applies the card dialog style to the dialog and to the views
        // inflated from its layout.
        super(new ContextThemeWrapper(context, R.style.CardDialogStyle));
        setContentView(R.layout.custom_alert_dialog);

        eventList = findViewById(R.id.domain_list);
        // A vertical, non-reversed list in which each event becomes one row.
        eventList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        emptyView = findViewById(R.id.nosites);
        footer = findViewById(R.id.footer);

        shieldIcon = findViewById(R.id.shield_icon);
    }

    public void showEvents(@NonNull AppCompatActivity settingsFragment,
            @NonNull ArrayList<ContentBlocking.BlockEvent> blockEvents,
            @NonNull BlockingSettings settings) {
        // Assigned before populate because populate and the adapter's bind step both read
        // hostActivity.
        hostActivity = settingsFragment;
        this.settings = settings;
        pendingRefresh = true;

        populate(blockEvents);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;

        footer.setOnClickListener(new ActionClickListener(this, 4));

        setOnDismissListener(new DismissListener(this, 1));

        // Selects the blue shield when blocking is on for this activity and the white one when it
        // is off.
        final boolean enabled = GeckoTabManager.isBlockingEnabled(hostActivity);
        shieldIcon.setImageDrawable(settingsFragment.getDrawable(enabled ? R.drawable.ic_info_shield_blue_generic : R.drawable.ic_info_shield_white_generic));

        // Calls the base show directly, so the override below, which would set the same listeners
        // again, is not run.
        super.show();
    }

    /**
     * Copies the events instead of keeping the caller's list, so later changes to that list reach
     * the adapter only when populate runs again. An empty input hides the list and shows the
     * no-sites text; any other input does the reverse. It needs hostActivity set, because the
     * adapter is built from its base context.
     */
    public void populate(ArrayList<ContentBlocking.BlockEvent> blockEvents) {
        events.clear();
        for (ContentBlocking.BlockEvent e : blockEvents) {
            events.add(e);
        }

        final EventAdapter adapter = new EventAdapter(hostActivity.getBaseContext());
        eventList.setAdapter(adapter);
        eventList.setVisibility( events.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility( events.size() == 0 ? View.VISIBLE : View.GONE );
    }

    @Override
    public void show() {
        pendingRefresh = true;
        // Re-attaches the same footer action and dismiss listener as showEvents, so a dialog
        // reopened with show() behaves the same way.
        footer.setOnClickListener(new ActionClickListener(this, 4));
        setOnDismissListener(new DismissListener(this, 1));
        super.show();
    }

    public final class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;

        public EventAdapter(final Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = inflater.inflate(R.layout.element_item, parent, false);
            return new EventViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, final int position) {
            // The position indexes straight into the outer events list, whose size getItemCount
            // reports.
            ContentBlocking.BlockEvent current = events.get(position);
            EventViewHolder holder = (EventViewHolder)genericHolder;
            // The hidden remove icon carries its event as a tag, so a handler on it can find which
            // event the row shows.
            holder.removeView.setTag(current);
            String internalCategory = current.getAntiTrackingCategory() == NONE ? "none" : "other";
            holder.categoryView.setText(internalCategory);

            // getHost returns null for a URI with no host part, and the cache lookup below is then
            // skipped.
            var host = Uri.parse(current.uri).getHost();
            holder.hostView.setText(host);

            var context = hostActivity.getApplicationContext();
            // Sets the shared cache's application context only on first use; later binds leave it
            // alone.
            if (ImageCache.appContext == null) {
                ImageCache.appContext = context.getApplicationContext();
            }
            // Favicons are cached by host name
            Bitmap bitmap = null;
            if (host != null && ImageCache.memoryCache.containsKey(host)) {
                bitmap = (Bitmap) ImageCache.memoryCache.get(host);
            }
            // A cache miss or a null host falls back to the generic domain icon, which also
            // replaces any favicon left over from a recycled row.
            if(bitmap != null)
                holder.faviconView.setImageBitmap(bitmap);
            else
                holder.faviconView.setImageResource(R.drawable.ic_material_domain);

            // Text colour and background are set again on each bind, so a recycled row does not
            // keep another row's styling.
            holder.hostView.setTextColor(ThemeColors.getColor(R.attr.colorOnSurface));
            holder.rowContainer.setBackground(null);
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids shift when events are added or removed.
            return position;
        }
    }

    public static final class EventViewHolder extends RecyclerView.ViewHolder {
        public final ImageView faviconView;
        public final ImageView removeView;
        public final TextView hostView;
        public final TextView categoryView;
        public final LinearLayout rowContainer;

        public EventViewHolder(final View itemView) {
            super(itemView);
            FrameLayout iconContainer = itemView.findViewById(R.id.site_icon_container);
            faviconView = itemView.findViewById(R.id.site_icon);
            removeView = itemView.findViewById(R.id.remove_icon);
            // The remove icon and the secondary text are hidden for every row; only the favicon,
            // host and category stay visible.
            removeView.setVisibility(View.GONE);
            hostView = itemView.findViewById(R.id.site_name);
            categoryView = itemView.findViewById(R.id.site_status);
            rowContainer = itemView.findViewById(R.id.row_domain);
            TextView siteText = itemView.findViewById(R.id.site_text);
            siteText.setVisibility(View.GONE);
        }
    }
}
