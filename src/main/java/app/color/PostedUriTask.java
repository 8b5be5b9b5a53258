package app.color;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.DragListGridView;

/**
 * Posted to open a URL in a new tab. kind 1: target is the URL (a page link); kind 2: target is
 * a favorites item, whose tooltip holds its URL. parentHash is the hash of the tab it was opened
 * from (0 for none) and becomes the new tab's parent id.
 */
public final class PostedUriTask implements Runnable {
    public final Object target;
    public final int parentHash;
    public final int kind;

    public PostedUriTask(Object target, int parentHash, int kind) {
        this.target = target;
        this.parentHash = parentHash;
        this.kind = kind;
    }

    @Override
    public void run() {
        String url;
        // Any kind other than 2 treats target as the URL string. A target of another type throws
        // ClassCastException.
        switch (kind) {
            case 2:
                url = ((DragListGridView.Item) target).tooltip;
                break;
            default:
                url = (String) target;
                break;
        }
        MainActivity.tabManager.openUrlInNewTab(parentHash, url);
    }
}
