package suggestions;

/**
 * One row of the suggestion list under the address bar. type picks what a tap does
 * (app.browser.callbacks.ItemClickListener): 0 load url in the tab, 1 open url, 2 reload the tab,
 * 3 ignore the certificate error of the page, 4 search url, 5 reload, 6 search url in a new tab,
 * -1 close the list.
 */
public final class SuggestionItem {
    public final int type;
    public final String url;
    public final String title;

    public SuggestionItem(int type, String url, String title) {
        this.type = type;
        this.url = url;
        this.title = title;
    }

    @Override
    public String toString() {
        // The adapter shows this text in the row, so changing it changes what the suggestion list
        // displays.
        return title;
    }
}
