/*
 * Saves a favorite from a name field and a URL field when clicked, writing it into the namespace
 * held by the holder and closing the dialog first.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.browser.callbacks.FavoritesHolder;

import com.pelrelio.geckobrowser.ext.Favorites;

public final class FavoriteSaveListener implements View.OnClickListener {
    public final EditText nameField;
    public final EditText urlField;
    public final Dialog dialog;
    public final FavoritesHolder namespaceHolder;

    public FavoriteSaveListener(EditText name, EditText url, Dialog dialog, FavoritesHolder namespaceHolder) {
        this.nameField = name;
        this.urlField = url;
        this.dialog = dialog;
        this.namespaceHolder = namespaceHolder;
    }

    @Override
    public final void onClick(View view) {
        EditText url = this.urlField;
        EditText name = this.nameField;
        try {
            // Both values start as the empty string, so an empty field leaves its value empty;
            // only the title is trimmed.
            String title = "";
            String settingsValue = "";
            if (name.getText().length() > 0) {
                title = name.getText().toString().trim();
            }
            if (url.getText().length() > 0) {
                settingsValue = url.getText().toString();
            }
            // A blank or whitespace-only title aborts the save and leaves the dialog open, while
            // an empty URL is still saved.
            if (!title.equals("")) {
                this.dialog.dismiss();
                FavoritesHolder holder = this.namespaceHolder;
                Favorites favorites = holder.activity.favorites;
                Favorites.Namespace namespaceInfo = holder.namespace;
                String namespace = namespaceInfo.namespace;
                // Passes the namespace's position and source with a fixed 0 argument; any
                // exception here or above is swallowed.
                favorites.saveNamespace(namespaceInfo.position, namespaceInfo.source, 0, title, settingsValue, namespace);
            }
        } catch (Exception e) {
        }
    }
}
