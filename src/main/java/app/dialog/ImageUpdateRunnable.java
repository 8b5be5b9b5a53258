/*
 * Puts a loaded bitmap into a history row's icon view, showing a bundled image resource instead
 * when the bitmap is null, then invalidates the view.
 */
package app.dialog;

import android.graphics.Bitmap;

final public class ImageUpdateRunnable implements Runnable {
    public final HistoryAdapter.IconCallback callback;
    public final Bitmap bitmap;

    public ImageUpdateRunnable(HistoryAdapter.IconCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Exceptions, such as from a holder whose icon is missing, are swallowed.
        try {
            Bitmap image = this.bitmap;
            HistoryAdapter.IconCallback target = this.callback;
            if (image != null) {
                target.holder.icon.setImageBitmap(image);
            } else {
                target.holder.icon.setImageResource(2131623947);
            }
            target.holder.icon.invalidate();
        } catch (Exception e) {
        }
    }
}
