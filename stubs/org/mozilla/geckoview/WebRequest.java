// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request for GeckoWebExecutor: URI, method and headers. */
public class WebRequest {
    public final String uri;
    public final String method;
    public final Map<String, String> headers;

    WebRequest(Builder builder) {
        this.uri = builder.uri;
        this.method = builder.method;
        this.headers = new LinkedHashMap<>(builder.headers);
    }

    public static class Builder {
        String uri;
        String method = "GET";
        final Map<String, String> headers = new LinkedHashMap<>();

        public Builder(String uri) {
            this.uri = uri;
        }

        public Builder addHeader(String key, String value) {
            // A repeated name replaces the earlier value here; GeckoView's builder appends to it.
            this.headers.put(key, value);
            return this;
        }

        public WebRequest build() {
            return new WebRequest(this);
        }
    }
}
