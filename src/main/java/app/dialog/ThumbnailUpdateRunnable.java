/*
 * Applies an icon result to a site data row on the thread it runs on, which IconCallback makes the
 * UI thread; a null bitmap shows a bundled image resource instead.
 */
package app.dialog;

import android.graphics.Bitmap;

public final class ThumbnailUpdateRunnable implements Runnable {
   public final SiteDataDialog.SiteDataAdapter.IconCallback callback;
   public final Bitmap bitmap;

   public ThumbnailUpdateRunnable(SiteDataDialog.SiteDataAdapter.IconCallback callback, Bitmap bitmap) {
      this.callback = callback;
      this.bitmap = bitmap;
   }

   @Override
   public final void run() {
      try {
         Bitmap image = this.bitmap;
         SiteDataDialog.SiteDataAdapter.IconCallback target = this.callback;
         if (image != null) {
            target.holder.icon.setImageBitmap(image);
         } else {
            target.holder.icon.setImageResource(2131623947);
         }
         // Invalidates so the new image is drawn; exceptions are swallowed.
         target.holder.icon.invalidate();
      } catch (Exception e) {
      }
   }
}
