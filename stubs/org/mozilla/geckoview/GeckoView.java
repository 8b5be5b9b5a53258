// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a session is shown in. Nothing is rendered by an engine: the view draws as a plain FrameLayout. */
public class GeckoView extends FrameLayout {
    public static final int BACKEND_SURFACE_VIEW = 1;
    public static final int BACKEND_TEXTURE_VIEW = 2;

    GeckoSession session;
    int viewBackend = BACKEND_SURFACE_VIEW;

    public GeckoView(Context context) {
        super(context);
    }

    public GeckoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored: this view never switches surface type, unlike GeckoView.
     */
    public void setViewBackend(int backend) {
        this.viewBackend = backend;
    }

    public void setSession(GeckoSession session) {
        this.session = session;
    }

    public GeckoSession getSession() {
        return this.session;
    }

    /** Detaches the session and returns it (null when there was none). */
    public GeckoSession releaseSession() {
        GeckoSession released = this.session;
        this.session = null;
        return released;
    }

    /** A bitmap of the view as drawn now; IllegalStateException without a session, fails when the view has no size. */
    public GeckoResult<Bitmap> capturePixels() {
        if (this.session == null) {
            throw new IllegalStateException("GeckoView has no session");
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return GeckoResult.fromException(new IllegalStateException("GeckoView has no size"));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return GeckoResult.fromValue(bitmap);
    }
}
