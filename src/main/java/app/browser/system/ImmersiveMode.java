package app.browser.system;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.RequiresApi;

/**
 * Hides and shows the system bars through the window's insets controller (API 30 and up).
 */
@RequiresApi(Build.VERSION_CODES.R)
public final class ImmersiveMode {
    public static void enterImmersive(Window window) {
        // A null controller leaves the bars as they are.
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            // systemBars covers the status, navigation and caption bars together.
            controller.hide(WindowInsets.Type.systemBars());
            // The bars come back for a moment on a swipe from the edge and hide again.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    public static void exitImmersive(Window window) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            // The swipe behaviour set on entry stays on the controller.
            controller.show(WindowInsets.Type.systemBars());
        }
    }
}
