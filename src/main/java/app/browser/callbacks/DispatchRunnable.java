/*
 * Runnable whose mode 0 sends three string settings, together with a session state, to the tab
 * manager's extension. It then schedules the activity's ExtensionUpdater one second later,
 * replacing any run still pending. Other modes do nothing.
 */
package app.browser.callbacks;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.MidessExtension;
import com.pelrelio.geckobrowser.gecko.MidessSession;


public final class DispatchRunnable implements Runnable {
    private final /* synthetic */ int mode;
    private final /* synthetic */ Object first;
    private final /* synthetic */ Object second;
    private final /* synthetic */ Object third;
    /**
     * The four slots are untyped; mode 0 expects first to be the MainActivity and second to fourth
     * to be strings.
     */
    private final /* synthetic */ Object fourth;

    public DispatchRunnable(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                String uid = (String) second;
                String blue = (String) third;
                String green = (String) fourth;

                final MainActivity activity = (MainActivity) first;
                MainActivity.ExtensionUpdater updater = activity.extensionUpdater;

                try {
                    final MidessExtension extension = MainActivity.tabManager.extension;
                    final MidessSession keySession = MidessSession.getInstance(activity);
                    if (extension != null) {
                        if (keySession != null) {
                            // Both the extension and the session instance must exist; otherwise
                            // nothing is sent or scheduled.
                            extension.postSettings(keySession.gState, uid, blue, green);
                            //debounce: apply the update after 1 sec
                            activity.handler.removeCallbacks(updater);
                            // The updater is one object held by the activity, so its extension
                            // field is set before it is posted and the run sees the latest
                            // extension.
                            updater.extension = extension;
                            activity.handler.postDelayed(updater, 1000L);
                        }
                    }
                } catch (Exception ignored) {
                    //ignore error
                }
                break;
            // Modes 1 to 3 were copies of GeckoView internals (GeckoResult / GeckoSession
            // synthetic accessors, GeckoHlsPlayer); they are cut (see readme-notes.txt).
            default:
                break;
        }
    }
}
