/*
 * Popup menu dismiss listener with an empty body, so dismissing triggers nothing more.
 */
package app.browser.callbacks;

import android.widget.PopupMenu;

public final class EmptyPopupDismissListener implements PopupMenu.OnDismissListener {
    @Override
    public final void onDismiss(PopupMenu popupMenu) {
        // nothing to do
    }
}
