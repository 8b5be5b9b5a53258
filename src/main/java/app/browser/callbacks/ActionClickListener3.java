/*
 * One click listener shared by several activity buttons, where the mode given at construction
 * picks the action. Mode 0 closes the task. Mode 1 toggles selection mode in the tab list and
 * swaps the edit button's background. Mode 2 opens a new content-blocking dialog listing the
 * current tab's block events. Any other value opens the menu. Mode and activity are fixed per
 * instance, so each button gets its own listener.
 */
package app.browser.callbacks;

import android.view.View;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.ContentBlockingDialog;
import com.pelrelio.browser.component.DragListView;

import app.cache.ClickGuard;
import app.filter.SessionInfo;
import androidx.appcompat.content.res.AppCompatResources;
import app.settings.BlockingSettings;

import java.util.ArrayList;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Fixed per instance; any value other than 0, 1 or 2 falls to the default branch, which calls
     * showMenu(true).
     */
    private final /* synthetic */ int mode;
    private final /* synthetic */ MainActivity activity;

    public ActionClickListener3(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    // finishAndRemoveTask also drops the task from the recents list; any exception
                    // is caught so the click never throws.
                    activity.finishAndRemoveTask();
                } catch (Exception e) {}
                break;
            case 1:
                // A button that is invisible or gone ignores the click, so the toggle only flips
                // while the button is on screen.
                if (v.getVisibility() == View.VISIBLE) {
                    ClickGuard.guard(v);
                    // toggle edit mode of the tab list
                    DragListView.DragAdapter tabAdapter = activity.tabAdapter;
                    // The flag is flipped before notifyDataSetChanged so every row redraws with
                    // the new state; the background below is then picked from the flipped value.
                    tabAdapter.selectionMode = !tabAdapter.selectionMode;
                    tabAdapter.notifyDataSetChanged();
                    if (activity.tabAdapter.selectionMode) {
                        activity.editModeButton.setBackground(AppCompatResources.getDrawable(activity, 2131231014));
                    } else {
                        activity.editModeButton.setBackground(AppCompatResources.getDrawable(activity, 2131231012));
                    }
                }
                break;
            case 2:
                //tracking
                try {
                    ClickGuard.guard(v);
                    SessionInfo tabInfo = MainActivity.tabManager.getCurrentTabInfo();
                    // With no current tab, nothing is shown.
                    if (tabInfo != null) {
                        ContentBlockingDialog dialog = activity.blockingDialog;
                        // An open dialog is dismissed and its field cleared first, with
                        // pendingRefresh set false before dismiss, so the check below always
                        // builds a new dialog with the latest events.
                        if (dialog != null) {
                            dialog.pendingRefresh = false;
                            dialog.dismiss();
                            activity.blockingDialog = null;
                        }
                        if (activity.blockingDialog == null) {
                            activity.blockingDialog = new ContentBlockingDialog(activity);
                            ArrayList list = tabInfo.getBlockEvents();
                            activity.blockingDialog.showEvents(activity, list, new BlockingSettings(activity));
                        }
                    }
                } catch (Exception e) {}
                break;
            default:
                activity.showMenu(true);
                break;
        }
    }
}
