package favicon;

import D3.d_2;
import D3.g_2;

/**
 * An icon named by the page itself: a link tag or an entry of its web app manifest.
 */
public final class IconLink implements d_2 {
    public final IconType type;
    public final String url;
    public final String sizes;
    public final String mimeType;

    public IconLink(IconType type, String url, String sizes, String mimeType) {
        this.type = type;
        this.url = url;
        this.sizes = sizes;
        this.mimeType = mimeType;
    }

    @Override
    public g_2 a() {
        return g_2.infer(sizes, url);
    }

    @Override
    public String b() {
        return url;
    }

    @Override
    public String toString() {
        return "IconLink{" + type + ", " + url + ", sizes=" + sizes + ", type=" + mimeType + "}";
    }
}
