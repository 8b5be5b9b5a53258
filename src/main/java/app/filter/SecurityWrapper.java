/*
 * Holds a single SecuritySnapshot, either built from GeckoView security information or taken as an
 * existing snapshot.
 */
package app.filter;

import org.mozilla.geckoview.GeckoSession;

public final class SecurityWrapper {
    public final SecuritySnapshot info;

    public SecurityWrapper(GeckoSession.ProgressDelegate.SecurityInformation securityInformation) {
        this.info = new SecuritySnapshot(securityInformation);
    }

    public SecurityWrapper(SecuritySnapshot si) {
        this.info = si;
    }
}
