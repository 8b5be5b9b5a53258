package app.browser.favicon;

/**
 * User agent kind of a site, as SiteSettings.getUserAgentType classifies it.
 */
public enum SiteMode {
    /**
     * A site falls into exactly one of these kinds.
     */
    Default,
    Override,
    OverrideDesktop,
    Desktop
}
