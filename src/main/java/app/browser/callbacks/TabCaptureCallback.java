/*
 * Reports a finished tab capture to the activity's configuration service, under a fixed key and
 * the file name currenttabimage.png. Kinds 0, 1 and every other value run the same code. The
 * success flag is never read, so a failed capture is reported too.
 */
package app.browser.callbacks;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.configuration.ConfigurationServiceBase;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

public final class TabCaptureCallback implements GeckoTabManager.OnCaptureResult {

    public final MainActivity.TabCaptureHandler owner;
    /**
     * Only selects a switch branch, and all branches behave alike.
     */
    public final int kind;

    public TabCaptureCallback(MainActivity.TabCaptureHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onResult(boolean success) {
        switch (this.kind) {

            case 0:
                // A null configuration service skips the report. A null holder or activity throws,
                // and the exception is swallowed.
                MainActivity.TabCaptureHandler holder = this.owner;
                try {
                    ConfigurationServiceBase cfg = holder.activity.configurationService;
                    if (cfg != null) {
                        String key = "LAUNCHER_KEY_PLACEHOLDER";
                        String value = "currenttabimage.png";
                        cfg.onTabCapture(key, value);
                    }
                } catch (Exception ignored) {
                }
                return;

            case 1:
                MainActivity.TabCaptureHandler holder1 = this.owner;
                try {
                    ConfigurationServiceBase cfg = holder1.activity.configurationService;
                    if (cfg != null) {
                        String key = "LAUNCHER_KEY_PLACEHOLDER";
                        String value = "currenttabimage.png";
                        cfg.onTabCapture(key, value);
                    }
                } catch (Exception ignored) {
                }
                return;

            default:
                MainActivity.TabCaptureHandler holder2 = this.owner;
                try {
                    ConfigurationServiceBase cfg = holder2.activity.configurationService;
                    if (cfg != null) {
                        String key = "LAUNCHER_KEY_PLACEHOLDER";
                        String value = "currenttabimage.png";
                        cfg.onTabCapture(key, value);
                    }
                } catch (Exception ignored) {
                }
        }
    }
}
