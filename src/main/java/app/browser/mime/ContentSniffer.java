package app.browser.mime;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Guesses a MIME type from the first bytes of a stream. The stream must support mark/reset (a
 * BufferedInputStream does), so its bytes stay readable afterwards.
 */
public final class ContentSniffer {
    public final Context context;

    public ContentSniffer(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the type cannot be recognised.
     */
    public final String sniff(InputStream is) throws ContentException {
        try {
            // Returns null if the stream does not support mark/reset. Otherwise it reads a few
            // leading bytes and resets, so callers can still read them.
            return URLConnection.guessContentTypeFromStream(is);
        } catch (IOException e) {
            throw new ContentException(e);
        }
    }
}
