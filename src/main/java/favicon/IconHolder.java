package favicon;

import android.graphics.Bitmap;

/**
 * Something that carries an app icon, such as the browser action shown in the toolbar.
 */
public interface IconHolder {
    Bitmap getAppIcon();
}
