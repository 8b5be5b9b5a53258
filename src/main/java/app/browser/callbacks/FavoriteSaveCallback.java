/*
 * Saves an edited favorite when the input dialog returns. The URI comes from the grid item, the
 * title and label from the dialog, and the source, namespace, tag and position from the favorite
 * found when the menu opened.
 */
package app.browser.callbacks;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.DragListGridView;
import com.pelrelio.geckobrowser.ext.Favorites;

import app.dialog.DialogHelper;

public final class FavoriteSaveCallback implements DialogHelper.InputCallback {

    public final MainActivity activity;
    public final DragListGridView.Item item;
    public final Favorites.Item favorite;
    public final int position;

    public FavoriteSaveCallback(MainActivity activity, DragListGridView.Item item, Favorites.Item favorite, int position) {
        this.activity = activity;
        this.item = item;
        this.favorite = favorite;
        this.position = position;
    }

    @Override
    public void onInput(String newTitle, String newLabel) {
        try {
            Favorites favManager = activity.favorites;
            String uri = item.tooltip;
            String label = newLabel;

            Favorites.Item fav = favorite;
            int source = fav.source;
            String namespace = fav.namespace;
            int tag = fav.tag;

            String title = newTitle;

            // The first dialog value becomes the title and the second the label, but saveItem
            // takes the label before the title. Any failure drops the save silently.
            favManager.saveItem(uri, label, title, source, namespace, tag, position);
        } catch (Exception ignored) {
        }
    }
}
