package favicon;

/**
 * An icon named by the page itself: a link tag or an entry of its web app manifest.
 */
public final class IconLink implements SiteIcon {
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
    public IconSize size() {
        return IconSize.infer(sizes, url);
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String toString() {
        return "IconLink{" + type + ", " + url + ", sizes=" + sizes + ", type=" + mimeType + "}";
    }
}
