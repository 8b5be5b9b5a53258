package sorting;

import com.pelrelio.geckobrowser.ext.Favorites;

import java.util.Comparator;

/**
 * Orders favorites by their stored position, lowest first. Kinds 3 and 4 compare namespaces,
 * kind 5 compares items.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (kind) {
            case 5:
                // Integer.compare rather than subtraction, so positions far apart cannot overflow
                // into the wrong sign.
                return Integer.compare(((Favorites.Item) o1).position, ((Favorites.Item) o2).position);
            // Every kind but 5 lands here, so kinds 3 and 4 share the namespace comparison.
            default:
                return Integer.compare(((Favorites.Namespace) o1).position, ((Favorites.Namespace) o2).position);
        }
    }
}
