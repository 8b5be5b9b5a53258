/*
 * Sets a search provider row's icon to the given bitmap, or to the globe drawable when it is null,
 * then invalidates the icon so it redraws.
 */
package app.dialog;

import android.graphics.Bitmap;

import com.pelrelio.browser.R;

public final class BitmapSetRunnable implements Runnable {

	public final SearchProviderList.SearchProviderAdapter.SearchProviderViewHolder holder;
	public final Bitmap image;

	public BitmapSetRunnable(SearchProviderList.SearchProviderAdapter.SearchProviderViewHolder holder, Bitmap image) {
		this.holder = holder;
		this.image = image;
	}

	@Override
	public final void run() {
		try {
			if (image != null) {
				holder.icon.setImageBitmap(image);
			} else {
				holder.icon.setImageResource(R.drawable.mozac_ic_global_24);
			}
			holder.icon.invalidate();
		} catch (Exception ex) { } 
	}
};
