/*
 * Adapts an HttpURLConnection to HttpResponse. The constructor fetches the status code and opens
 * the body stream once. readBody reads that stream into text, header and isSuccess answer from the
 * connection or the stored status, and close shuts the stream.
 */
package http;

import app.util.UrlUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import kotlin.text.Charsets;

import http.HttpResponse;

public final class HttpUrlResponse implements HttpResponse {
    public final HttpURLConnection connection;
    public final InputStream bodyStream;
    public final boolean successful;

    public HttpUrlResponse(HttpURLConnection httpURLConnection) throws IOException {
        this.connection = httpURLConnection;
        int responseCode = httpURLConnection.getResponseCode();
        // Only codes 200 to 299 count as success, so 204 does and 304 does not.
        this.successful = 200 <= responseCode && responseCode < 300;
        InputStream inputStream = null;
        try {
            // HttpURLConnection throws here for statuses of 400 and above, so the stream stays
            // null and readBody returns null instead of the error body.
            inputStream = httpURLConnection.getInputStream();
        } catch (Exception unused) {
        }
        this.bodyStream = inputStream;
    }

    @Override
    public final String readBody(int i) throws IOException {
        byte[] bytes;
        InputStream inputStream = this.bodyStream;
        if (inputStream == null) {
            return null;
        }
        if (i > 0) {
            // The initial capacity is the larger of 8192 and the bytes available, but never above
            // the cap: i = 100 gives 100.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.min(Math.max(8192, inputStream.available()), i));
            byte[] buffer = new byte[8192];
            while (true) {
                // Requests never exceed the remaining cap, so at most i bytes are kept.
                int read = inputStream.read(buffer, 0, Math.min(8192, i));
                if (read < 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
                i -= read;
                if (i <= 0) {
                    break;
                }
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            Intrinsics.checkNotNullExpressionValue(byteArray, "result.toByteArray()");
            bytes = byteArray;
        } else {
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
            UrlUtils.copyStream(inputStream, byteArrayOutputStream2);
            byte[] byteArray2 = byteArrayOutputStream2.toByteArray();
            Intrinsics.checkNotNullExpressionValue(byteArray2, "toByteArray(...)");
            bytes = byteArray2;
        }
        Charset charset = Charsets.UTF_8;
        // Both paths decode as UTF-8 without consulting Content-Type.
        return new String(bytes, charset);
    }

    @Override
    public final String header(String str) {
        // Returns null when the header is absent and, for a repeated name, the last value.
        return this.connection.getHeaderField(str);
    }

    @Override
    public final void close() {
        // Errors while closing are dropped, so close never throws.
        try {
            InputStream inputStream = this.bodyStream;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final boolean isSuccess() {
        return this.successful;
    }
}
