package http;

import java.io.Closeable;
import java.io.IOException;

/**
 * A fetched HTTP response as the icon finder reads it: the body as text, one header, success
 * and close.
 */
public interface HttpResponse extends Closeable {
    /**
     * Returns the body as text, or null when there is none. A positive limit caps the read at that
     * many bytes.
     */
    public String readBody(int limit) throws IOException;

    /**
     * Returns the value of the named header, or null when absent.
     */
    public String header(String name);

    /**
     * Unlike Closeable.close, this throws no IOException, so a finally block can close without a
     * catch.
     */
    public void close();

    public boolean isSuccess();
}
