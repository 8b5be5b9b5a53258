package app.browser.callbacks;

import android.net.Uri;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.MidessExtension;
import com.pelrelio.geckobrowser.gecko.MidessSession;

import app.sessions.JsonNode;
import playback.LoadStatus;

import org.mozilla.gecko.media.GeckoHlsPlayer;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

/**
 * Runnable whose mode decides how the four Object slots are cast; callers must pass the types each
 * case expects.
 */
public final class DispatchRunnable implements Runnable {
    private final /* synthetic */ int mode;
    private final /* synthetic */ Object first;
    private final /* synthetic */ Object second;
    private final /* synthetic */ Object third;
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
                    // Settings are posted only when both the extension and the key session exist;
                    // otherwise nothing is sent or scheduled.
                    if (extension != null) {
                        if (keySession != null) {
                            extension.postSettings(keySession.gState, uid, blue, green);
                            //debounce: apply the update after 1 sec
                            activity.handler.removeCallbacks(updater);
                            updater.extension = extension;
                            activity.handler.postDelayed(updater, 1000L);
                        }
                    }
                } catch (Exception ignored) {
                    //ignore error
                }
                break;
            case 1:
                // Modes 1 and 2 hand their four arguments on to the Gecko static methods
                // unchanged.
                GeckoResult.c((GeckoResult) first, (GeckoResult) second, (GeckoResult.OnValueListener) third, (GeckoResult.OnExceptionListener) fourth);
                break;
            case 2:
                GeckoResult schemeResult = (GeckoResult) fourth;
                final GeckoSession.NavigationDelegate navigationDelegate = (GeckoSession.NavigationDelegate) second;
                GeckoSession.j((GeckoSession) first, navigationDelegate, (GeckoSession.NavigationDelegate.LoadRequest) third, schemeResult);
                break;
            default:
                GeckoHlsPlayer.f_2 mainPlayer = (GeckoHlsPlayer.f_2) second;
                JsonNode eventNode = (JsonNode) third;
                LoadStatus loadInfo = (LoadStatus) fourth;

                // Runs before the lock is taken.
                GeckoHlsPlayer.q(GeckoHlsPlayer.o(mainPlayer.this$0));

                // Locks on the outer player so the listener check and the onLoad call happen
                // together.
                synchronized (mainPlayer.this$0) {
                    final int event = loadInfo.type;
                    // Only load type 1 with a non-null URI reaches the listener, and only while
                    // the check at l returns false.
                    if (event == 1) {
                        if (GeckoHlsPlayer.m(mainPlayer.this$0) != null) {
                            final Uri m = (Uri) eventNode.value;
                            if (m != null) {
                                if (!GeckoHlsPlayer.l(mainPlayer.this$0)) {
                                    final String mUrl = m.toString();
                                    GeckoHlsPlayer.m(mainPlayer.this$0).onLoad(mUrl);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
