/*
 * Applies a captured thumbnail bitmap: it sets the bitmap on the activity's thumbnail view and
 * stores it for the tab snapshot through MainActivity.applyThumbnail. Kind 0 then also notifies
 * every section's grid adapter.
 */
package app.browser.callbacks;

import android.graphics.Bitmap;

import com.pelrelio.browser.ThumbnailCallbackImpl;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.DragListView;

import app.filter.SessionInfo;

public final class BitmapApplyTask implements Runnable {

    public final ThumbnailCallbackImpl activityHolder;
    public final Bitmap bitmap;
    public final SessionInfo tab;
    /**
     * Only 0 selects the extra grid refresh. Every other value takes the default path.
     */
    public final int kind;

    public BitmapApplyTask(ThumbnailCallbackImpl holder, Bitmap bmp, SessionInfo snapshot, int kindCode) {
        this.kind = kindCode;
        this.activityHolder = holder;
        this.bitmap = bmp;
        this.tab = snapshot;
    }

    @Override
    public void run() {
        Bitmap bmp = this.bitmap;
        SessionInfo snapshot = this.tab;
        MainActivity activity = this.activityHolder.activity;
        switch (this.kind) {

            // Kind 0 also refreshes every list section's adapter.
            case 0:
                try {
                    // Exceptions are swallowed, so a failure here also skips applyThumbnail and
                    // the adapter refresh.
                    activity.thumbnailView.setImageBitmap(bmp);
                    MainActivity.applyThumbnail(activity, snapshot, bmp);
                    // Runs after applyThumbnail, so the adapters are notified once the snapshot
                    // has been updated.
                    for (DragListView.DragViewHolder section : activity.tabAdapter.holders) {
                        section.gridAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
                return;

            default:
                try {
                    // A failure here silently skips applyThumbnail as well.
                    activity.thumbnailView.setImageBitmap(bmp);
                    MainActivity.applyThumbnail(activity, snapshot, bmp);
                } catch (Exception ignored) {
                }
                return;
        }
    }
}
