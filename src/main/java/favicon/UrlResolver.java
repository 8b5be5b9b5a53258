package favicon;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves a link found in a document against the document's URL.
 */
public final class UrlResolver {
    private UrlResolver() {
    }

    public static String resolve(String baseUrl, String href) {
        try {
            return new URL(new URL(baseUrl), href.trim()).toString();
        } catch (MalformedURLException e) {
            // A base or href the URL class rejects returns href as given: untrimmed and
            // unresolved.
            return href;
        }
    }
}
