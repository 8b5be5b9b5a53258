/*
 * Pairs a MainActivity with a favorites namespace in an immutable holder that has no behavior of
 * its own.
 */
package app.browser.callbacks;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.ext.Favorites;

public final class FavoritesHolder {

    public final MainActivity activity;
    public final Favorites.Namespace namespace;

    public FavoritesHolder(MainActivity activity, Favorites.Namespace namespace) {
        this.activity = activity;
        this.namespace = namespace;
    }
}
