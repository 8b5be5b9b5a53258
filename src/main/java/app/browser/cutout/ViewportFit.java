package app.browser.cutout;

import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

/**
 * Maps a page's meta viewport-fit value to the window's display cutout mode (API 28 and up).
 */
@RequiresApi(Build.VERSION_CODES.P)
public final class ViewportFit {
    // viewport-fit=cover: the page is laid out into the cutout area on the short edges.
    public static void cover(WindowManager.LayoutParams lp) {
        // Only the passed parameters change. The caller must apply them to the window for the mode
        // to take effect.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    // viewport-fit=contain: the page never reaches into the cutout area.
    public static void contain(WindowManager.LayoutParams lp) {
        // The window is never laid out over the cutout, in any orientation.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
    }

    // viewport-fit=auto or anything else: the platform default.
    public static void reset(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }
}
