package app.browser.mime;

/**
 * The content of a stream could not be read for sniffing its type.
 */
public final class ContentException extends Exception {
    /**
     * Wraps the read failure, which getCause() returns.
     */
    public ContentException(Throwable cause) {
        super(cause);
    }
}
