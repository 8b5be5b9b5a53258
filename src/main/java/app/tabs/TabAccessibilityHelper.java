/*
 * Exposes each tab of the host strip to accessibility services as a virtual view whose id is its
 * index in the tab list. The strip is sliced into equal integer-width columns, one per tab, which
 * serve both to map touch points to tabs and to report each tab's bounds; a click on a virtual
 * view is forwarded to the callback.
 */
package app.tabs;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelrelio.browser.component.tabs.BrowserTabs;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.ArrayList;
import java.util.List;

public final class TabAccessibilityHelper extends ExploreByTouchHelper {
    public final BrowserTabs tabs;
    public final List<TabEntry> tabList;
    public final BrowserTabs.TabCallback callback;

    public TabAccessibilityHelper(BrowserTabs host, List browserTabs, BrowserTabs.TabCallback callback) {
        super(host);
        this.tabs = host;
        // The list is stored by reference, so later queries see any changes made to it.
        this.tabList = browserTabs;
        this.callback = callback;
    }

    @Override
    public final int getVirtualViewAt(float x, float y) {
        // Integer division gives the column width: width 1000 with 3 tabs gives 333, so x 999 maps
        // to 3 and is clamped to the last index, 2.
        return Math.min((int) (x / (this.tabs.getWidth() / this.tabList.size())), this.tabList.size() - 1);
    }

    @Override
    public final void getVisibleVirtualViews(List<Integer> ids) {
        int count = this.tabList.size();
        for(int i = 0; i < count; i++) {
            ids.add(i);
        }
    }

    @Override
    public final boolean onPerformActionForVirtualView(int tabIndex, int action, Bundle args) {
        // Only clicks are handled; returning false leaves every other action to the default
        // handling.
        if (action != AccessibilityNodeInfo.ACTION_CLICK) return false;

        this.callback.invoke(tabIndex);

        return true;
    }

    @Override
    public final void onPopulateNodeForVirtualView(int tabIndex, AccessibilityNodeInfoCompat node) {
        node.setClassName(TabEntry.class.getName());
        node.setContentDescription(this.tabList.get(tabIndex).contentDescription);

        AccessibilityNodeInfo info = node.unwrap();

        info.setClickable(true);
        info.setFocusable(true);
        if (Build.VERSION.SDK_INT >= 28) {
            info.setScreenReaderFocusable(true);
        } else {
            // Older platforms keep the screen reader focus flag in the extras bundle.
            Bundle extras = info.getExtras();
            if (extras != null) {
                int property = extras.getInt("androidx.view.accessibility.AccessibilityNodeInfoCompat.BOOLEAN_PROPERTY_KEY");
                // Sets bit 0 while keeping the other flags stored in the int.
                extras.putInt("androidx.view.accessibility.AccessibilityNodeInfoCompat.BOOLEAN_PROPERTY_KEY", (property & ~1) | 1);
            }
        }

        node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);

        // The node is marked selected only for the host's active index.
        info.setSelected(this.tabs.getItemActiveIndex() == tabIndex);

        // Create the bounding box and set it to the node.
        Rect rect = new Rect();
        // Uses the same integer slicing as getVirtualViewAt, so reported bounds match hit-testing.
        int tabw = tabs.getWidth() / tabList.size();
        // With width 1000 and 3 tabs, index 2 spans 666 to 999 across the full height.
        rect.left = tabIndex * tabw;
        rect.top = 0;
        rect.right = rect.left + tabw;
        rect.bottom = this.tabs.getHeight();

        // Update the rect of the current tab.
        node.setBoundsInParent(rect);
    }
}
