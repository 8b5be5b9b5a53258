package app.browser.callbacks;

/**
 * The user's answer to the cookie / permission request that MainActivity.getCookiePolicy()
 * reports; only Allow lets the guarded actions run, any other state asks again.
 */
public enum CookiePolicy {
    /**
     * No answer yet. Like Deny, it leads to asking again.
     */
    Unknown,
    Allow,
    Deny
}
