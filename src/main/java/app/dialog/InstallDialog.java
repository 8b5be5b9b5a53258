package app.dialog;

/**
 * Holder of the install-code result callback used by FilterManager.fetchInstallCode.
 */
public final class InstallDialog {

    /**
     * Called with true when the install code was found and applied, false otherwise.
     */
    public interface InstallCallback {
        /**
         * BlockingSettings answers false both when the code is not in the database and when the
         * read is cancelled.
         */
        void onResult(boolean success);
    }
}
