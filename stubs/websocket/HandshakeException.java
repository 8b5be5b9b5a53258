// Stand-in for the WebSocket client library's handshake exception (the library is not served);
// written from its callers in app/sessions/SessionStore.kt.
package websocket;

public class HandshakeException extends Exception {
    public HandshakeException(String message) {
        super(message);
    }
}
