package favicon;

/**
 * An icon found for a site: size() gives its size (inferred, -1 when unknown), url() its URL.
 */
public interface SiteIcon {
    /**
     * Unknown dimensions come back as -1, as from IconSize.infer.
     */
    public IconSize size();

    public String url();
}
