/*
 * Dialog button handler that does one of two jobs, chosen by mode. Mode 0 reads an extension id
 * from the EditText passed as source and asks GeckoView's WebExtensionController for the installed
 * extensions. It hands that list to GeckoBindingCallback, and ExtensionDelegate receives the
 * outcome. Any other mode treats source as an ActionCallback holding a ConfirmDialog and an
 * ActivityControl. There the positive button wipes the browser profile, cache and default
 * preferences and finishes the activity, while other buttons only dismiss.
 */
package app.browser.callbacks;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.browser.favicon.ExtensionDelegate;
import app.dialog.ConfirmDialog;
import app.filter.FilterPreferences;
import version.info.ActionCallback;

import java.io.File;

import org.mozilla.geckoview.WebExtensionController;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final /* synthetic */ int mode;
    /**
     * Its type depends on mode: an EditText for mode 0, an ActionCallback for any other mode.
     */
    private final /* synthetic */ Object source;

    public DialogClickListener(Object source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                String extensionId = ((EditText) source).getText().toString();
                GeckoTabManager manager = MainActivity.tabManager;
                try {
                    WebExtensionController controller = GeckoTabManager.runtime.getWebExtensionController();
                    // list() is asynchronous; then chains the lookup for extensionId onto its
                    // result and accept attaches the delegate, so this click returns without
                    // waiting.
                    controller.list()
                            .then(new GeckoBindingCallback(manager, controller, extensionId))
                            .accept(new ExtensionDelegate(manager));
                } catch (Exception e) {}
                break;
            default:
                ActionCallback callback = (ActionCallback) source;
                MainActivity activity;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //accept
                    ((ConfirmDialog) callback.first).dismiss();
                    activity = ((MainActivity.ActivityControl) callback.second).activity;
                    try {
                        // The flag is set before any file is removed.
                        activity.isResetting = true;
                        //delete browser profile and cache files
                        FilterPreferences.getInstance(activity);
                        File filesDir = FilterPreferences.appContext.getFilesDir();
                        // The mozilla folder under the files dir goes first, then the whole cache
                        // dir; if either throws, the preference clear and finish are skipped
                        // because they share this try.
                        FilterPreferences.deleteRecursively(new File(filesDir, "mozilla"));
                        FilterPreferences.deleteRecursively(FilterPreferences.appContext.getCacheDir());
                        //clear stored preferences
                        try {
                            // A failed clear is caught on its own, so the activity still finishes.
                            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().clear().commit();
                        } catch (Exception e1) {}
                        //close app
                        activity.finish();
                    } catch (Exception e) {}
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    //reject
                    dialog.dismiss();
                } else {
                    // Neutral or other buttons are dismissed the same way as the negative one.
                    dialog.dismiss();
                }
                break;
        }
    }
}
