package icons;

import favicon.SiteIcon;
import favicon.IconSize;

import favicon.IconType;

/**
 * An icon found by probing a well-known name on the site's host (favicon.ico,
 * apple-touch-icon*.png); length is the Content-Length, -1 when unknown.
 */
public final class IconInfo implements SiteIcon {
    public final IconType type;
    public final String url;
    public final String sizes;
    public final String mimeType;
    public final boolean precomposed;
    public final int length;

    public IconInfo(IconType type, String url, String sizes, String mimeType, boolean precomposed, int length) {
        this.type = type;
        this.url = url;
        this.sizes = sizes;
        this.mimeType = mimeType;
        this.precomposed = precomposed;
        this.length = length;
    }

    @Override
    public IconSize size() {
        // Worked out on every call, not stored: the sizes string wins, then a size in the URL's
        // last segment, else (-1, -1).
        return IconSize.infer(sizes, url);
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String toString() {
        return "IconInfo{" + type + ", " + url + ", sizes=" + sizes + ", type=" + mimeType + ", length=" + length + "}";
    }
}
