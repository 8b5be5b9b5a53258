/*
 * A search provider list built on SearchProviders, with a nested adapter that shows each provider
 * as a row. The adapter copies the static SearchProviders.items at construction and registers as a
 * default SharedPreferences listener. When the searchprovider key changes, it reloads the
 * providers, rebuilds its copy and reports the selected index to the listening controller's
 * activity. Each row fills the provider URL with the device language to find its domain, loads the
 * icon asynchronously and wires icon and row taps.
 */
package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.pelrelio.browser.SearchController;
import com.pelrelio.geckobrowser.ext.SearchProviders;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

import android.preference.PreferenceManager;

import app.cache.ClickGuard;
import app.cache.ImageCache;
import app.cache.ThemeColors;

public final class SearchProviderList extends SearchProviders {

	public static final int DEFAULT_INDEX;
	static {
		DEFAULT_INDEX = 0;
	}

	// -------------------------------------------------------------------------------------------------

	public SearchProviderList(Context context) {
		super(context);
	}

	// -------------------------------------------------------------------------------------------------

	public static final class SearchProviderAdapter extends BaseAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * A fixed browser user agent and a 5000 ms timeout are passed to every icon request.
		 */
		public final String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.1 Safari/605.1.15";
		public final int timeoutMs = 5000;
		
		public final MainActivity activity;
		public final Context context;

		/**
		 * A copy of SearchProviders.items, refilled only by onSharedPreferenceChanged when the
		 * searchprovider key changes.
		 */
		public final ArrayList<Item> items = new ArrayList<Item>();
		/**
		 * Text placed before the provider name in each row's title through the
		 * searchproviders_searchfor string. It is empty until assigned.
		 */
		public String prefix = "";

		// -------------------------------------------------------------------------------------------------

		public SearchProviderAdapter(MainActivity activity) {

			context = activity.getBaseContext();
			this.activity = activity;

			// --------------------------------------------------------------------- provedores

			for (Item item : SearchProviders.items) {
				this.items.add(item);
			}
			// With this registration, a change to the searchprovider preference rebuilds items
			// while the adapter is registered.
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
		}

		// -------------------------------------------------------------------------------------------------

		/**
		 * Retorna o índice selecionado, ou -1 se estiver fora da lista
		 * @return valor selecionado
		 */
		public final int getSelectedIndex() {
			try {
				int selectedIndex = SearchProviders.selectedIndex;
				// With 4 items, a stored index of 3 is returned and 4 or -1 give -1. Any exception
				// also gives -1.
				return ((selectedIndex >= 0) && (selectedIndex < items.size()) ? SearchProviders.selectedIndex : -1);
			} catch (Exception ex) {
				return -1;
			}
		}

		/**
		 * Retorna o índice do provedor com o mesmo URL na lista de provedores de pesquisa
		 * @param holder item contendo os detalhes do provedor de pesquisa
		 * @return índice do item, ou -1 se não existir
		 */
		public final int indexOfItem(Item holder) {
			try {
				for (int i = 0; i < items.size(); i++) {
					// Providers match by URL alone, so the first entry with an equal URL wins
					// whatever its title. A null holder, or a provider with a null URL reached
					// before a match, ends in the catch and gives -1.
					if (items.get(i).url.equals(holder.url)) {
						return i;
					}
				}
			} catch (Exception ex) { }

			return -1;
		}

		// -------------------------------------------------- adaptador de lista

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int id) {
			// Every row reports id 0, so rows are identified by position or by their Item.
			return 0;
		}

		@Override
		public final View getView(
						int position, 
						View convertView, 
						ViewGroup parent) {
			
			final Item item = items.get(position);
			// A row is inflated anew on every call and convertView is ignored, so each call also
			// starts a new icon request.
			final SearchProviderViewHolder holder = new SearchProviderViewHolder();
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View root = inflater.inflate(R.layout.searchproviderentry, parent, false);
			{
				FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.iconlayout);
	
				holder.icon = (ImageView) root.findViewById(R.id.icon);
				holder.titleView = (TextView) root.findViewById(R.id.searchprovidertext);
				holder.urlView = (TextView) root.findViewById(R.id.searchprovidersummary);
				holder.container = (LinearLayout) root.findViewById(R.id.searchproviderinfocontainer);
			}
			root.setTag(holder);
			
			// ------------------- define valores para o campos
			
			String domain = "";
			String url = item.url;
			try {
				domain = Uri.parse(MessageFormat.format(url, Locale.getDefault().getLanguage())).getHost();
			} catch (Exception ex) { }
			
			// Calcular domínio do ícone
			try {
				// The URL is formatted again for the icon request; on failure the request gets an
				// empty URL.
				url = MessageFormat.format(url, Locale.getDefault().getLanguage());
			} catch (Exception ex) { 
				url = "";
			}
			
			// domínio do provedor
			if (item.title.equals("")) {
				// A provider without a title shows its domain on this line instead.
				holder.urlView.setText(domain);
			} else {
				holder.urlView.setText(item.title);
			}
			holder.urlView.setTextColor(ThemeColors.getColor(R.attr.bottomBarURLBitmapColor));
			
			// ícones de ligações
		    ImageCache.BitmapCallback iconCallback = new ImageCache.BitmapCallback() {
				// A loaded bitmap is applied in place; a null one falls back to the globe
				// drawable.
				@Override
				public void onBitmapLoaded(Bitmap image) {
					try {
						if(image != null) {
							holder.icon.setImageBitmap(image);
						} else {
							holder.icon.setImageResource(R.drawable.mozac_ic_global_24);
						}
					} catch (Exception ex) { }
				}
				@Override
				public void onBitmapFailed(Bitmap image) {
					try {		
						// Failures go through BitmapSetRunnable on the UI thread, which applies
						// the same bitmap-or-globe choice and also invalidates the icon.
						activity.runOnUiThread(new BitmapSetRunnable(holder,image));
					} catch(Exception ex) { }
				}};
			ImageCache.loadIconAsync(context, url, userAgent, timeoutMs, iconCallback);
			
			// url
			holder.titleView.setText(context.getString(R.string.searchproviders_searchfor, prefix, item.title));
			holder.titleView.setTextColor(ThemeColors.getColor(R.attr.bottomBarButtonBitmapColor));
			
			// tag holders
			holder.icon.setTag(item);
			// The icon reacts only once listener is set; ClickGuard then receives an
			// ActionCallback of action 9 with this adapter and the tapped provider.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View icon) {
					try { 
						if(listener != null) {
							ClickGuard.guard(icon, new ActionCallback(9, SearchProviderAdapter.this, (Item) icon.getTag()));
						}
					} catch(Exception ex) { }
			}});
			holder.container.setTag(item);
			// Row taps go to ParamClickListener with kind 1 and this provider, whether or not
			// listener is set.
			holder.container.setOnClickListener(new ParamClickListener(1, this, item));

			return root;
		}

		/**
		 * Views of one row, stored as the row's tag and captured by its icon callback and
		 * BitmapSetRunnable.
		 */
		public final static class SearchProviderViewHolder {
			public ImageView icon;
			public TextView titleView;
			public TextView urlView;
			public LinearLayout container;
		}

		// ---------------------------------------------------------------------------------

		public SearchController listener = null;

		// ---------------------------------------------------------------------------------

		@Override
		public final void onSharedPreferenceChanged(SharedPreferences pref, String key) {
			try {
				// Only the searchprovider key triggers a reload; other keys are ignored, and a
				// null key ends in the catch.
				if (key.equals("searchprovider")) {

					// Because clearing comes first, items stays empty if load throws, since the
					// catch skips the refill.
					items.clear();

					final Context context = this.context;

					// Reloads the static provider list and selectedIndex; the loop below copies
					// the refreshed list.
					SearchProviders.load(context);

					for (Item item : SearchProviders.items) {
						items.add(item);
					}
					// Tells attached views that the old data is no longer valid, so they rebuild
					// from the new items.
					notifyDataSetInvalidated();

					if (listener != null) {					
						MainActivity listenerActivity = listener.activity;
						// The raw selectedIndex is passed, not getSelectedIndex, so the value
						// reaches the activity without the range check.
						listenerActivity.updateSearchProvider(SearchProviders.selectedIndex);
					}
				}
			} catch (Exception ex) { }
		}
	}
}
