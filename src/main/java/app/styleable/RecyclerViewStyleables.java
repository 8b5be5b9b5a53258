/*
 * Forwards a view's styled-attribute data to RecyclerView.saveAttributeDataForStyleable, always
 * passing 0 as the default style resource.
 */
package app.styleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewStyleables {
    public static void saveStyleableData(RecyclerView view, Context context, int[] attrs,
        AttributeSet set, TypedArray a, int defStyleAttr) {
        view.saveAttributeDataForStyleable(context, attrs, set, a, defStyleAttr, 0);
    }
}
