/*
 * Runnable that dismisses a MenuDialog. Every kind, 0 through 6 and the default, makes the same
 * dismiss call inside its own try, so the value passed as kind does not change what happens.
 * Exceptions from dismiss are swallowed.
 */
package app.dialog;

import com.pelrelio.browser.component.MenuDialog;

public final class DialogDismisser implements Runnable {

    /**
     * Selects a switch branch, and each branch has the same effect.
     */
    public final int kind;
    public final MenuDialog dialog;

    public DialogDismisser(MenuDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Any kind outside 0 to 6, negative values included, reaches the default branch, which
        // also dismisses.
        switch (kind) {
            case 0:
                try {
                    // Swallowing the exception lets the runnable finish even if dismiss throws.
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            case 1:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            case 3:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            case 4:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            case 5:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            case 6:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
        }
    }

}
