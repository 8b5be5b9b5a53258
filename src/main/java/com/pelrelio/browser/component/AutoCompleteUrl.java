/*
 * A single-line address and search field built on AutoCompleteTextView. It draws a left prefix (an
 * icon or a text) and, after the typed text, a gray inline completion. leftItems supplies the
 * prefix and the "Search with" rows. leftItemIndex picks the default item, and a valid
 * tmpLeftItemIndex overrides it. SuggestionAdapter's filter matches the typed text against a
 * snapshot of suggestions, sorts the matches by score with SuggestionComparator, and writes the
 * url of the first non-"Search with" match into completion, which onDraw paints. onMeasure
 * reserves left padding for the prefix once, and init wires the touch, key, click, focus, editor
 * and text listeners.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.pelrelio.browser.R;

import androidx.appcompat.content.res.AppCompatResources;
import app.cache.ImageCache;
import app.dialog.AutoCompleteTextWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AutoCompleteUrl extends AppCompatAutoCompleteTextView {
    /**
     * Color of the completion tail that onDraw paints after the typed text.
     */
    public int suggestionColor = 0;
    public int textColor = 0;
    /**
     * Color of the text prefix drawn when the used left item has no icon.
     */
    public int prefixColor = 0;
    /**
     * -1 means onMeasure has not yet reserved prefix padding. After that it holds the compound
     * left padding from that moment, so the reservation happens only once.
     */
    public float leftPadding = -1f;
    public float prefixPadding;
    /**
     * X offset where the completion tail starts, or -1 when onDraw drew no tail.
     */
    public float completionX = -1f;
    /**
     * Default left item. Values outside 0..size-1 are treated as none.
     */
    public int leftItemIndex = -1;
    /**
     * Overrides leftItemIndex while it is within 0..size-1. Any other value falls back to
     * leftItemIndex.
     */
    public int tmpLeftItemIndex = -1;
    /**
     * Written by the filter and read by onDraw. It is empty when no completion should be shown.
     */
    public String completion = "";
    public float lastWidth;
    /**
     * -1 until onMeasure fills in the summed glyph widths of "mm".
     */
    public float mmWidth = -1f;
    /**
     * When positive, the filter scales "Search with" icons to fit this square. init sets it to -1,
     * so those icons stay unscaled unless it is changed.
     */
    public int iconSize = -1;
    public ActionListener actionListener = null;
    public int innerPadding = 0;
    public int imeOptions = EditorInfo.IME_ACTION_SEARCH;
    public final static int ZERO = 0;

    public final ArrayList<LeftItem> leftItems = new ArrayList<>();

    /**
     * A left item without an icon is drawn as text and gets the default drawable in suggestion
     * rows.
     */
    public static final class LeftItem {
        public final String text;
        public BitmapDrawable icon;

        public LeftItem(String text) {
            this.text = text;
            this.icon = null;
        }
    }

    public static final class Suggestion {
        public final String title;
        public final String url;
        public final BitmapDrawable icon;
        public final int score;
        public final boolean isSearch;

        public Suggestion(String title, String url, BitmapDrawable icon, int score) {
            this.title = title;
            this.url = url;
            this.icon = icon;
            this.score = score;
            // Derived from the url. "example.com" gives false, and "cats and dogs" gives true.
            // "Search with" rows use the typed text as url, so when they are built from
            // non-URL-like input they count as searches.
            this.isSearch = !looksLikeUrl(url);
        }
    }

    /**
     * Backs the drop-down. Filtering always reads allSuggestions, a shallow clone taken at
     * construction, so the adapter's later clear and add calls never shrink the set that is
     * searched.
     */
    public static final class SuggestionAdapter extends ArrayAdapter<Suggestion> {
        public ArrayList<Suggestion> suggestions;
        /**
         * The "Search with" rows of the last filter run. Its size marks where the other matches
         * begin in the sorted buffer.
         */
        public final ArrayList<Suggestion> previousResults;
        public final ArrayList<Suggestion> allSuggestions;
        /**
         * Reused by every filter run and cleared at its start. publishResults works on a clone of
         * it.
         */
        public final ArrayList<Suggestion> resultBuffer;
        public final WeakReference<AutoCompleteUrl> urlRef;
        public final int itemLayout;
        public final SuggestionFilter filter = new SuggestionFilter();

        public SuggestionAdapter(AutoCompleteUrl url, ArrayList<Suggestion> suggestions) {
            super(url.getContext(), 2131492894, suggestions);
            this.urlRef = new WeakReference<>(url);
            this.suggestions = suggestions;
            this.previousResults = new ArrayList<>();
            this.allSuggestions = (ArrayList<Suggestion>) suggestions.clone();
            this.resultBuffer = new ArrayList<>();
            this.itemLayout = 2131492894;
        }

        @NonNull
        @Override
        public final Filter getFilter() {
            return filter;
        }

        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are inflated only when there is no recycled view to reuse.
            if (convertView == null)
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(itemLayout, null);
            Suggestion suggestion = suggestions.get(position);
            if (suggestion != null) {
                TextView title = convertView.findViewById(R.id.txtTitle);
                if (title != null) {
                    // A null or empty title hides the title view, so the row shows only the url.
                    if (suggestion.title != null && !suggestion.title.equals("")) {
                        title.setText(suggestion.title);
                        title.setVisibility(View.VISIBLE);
                    } else title.setVisibility(View.GONE);
                }

                TextView subTitle = convertView.findViewById(R.id.txtSubTitle);
                if (subTitle != null) subTitle.setText(suggestion.url);
                ImageView templateImage = convertView.findViewById(R.id.imageIcon);
                if (templateImage != null) {
                    if (suggestion.icon != null) templateImage.setImageDrawable(suggestion.icon);
                    else {
                        Context ctx = convertView.getContext().getApplicationContext();
                        templateImage.setImageDrawable(new BitmapDrawable(ctx.getResources(), ImageCache.drawableToBitmap(AppCompatResources.getDrawable(ctx, 2131623947))));
                    }
                }
            }
            return convertView;
        }

        public final class SuggestionFilter extends Filter {
            @NonNull
            @Override
            public final CharSequence convertResultToString(Object resultValue) {
                // Choosing a row puts its url in the field. For a "Search with" row that is the
                // lowercased typed text.
                String text = "";
                try {
                    if (resultValue != null) text = ((Suggestion)resultValue).url;
                } catch (Exception ignored) {}
                return text;
            }

            @NonNull
            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                SuggestionAdapter adapter = SuggestionAdapter.this;
                try {
                    // A null constraint yields empty results and leaves the buffers and completion
                    // untouched.
                    if (constraint == null) return new FilterResults();
                    AutoCompleteUrl urlEdit = adapter.urlRef.get();
                    adapter.previousResults.clear();
                    adapter.resultBuffer.clear();
                    String constraintLower = constraint.toString().toLowerCase();
                    boolean urlLike = looksLikeUrl(constraintLower);
                    // Only non-URL-like input gets one "Search with" row per left item. Each row
                    // has SEARCH_ITEM_SCORE so it sorts first. With two left items and input
                    // "Cats", two rows with url "cats" are added.
                    if (!urlLike) {
                        for (LeftItem item : urlEdit.leftItems) {
                            String as = "Search with " + item.text;
                            // A positive iconSize scales the item icon, or the default one, to fit
                            // iconSize x iconSize. Otherwise the icon is used as is.
                            if (urlEdit.iconSize > 0) {
                                Bitmap t;
                                if (item.icon != null) {
                                    t = item.icon.getBitmap();
                                }
                                else {
                                    Context applicationContext = urlEdit.getContext().getApplicationContext();
                                    t = new BitmapDrawable(applicationContext.getResources(), ImageCache.drawableToBitmap(AppCompatResources.getDrawable(applicationContext, 2131623947))).getBitmap();
                                }
                                t = scaleBitmap(t, urlEdit.iconSize, urlEdit.iconSize);
                                adapter.resultBuffer.add(new Suggestion(as, constraintLower, new BitmapDrawable(urlEdit.getResources(), t), SEARCH_ITEM_SCORE));
                            } else if (item.icon != null) {
                                adapter.resultBuffer.add(new Suggestion(as, constraintLower, item.icon, SEARCH_ITEM_SCORE));
                            } else {
                                Context applicationContext = urlEdit.getContext().getApplicationContext();
                                adapter.resultBuffer.add(new Suggestion(as, constraintLower, new BitmapDrawable(applicationContext.getResources(), ImageCache.drawableToBitmap(AppCompatResources.getDrawable(applicationContext, 2131623947))), SEARCH_ITEM_SCORE));
                            }
                        }
                        adapter.previousResults.addAll(adapter.resultBuffer);
                    }
                    for (Suggestion suggestion : adapter.allSuggestions) {
                        boolean isS = suggestion.isSearch;
                        if (urlLike) {
                            if (suggestion.url.toLowerCase().startsWith(constraintLower) && !isS) adapter.resultBuffer.add(suggestion);
                            else if (suggestion.url.toLowerCase().startsWith("www." + constraintLower) && !isS) adapter.resultBuffer.add(suggestion);
                        }
                        else if (!isS) {
                            boolean ok = false;
                            String[] b = new String[]{"http://" + constraintLower, "https://" + constraintLower, "http://www." + constraintLower, "https://www." + constraintLower, constraintLower};
                            for (final String a : b) {
                                if (suggestion.url.toLowerCase().startsWith(a)) {
                                    ok = true;
                                    break;
                                }
                            }
                            if (ok) adapter.resultBuffer.add(suggestion);
                        }
                        else if (suggestion.url.toLowerCase().contains(constraintLower)) adapter.resultBuffer.add(suggestion);
                    }
                    // Sorts by descending score. The "Search with" rows stay at the front unless
                    // another suggestion scores at or above SEARCH_ITEM_SCORE.
                    adapter.resultBuffer.sort(new SuggestionComparator());
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = adapter.resultBuffer;
                    filterResults.count = adapter.resultBuffer.size();

                    if (filterResults.count > 0 && urlEdit != null) {
                        // The first entry after the "Search with" rows becomes the inline
                        // completion. With 2 such rows and 3 matches, completion is the url of
                        // buffer[2]. With only the rows, it is empty.
                        int o = adapter.previousResults.size();
                        if (o < adapter.resultBuffer.size()) urlEdit.completion = adapter.resultBuffer.get(o).url;
                        else urlEdit.completion = "";
                    }
                    else if (urlEdit != null) urlEdit.completion = "";
                    return filterResults;
                } catch (Exception ignored) {}
                return new FilterResults();
            }

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                SuggestionAdapter adapter = SuggestionAdapter.this;
                try {
                    if (results.values != null) {
                        // Cloned because the next performFiltering run clears resultBuffer on the
                        // filter's worker thread.
                        ArrayList<Suggestion> suggestions = (ArrayList<Suggestion>) ((ArrayList)results.values).clone();
                        if (results.count > 0) {
                            adapter.clear();
                            for (final Suggestion suggestion : suggestions) {
                                adapter.add(suggestion);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // No matches leaves the old items in the adapter and only invalidates
                            // the list.
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                } catch (Exception ignored) {}
                try {
                    AutoCompleteUrl urlBox = adapter.urlRef.get();
                    if (urlBox != null) {
                        // The drop-down offset is set again from a dimension resource on each
                        // publish.
                        urlBox.setDropDownVerticalOffset((int)urlBox.getResources().getDimension(2131165641));
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    // Score given to the "Search with" entries so they sort before the other suggestions
    private final static int SEARCH_ITEM_SCORE = Integer.MAX_VALUE - 1;

    /**
     * True when the string has a '.' or a ':' and no space. "a.b" and "localhost:8080" are true,
     * while "cats" and "a b.c" are false.
     */
    public static boolean looksLikeUrl(String urlString) {
        return (urlString.contains(".") || urlString.contains(":")) && !urlString.contains(" ");
    }

    /**
     * Fits the bitmap inside width x height and keeps its aspect ratio. A 200x100 bitmap into
     * 48x48 gives ratio 2 against 1, so height becomes 48/2 = 24, and the result is 48x24. A
     * non-positive size returns the source unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, int width, int height) {
        if (height <= 0 || width <= 0) return srcBitmap;
        float baseRatio = (float) srcBitmap.getWidth() / srcBitmap.getHeight();
        float minR = (float) width / height;
        if (minR > baseRatio) width = (int) (height * baseRatio);
        else height = (int) (width / baseRatio);
        return Bitmap.createScaledBitmap(srcBitmap, width, height, true);
    }

    /**
     * Ignores tmpLeftItemIndex, unlike getUsedLeftIndex.
     */
    private int getCurrentLeftIndex() {
        return (leftItemIndex >= 0 && leftItemIndex < leftItems.size()) ? leftItemIndex : -1;
    }

    private String getPrefix() {
        int index = getUsedLeftIndex();
        // The prefix text starts with a space. It is empty when no left item applies.
        return index >= 0 ? " " + leftItems.get(index).text : "";
    }

    /**
     * With 3 items, tmpLeftItemIndex 5 and leftItemIndex 1, the out-of-range tmp index falls back
     * to 1. If both are invalid, the result is -1.
     */
    private int getUsedLeftIndex() {
        final int tmpIdx = this.tmpLeftItemIndex;
        final ArrayList<AutoCompleteUrl.LeftItem> leftItems = this.leftItems;
        int usedIndex = tmpIdx >= 0 && tmpIdx < leftItems.size() ? tmpIdx : -1;
        if (usedIndex == -1) {
            int _currIndex = this.leftItemIndex;
            usedIndex = _currIndex >= 0 && _currIndex < leftItems.size() ? _currIndex : -1;
        }
        return usedIndex;
    }

    /**
     * Returns null when no default item is valid or when loadIcon returns null.
     */
    public BitmapDrawable getDefaultProviderIcon() {
        int index = getCurrentLeftIndex();
        return (index >= 0 && index < leftItems.size()) ? loadIcon(leftItems.get(index)) : null;
    }

    /**
     * Builds a new drawable scaled to the line height on every call, with bounds set to its size.
     * It returns null when the item has no icon or the line height is not positive.
     */
    public final BitmapDrawable loadIcon(final LeftItem leftItem) {
        int s = getLineHeight();
        BitmapDrawable drawable = null;
        if (leftItem.icon != null && s > 0) {
            Bitmap t = leftItem.icon.getBitmap();
            t = scaleBitmap(t, s, s);
            drawable = new BitmapDrawable(getResources(), t);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public AutoCompleteUrl(Context context) {
        super(context);
        init(context);
    }

    public AutoCompleteUrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoCompleteUrl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all constructors. It forces a single line and sets the URI input type and the
     * colors.
     */
    public final void init(Context context) {
        this.setMaxLines(1);
        this.setLines(1);
        this.iconSize = -1;
        imeOptions = EditorInfo.IME_ACTION_SEARCH;
        // Filtering starts only once at least 3 characters are typed.
        setThreshold(3);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen extracted
        // editor.
        setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setBackgroundColor(getResources().getColor(android.R.color.transparent, context.getTheme()));
        this.setOnTouchListener(new AutoCompleteUrlTouchListener(this));
        this.setOnItemClickListener(new AutoCompleteUrlItemClickListener(this));
        this.setOnKeyListener(new AutoCompleteUrlKeyListener(this));
        this.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        this.setOnEditorActionListener(new AutoCompleteUrlEditorActionListener(this));
        prefixColor = getResources().getColor(android.R.color.holo_blue_light, context.getTheme());
        suggestionColor = getResources().getColor(android.R.color.darker_gray, context.getTheme());
        textColor = getResources().getColor(android.R.color.black, context.getTheme());
        this.setOnFocusChangeListener(new AutoCompleteUrlFocusListener(this));
        this.addTextChangedListener(new AutoCompleteTextWatcher(this, 0));
    }

    public void setOnActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public int getInnerPadding() {
        return innerPadding;
    }

    public void setInnerPadding(int innerPadding) {
        // Redraws only when the value changes.
        if (innerPadding != this.innerPadding) {
            this.innerPadding = innerPadding;
            invalidate();
        }
    }

    public int getLeftItemIndex() {
        return leftItemIndex;
    }

    public void setLeftItemIndex(int leftItemIndex) {
        // Changing the index redraws the prefix, but onMeasure does not reserve its padding again
        // because leftPadding is already set.
        if (leftItemIndex != this.leftItemIndex) {
            this.leftItemIndex = leftItemIndex;
            invalidate();
        }
    }

    public void setTextWhenNoFocussed(CharSequence text) {
        // Skipped while focused, so text the user is typing is not replaced.
        if (!hasFocus())
            setText(text);
    }

    public int getTmpLeftItemIndex() {
        return tmpLeftItemIndex;
    }

    public void setTmpLeftItemIndex(int tmpLeftItemIndex) {
        if (tmpLeftItemIndex != this.tmpLeftItemIndex) {
            this.tmpLeftItemIndex = tmpLeftItemIndex;
            invalidate();
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Copies the view's paint so that color changes here do not affect the normal text.
        Paint p = new Paint(getPaint());

        float b = getLineBounds(0, null);

        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;

        int scrollX = getScrollX();

        final int usedIndex = getUsedLeftIndex();
        if (usedIndex >= 0) {
            BitmapDrawable drawable = loadIcon(leftItems.get(usedIndex));
            if (drawable != null) {
                // Places the icon from font height, icon height and first-line baseline. With font
                // height 40, icon 30 and baseline 60, fontY is (40-30)+60-30+8 = 48.
                float fontY = (fontHeight - drawable.getIntrinsicHeight()) + b - drawable.getIntrinsicHeight() + 8;
                canvas.drawBitmap(drawable.getBitmap(), leftPadding + scrollX + innerPadding, fontY, p);
            }
            else {
                p.setColor(prefixColor);
                // Without an icon, the prefix text is drawn on the first-line baseline at the left
                // padding.
                canvas.drawText(getPrefix(), leftPadding + scrollX, getLineBounds(0, null), p);
            }
        } else {
            p.setColor(prefixColor);
            canvas.drawText(getPrefix(), leftPadding + scrollX, getLineBounds(0, null), p);
        }

        String text = getText().toString();
        // A completion is shown only when the field is non-empty and completion starts with its
        // exact text. For "exa" and "exa.com/", the tail ".com/" is drawn. The match is
        // case-sensitive, so "Exa" shows nothing.
        if (completion.startsWith(text) && !text.equals("")) {
            String completionPostfix = completion.substring(text.length());
            if (completionPostfix.length() > 0) {
                Rect spaceBounds = new Rect();
                p.getTextBounds(text, 0, text.length(), spaceBounds);
                int padding = getCompoundPaddingLeft();
                // Compound left padding already includes the prefix space added in onMeasure, so
                // the tail starts after both the prefix and the typed text.
                completionX = padding + spaceBounds.width();
                spaceBounds = new Rect();
                p.getTextBounds(completionPostfix, 0, completionPostfix.length(), spaceBounds);
                p.setColor(textColor);
                final int h1 = spaceBounds.height();
                final int h2 = spaceBounds.height();
                p.setColor(suggestionColor);

                canvas.drawText(completionPostfix, completionX + scrollX, b, p);
            }
            else {
                completionX = -1;
            }
        }
        else {
            completionX = -1;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.mmWidth == -1) {
            float[] arr = new float[2];
            getPaint().getTextWidths("mm", arr);
            float mmW = 0;
            for (int i = 0; i < arr.length; ++i) mmW += arr[i];
            this.mmWidth = mmW;
        }

        // Runs once and reserves room for the prefix: the icon width plus innerPadding on both
        // sides, or the prefix text width plus one innerPadding. A 24px icon with innerPadding 4
        // and compound left padding 10 gives 24+8+10 = 42.
        if (this.leftPadding == -1) {
            float padding = 0;
            boolean hasIcon = false;
            int usedIndex = getUsedLeftIndex();
            if (usedIndex >= 0) {
                BitmapDrawable d = loadIcon(leftItems.get(usedIndex));
                if (d != null) {
                    hasIcon = true;
                    padding = d.getIntrinsicWidth() + (innerPadding * 2);
                }
            }

            if (!hasIcon) {
                String prefix = getPrefix();
                float[] arr = new float[prefix.length()];
                getPaint().getTextWidths(prefix, arr);
                for (int i = 0; i < arr.length; ++i) padding += arr[i];

                padding += innerPadding;
            }
            this.leftPadding = ((float) getCompoundPaddingLeft());
            // Moves the text start past the prefix and keeps the other paddings.
            setPadding((int) (padding + this.leftPadding), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * Copies the given items. Indices past the new end are clamped to the last index, which is -1
     * for an empty list. With 2 items and leftItemIndex 4, the index becomes 1.
     */
    public void setLeftItems(List<LeftItem> leftItems) {
        this.leftItems.clear();
        for (final LeftItem leftItem : leftItems) {
            this.leftItems.add(leftItem);
        }
        if (this.leftItemIndex >= this.leftItems.size()) {
            this.leftItemIndex = leftItems.size() - 1;
        }
        if (this.tmpLeftItemIndex >= this.leftItems.size()) {
            this.tmpLeftItemIndex = leftItems.size() - 1;
        }
        invalidate();
    }

    public interface ActionListener {
        void onAutoComplete(String text);

        void onAutoComplete(String text, int position, Suggestion suggestion);

        void vSettings();

        void goBack();

        void onFocus(boolean focused);
    }
}
