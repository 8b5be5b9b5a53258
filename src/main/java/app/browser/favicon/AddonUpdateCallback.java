/*
 * Shows the outcome of an add-on update in an alert built from the supplied builder. Mode 0 reads
 * the result as a WebExtension and reports either success or that there was nothing to update. Any
 * other mode reads the result as a Throwable and reports the failure.
 */
package app.browser.favicon;

import androidx.appcompat.app.AlertDialog;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtension;

public final class AddonUpdateCallback implements GeckoResult.Consumer {

    public final AlertDialog.Builder dialog;
    public final int mode;

    public AddonUpdateCallback(AlertDialog.Builder dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object ext) {
        // The mode is fixed at construction, so each instance treats every result the same way; a
        // result of the other kind makes the cast throw ClassCastException.
        switch (mode) {
            default:
                AlertDialog.Builder errorDialog = dialog;
                errorDialog.setMessage("Failed: " + ((Throwable) ext));
                errorDialog.create().show();
                break;
            case 0:
                WebExtension extension = (WebExtension) ext;
                if (extension != null) {
                    AlertDialog.Builder theDialog = dialog;
                    theDialog.setMessage("Success");
                    theDialog.create().show();
                } else {
                    AlertDialog.Builder theDialog = dialog;
                    theDialog.setMessage("No addon to update");
                    theDialog.create().show();
                }
                break;
        }
    }
}
