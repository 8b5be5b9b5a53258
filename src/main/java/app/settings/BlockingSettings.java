package app.settings;

import app.dialog.InstallDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Holds the activity that opened the content-blocking dialog, so the dialog's listeners can reach
 * it when the dialog is dismissed or the setting is confirmed.
 */
public final class BlockingSettings implements ValueEventListener {
    /**
     * This is typed Object. When the object is used as a database listener, it must be an
     * InstallDialog.InstallCallback, or the casts below throw ClassCastException.
     */
    public final Object target;

    public BlockingSettings(Object target) {
        this.target = target;
    }

    /**
     * As the listener of an install-code lookup (FilterManager.fetchInstallCode) target is the
     * InstallDialog.InstallCallback: a code stored in the database is a valid one.
     */
    @Override
    public void onDataChange(DataSnapshot snapshot) {
        ((InstallDialog.InstallCallback) this.target).onResult(snapshot.exists());
    }

    /**
     * A cancelled or denied read counts the same as an unknown code.
     */
    @Override
    public void onCancelled(DatabaseError error) {
        ((InstallDialog.InstallCallback) this.target).onResult(false);
    }
}
