// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import java.security.cert.X509Certificate;

/** A failed load: an error code, its category and, for certificate errors, the server certificate. */
public class WebRequestError extends Exception {
    public final int code;
    public final int category;
    public final X509Certificate certificate;

    public WebRequestError(int code, int category) {
        this(code, category, null);
    }

    public WebRequestError(int code, int category, X509Certificate certificate) {
        super("Request failed, error=" + code + ", category=" + category);
        this.code = code;
        this.category = category;
        this.certificate = certificate;
    }
}
