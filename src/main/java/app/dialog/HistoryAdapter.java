/*
 * List adapter over a session history list held in a HistoryListHolder, filtered by HistoryMode
 * and shown newest first. The constructor copies the matching items once into FilterEntry objects:
 * history index in count, current-item flag in enabled, title in value, URI in label. getView
 * inflates a row, requests its icon asynchronously through ImageCache and wires the row and icon
 * clicks. Clicks act only after onItemActionListener is set; a row tap moves the current tab's
 * session to the stored index.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import version.info.ActionCallback;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;

import app.filter.FilterEntry;
import app.filter.HistoryItemHolder;
import app.filter.HistoryListHolder;
import app.filter.HistoryMode;

import java.util.ArrayList;

import app.cache.ClickGuard;
import app.cache.ImageCache;
import app.cache.ThemeColors;

public final class HistoryAdapter extends BaseAdapter {

	public final MainActivity activity;
	public final Context context;

	public final HistoryMode mode;

	public final ArrayList<FilterEntry> entries = new ArrayList<FilterEntry>();

	public final String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.1 Safari/605.1.15";
	public final int timeoutMs = 5000;
	
	// -------------------------------------------------------------------------------------------------

	public HistoryAdapter(MainActivity activity, HistoryMode mode, HistoryListHolder history) {

		// The base context is used for inflating and string lookups, while the activity is kept
		// for posting icon updates to the UI thread.
		context = activity.getBaseContext();
		this.activity = activity;
		this.mode = mode;
		// With no history list, idx is -1 and n is 0, so the adapter stays empty.
		int idx = (history.historyList != null ? history.historyList.getCurrentIndex() : -1);

		for(int i = 0, n = (history.historyList != null ? history.historyList.size() : 0); i < n; i++) {
			
			HistoryItemHolder historyHolder =
				(history.historyList != null && i >= 0 && i < history.historyList.size() ?
						new HistoryItemHolder(history.historyList.get(i))
						:null);
			
			FilterEntry newEntry = new FilterEntry();
			// ordinal 0 lists every entry, 1 only the entries before the current one, 2 only those after it
			int ordinal = mode.ordinal();
			// With 5 items and idx 2, ordinal 1 keeps 0 and 1 and ordinal 2 keeps 3 and 4. The
			// current item 2 appears only with ordinal 0.
			if (ordinal == 0 || (ordinal != 1 ? ordinal == 2 && i > idx : i < idx)) {
				// count keeps the original history index, so a tap can call gotoHistoryIndex after
				// the list order has been reversed.
				newEntry.count = i;
				// Only ordinal 0 includes the current index, so only that mode can produce a
				// highlighted entry.
				newEntry.enabled = (i == idx);
				newEntry.value = historyHolder.historyItem.getTitle();
				// A title equal to this fixed data URI is shown as the app name instead; the URI
				// below is treated the same way.
				if (newEntry.value.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")) {
					newEntry.value = context.getString(R.string.app_name);
				}
				newEntry.label = historyHolder.historyItem.getUri();
				if (newEntry.label.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")) {
					newEntry.label = context.getString(R.string.app_name);
				}
				// Inserting at position 0 reverses the order, so history items 0 to 4 are listed
				// as 4, 3, 2, 1, 0 with the newest on top.
				entries.add(0,newEntry);
			}
		}
	}

	@Override
	public final int getCount() {
		return entries.size();
	}

	@Override
	public final Object getItem(int index ) {
		return entries.get(index);
	}

	@Override
	public final long getItemId(int i) {
		// Every row reports id 0, so a row is identified by its position or its FilterEntry.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		final FilterEntry entry =  entries.get(position);
		// A new holder and row are built on every call and convertView is not reused, so each call
		// also starts a fresh icon request.
		final HistoryViewHolder holder = new HistoryViewHolder();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Identificador XML do layout das linhas
		View root = inflater.inflate(R.layout.entry, parent, false);
		
		// Identificador XML do layout dos ícones
		FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.iconlayout);

		// Identificador XML usado para o ícone do site
		holder.icon = (ImageView) root.findViewById(R.id.icon);

		// Identificador XML usado para o texto link
		holder.urlView = (TextView) root.findViewById(R.id.text);

		// Identificador XML usado para o texto de navegação
		holder.titleView = (TextView) root.findViewById(R.id.textsummary);

		// Identificador XML usado para destacar a seleção do menu
		holder.container = (LinearLayout) root.findViewById(R.id.imageinfocontainer);

		// ------------------- definir valores para os campos
		root.setTag(holder);
		
		// domain stays empty if parsing throws. For the fixed data URI it becomes the app name,
		// otherwise the URI's host, which is null for URIs without one.
		String domain = "";
		try {
			Uri uri = Uri.parse(entry.label);
			domain = (entry.label
					.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")
					? context.getApplicationContext().getString(R.string.app_name) :uri.getHost());
		} catch (Exception e) { /* ignora */ }

		// Title
		if (entry.value.equals("")) {
			holder.titleView.setText(domain);
		} else {
			holder.titleView.setText(entry.value);
		}
		holder.titleView.setTextColor(ThemeColors.getColor(R.attr.bottomBarButtonBitmapColor));
		
		// The callback is bound to this row's holder; since rows are never reused, a late result
		// cannot land on another entry's row.
		final ImageCache.BitmapCallback iconCallback = new IconCallback(holder);
			// send icon threaded request
			ImageCache.loadIconAsync(context, entry.label, userAgent, timeoutMs, iconCallback);
			
			// URL setup
			if (entry.label
					.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")) {
				// For the fixed data URI the URL line is left blank instead of showing the raw
				// URI.
				holder.urlView.setText("");
			} else {
				holder.urlView.setText(entry.label);
			}
			holder.urlView.setTextColor(ThemeColors.getColor(R.attr.bottomBarURLBitmapColor));
			
			// The entry is stored as the tag so the shared listeners can recover it from the
			// clicked view.
			holder.icon.setTag(entry);
			holder.icon.setOnClickListener(new IconClickListener());
			
			holder.container.setTag(entry);
			holder.container.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) { try { if(onItemActionListener != null) {
					FilterEntry tag = (FilterEntry) v.getTag();
					MainActivity.HistoryListener listener = onItemActionListener;
					// Moves the current tab's session to the entry's original history index, then
					// closes the menus through the listener's activity.
					MainActivity.tabManager.getCurrentTabInfo().session.gotoHistoryIndex(tag.count);
					listener.activity.closeMenus();
				}} catch(Exception ex) { }
			}});
			
			// Highlight the current entry
			if (entry.enabled) {
				// Only the entry flagged as current gets the highlight background.
				holder.container.setBackgroundResource(R.drawable.selectableitembackground);
			} else {
				holder.container.setBackground(null);
			}		
			
		return root;
	}
	
	// ---------------------------------------------------------------------------------
	
	public MainActivity.HistoryListener onItemActionListener = null;
	
	// ---------------------------------------------------------------------------------
	
	/**
	 * Icon tap: handed to ClickGuard with ActionCallback kind 8, which jumps to the entry's history
	 * index. Only fires when a listener is attached; without one, clicks on the icon are ignored.
	 */
	public final class IconClickListener implements View.OnClickListener {
		/**
		 * Lets a receiver of this listener, such as the ActionCallback it passes itself to, reach
		 * the enclosing adapter.
		 */
		public final HistoryAdapter outer = HistoryAdapter.this;

		@Override
		public final void onClick(View v) { try { if(onItemActionListener != null) { ClickGuard.guard(v, new ActionCallback(8, this, (FilterEntry) v.getTag())); }} catch(Exception ex) { }
		}
	}

	/**
	 * Receives the result of one row's asynchronous icon load. A loaded bitmap is set directly; a
	 * null one falls back to the globe drawable.
	 */
	public final class IconCallback implements ImageCache.BitmapCallback {
		public final HistoryViewHolder holder;

		public IconCallback(HistoryViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onBitmapLoaded(Bitmap image) {
			try {
				if(image != null) {
					holder.icon.setImageBitmap(image);
				} else {
					holder.icon.setImageResource(R.drawable.mozac_ic_global_24);
				}
				holder.icon.invalidate();
			} catch (Exception ex) { }
		}

		@Override
		public void onBitmapFailed(Bitmap image) {
			try {		
				// The failure path does not touch the view here; it hands the bitmap to
				// ImageUpdateRunnable, posted to the UI thread through the activity.
				activity.runOnUiThread(new ImageUpdateRunnable(this,image));
			} catch(Exception ex) { }
		}
	}

	/**
	 * Views of one inflated row, set as the row's tag and captured by its IconCallback.
	 */
	public static final class HistoryViewHolder {
		public ImageView icon;
		public TextView urlView;
		public TextView titleView;
		public LinearLayout container;
	}
}
