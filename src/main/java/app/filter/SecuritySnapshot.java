/*
 * Copies GeckoView security information for one page into fields marked @Expose, so Gson
 * configured to honor that annotation serializes them. The certificate becomes its DER encoding in
 * Base64 without line breaks (flag 2 is Base64.NO_WRAP), or null when it is absent or encoding
 * throws.
 */
package app.filter;

import android.util.Base64;

import java.security.cert.Certificate;

import org.mozilla.geckoview.GeckoSession;

import com.google.gson.annotations.Expose;

public final class SecuritySnapshot {

    @Expose
    public final boolean exception;

    @Expose
    public int mixedPassive;

    @Expose
    public final String certificate;

    @Expose
    public final boolean secure;

    @Expose
    public final String host;

    public SecuritySnapshot(GeckoSession.ProgressDelegate.SecurityInformation geckoInfo) {
        int mixed = geckoInfo.mixedModePassive;
        this.secure = geckoInfo.isSecure;
        this.exception = geckoInfo.isException;
        this.host = geckoInfo.host;

        String certB64 = null;
        Certificate cert = geckoInfo.certificate;
        if (cert != null) {
            try {
                byte[] encoded = cert.getEncoded();
                if (encoded != null) {
                    certB64 = Base64.encodeToString(encoded, 2);
                }
            } catch (Exception e) {
            }
        }
        this.certificate = certB64;
        this.mixedPassive = 0;
    }
}
