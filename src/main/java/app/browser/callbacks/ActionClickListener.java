/*
 * Routes clicks from several unrelated views through one listener, where kind decides how target
 * is cast and used: 0 runs a callback, 1 toggles a layout, 2 handles a menu-dialog row, 3 opens a
 * popup, and any other value opens a content-blocking confirmation. Kind and target must agree,
 * because each case casts target without checking it. Menu rows 10, 11, 14 and 15 store mode 0 for
 * the active tab's host and then refresh the dialog. Rows 12 and 13 forward to the dialog's
 * listener.
 */
package app.browser.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import app.util.UrlUtils;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.ContentBlockingDialog;
import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.browser.component.ToolbarLayout;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.dialog.ConfirmClickListener;
import app.dialog.ResetDismissListener;

import app.browser.favicon.GeckoTabSession;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Cast according to kind. Kinds 0, 1 and 3, and the adapter cast in kind 2, sit outside any
     * try, so a mismatched type throws ClassCastException to the caller.
     */
    public final Object target;
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {

            case 0: {
                MainActivity.ActionCallback callback = (MainActivity.ActionCallback) this.target;
                // A null callback makes the click a no-op, since the cast itself accepts null.
                if (callback != null) {
                    callback.onAction();
                }
                return;
            }

            case 1: {
                LinearLayout layout = (LinearLayout) this.target;
                int visibility = layout.getVisibility();
                // Toggles between View.VISIBLE (0) and View.GONE (8). An INVISIBLE (4) layout also
                // counts as not visible, so it becomes VISIBLE.
                layout.setVisibility(visibility == 0 ? 8 : 0);
                return;
            }

            case 2: {
                MenuDialog.ItemAdapter adapter = (MenuDialog.ItemAdapter) this.target;
                int id;
                // The row id comes from the clicked view's tag. A null tag or a tag of another
                // type throws, and the click ends silently.
                try {
                    id = ((MenuDialog.MenuItem2) view.getTag()).menuId;
                } catch (Exception ignored) {
                    return;
                }
                MenuDialog dialog = adapter.menuDialog;
                try {

                    // Ids outside 10 to 15 fall through to the return with no effect.
                    switch (id) {
                        case 10: {

                            // These ids need the dialog listener to be a
                            // MainActivity.ActivityControl. Any other listener type throws
                            // ClassCastException, which is swallowed below, so the click has no
                            // effect.
                            MainActivity.ActivityControl listener = dialog.listener;

                            // With no active tab, getCurrentUri throws NullPointerException. The
                            // catch below swallows it, so neither the store nor the refresh runs.
                            GeckoTabSession activeTab = MainActivity.tabManager.getActiveTab();
                            String targetUrl = activeTab.getCurrentUri();

                            // A null URI skips the store, but the dialog still refreshes.
                            // Otherwise mixed-content mode 0 is stored under the host string that
                            // getHost2 returns.
                            if (targetUrl != null) {
                                GeckoTabManager.appSettings.setMixedContentMode(0, UrlUtils.getHost2(targetUrl));
                            }

                            MainActivity act = listener.activity;
                            // Runs after the store, so the dialog refresh follows the change.
                            dialog.postUpdate(MainActivity.tabManager, act.favoritesAdapter);
                            return;
                        }

                        case 11: {

                            MainActivity.ActivityControl listener = dialog.listener;

                            GeckoTabSession activeTab = MainActivity.tabManager.getActiveTab();
                            String targetUrl = activeTab.getCurrentUri();

                            if (targetUrl != null) {
                                // Same pattern as id 10, but it stores tracking mode 0 for the
                                // host.
                                GeckoTabManager.appSettings.setTrackingMode(0, UrlUtils.getHost2(targetUrl));
                            }

                            MainActivity act = listener.activity;
                            dialog.postUpdate(MainActivity.tabManager, act.favoritesAdapter);
                            return;
                        }

                        case 12: {

                            MenuDialog.IMenuCallback listener = dialog.listener;
                            // Forwards straight to the listener with no tab lookup. A null
                            // listener throws, and the catch below swallows it.
                            listener.onPrimaryAction();
                            return;
                        }

                        case 13: {

                            MenuDialog.IMenuCallback listener = dialog.listener;
                            listener.onSecondaryAction();
                            return;
                        }

                        case 14: {

                            MainActivity.ActivityControl listener = dialog.listener;

                            GeckoTabSession activeTab = MainActivity.tabManager.getActiveTab();
                            String targetUrl = activeTab.getCurrentUri();

                            if (targetUrl != null) {
                                // Same pattern as id 10, for storage mode.
                                GeckoTabManager.appSettings.setStorageMode(0, UrlUtils.getHost2(targetUrl));
                            }

                            MainActivity act = listener.activity;
                            dialog.postUpdate(MainActivity.tabManager, act.favoritesAdapter);
                            return;
                        }

                        case 15: {

                            MainActivity.ActivityControl listener = dialog.listener;

                            GeckoTabSession activeTab = MainActivity.tabManager.getActiveTab();
                            String targetUrl = activeTab.getCurrentUri();

                            if (targetUrl != null) {
                                // Same pattern as id 10, for cache mode.
                                GeckoTabManager.appSettings.setCacheMode(0, UrlUtils.getHost2(targetUrl));
                            }

                            MainActivity act = listener.activity;
                            dialog.postUpdate(MainActivity.tabManager, act.favoritesAdapter);
                            return;
                        }
                    }

                } catch (Exception ignored) {
                }
                return;
            }

            case 3: {

                ToolbarLayout layout = (ToolbarLayout) this.target;

                Context ctx = layout.getContext();
                PopupMenu popup = new PopupMenu(ctx, view);
                // The popup is anchored to the clicked view.
                popup.show();
                return;
            }

            default: {

                ContentBlockingDialog dialog = (ContentBlockingDialog) this.target;

                // Any failure here, such as a null host activity, drops the dialog without a
                // message.
                try {

                    AppCompatActivity activity = dialog.hostActivity;
                    // The blocking state is read once, when the dialog opens. The message and the
                    // button listener both use this snapshot.
                    boolean blocking = GeckoTabManager.isBlockingEnabled(activity);

                    String title = activity.getString(2131820885);
                    String message = blocking
                            ? activity.getString(2131820886)
                            : activity.getString(2131820887);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    // One listener serves both buttons. It is given the host dialog and the state
                    // the user was shown.
                    ConfirmClickListener listener =
                            new ConfirmClickListener(dialog, blocking);

                    builder.setPositiveButton(17039370, listener); // OK button
                    builder.setNegativeButton(17039360, listener); // Cancel button

                    Dialog alertDialog = builder.create();
                    // The dismiss listener runs on every dismiss, whether from either button or
                    // from back.
                    alertDialog.setOnDismissListener(new ResetDismissListener(1));
                    alertDialog.show();

                } catch (Exception ignored) {
                }
                return;
            }
        }
    }
}
