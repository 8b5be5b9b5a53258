// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Performs HTTP requests for the app, off the main thread, with HttpURLConnection. */
public class GeckoWebExecutor {
    final GeckoRuntime runtime;

    public GeckoWebExecutor(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public GeckoResult<WebResponse> fetch(final WebRequest request) {
        final GeckoResult<WebResponse> result = new GeckoResult<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The request body is never sent; GeckoView sends WebRequest.body.
                    connection = (HttpURLConnection) new URL(request.uri).openConnection();
                    connection.setRequestMethod(request.method);
                    connection.setInstanceFollowRedirects(true);
                    for (Map.Entry<String, String> header : request.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    int status = connection.getResponseCode();
                    HashMap<String, String> headers = new HashMap<>();
                    for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                        if (field.getKey() != null && field.getValue() != null && !field.getValue().isEmpty()) {
                            headers.put(field.getKey().toLowerCase(java.util.Locale.ROOT), field.getValue().get(0));
                        }
                    }
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                    }
                    // Completes only after the whole body is read, keeping each header's first
                    // value; GeckoView streams the body.
                    result.complete(new WebResponse(connection.getURL().toString(), status, headers,
                            new ByteArrayInputStream(out.toByteArray())));
                } catch (Throwable t) {
                    result.completeExceptionally(t);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "GeckoWebExecutor");
        thread.setDaemon(true);
        thread.start();
        return result;
    }
}
