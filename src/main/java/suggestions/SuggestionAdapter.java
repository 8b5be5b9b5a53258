package suggestions;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter of the suggestion rows; each row shows the item's title.
 */
public final class SuggestionAdapter extends ArrayAdapter<SuggestionItem> {

    public SuggestionAdapter(Context context, List<SuggestionItem> items) {
        // This row layout shows each item's toString, which SuggestionItem returns as its title.
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
