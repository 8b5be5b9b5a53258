/*
 * Declares getting and setting a named header value as strings.
 */
package http;

public interface CookieAccess {
    public String getHeader(String name);
    public void setHeader(String name, String value);
}
