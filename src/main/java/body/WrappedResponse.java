/*
 * Adapts an OkHttp Response to the HttpResponse interface, exposing the body as text, a single
 * header lookup, the success status and release of the body. readBody reads from the body's
 * source, so its text can be obtained once. The uncapped path closes that source itself, while the
 * capped path leaves it open for close to release.
 */
package body;


import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import kotlin.text.Charsets;

import http.HttpResponse;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import app.util.UrlUtils;

public final class WrappedResponse implements HttpResponse {
    public final Response source;

    public WrappedResponse(Response response) {
        this.source = response;
    }

    @Override
    public final String readBody(int i) throws IOException {
        ResponseBody responseBody = this.source.body();
        String result = null;
        if (responseBody != null) {
            // A positive i caps how many bytes are read and decoded; zero or a negative value
            // reads the whole body using the charset named in Content-Type.
            if (i > 0) {
                InputStream inputStream = responseBody.source().inputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    // Each read asks for at most min(1024, remaining) bytes, so the total never
                    // passes the cap: with i = 1500 the first read asks for 1024 and, if it gets
                    // them, the next asks for 476.
                    int read = inputStream.read(buffer, 0, Math.min(1024, i));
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
                Intrinsics.checkNotNullExpressionValue(byteArray, "output.toByteArray()");
                Charset charset = Charsets.UTF_8;
                // This path always decodes as UTF-8 and ignores Content-Type; if the cap cuts
                // through a multi-byte character, its partial bytes decode to a replacement
                // character.
                result = new String(byteArray, charset);
            } else {
                BufferedSource bufferedSource = responseBody.source();
                try {
                    MediaType contentType = responseBody.contentType();
                    Charset charset2 = Charsets.UTF_8;
                    Intrinsics.checkNotNullParameter(charset2, "defaultValue");
                    if (contentType != null) {
                        // The first "charset" parameter, its name matched ignoring case.
                        String str = contentType.parameter("charset");
                        if (str != null) {
                            try {
                                // Charset.forName throws IllegalArgumentException subclasses for
                                // malformed or unsupported names, so such a name leaves the UTF-8
                                // default in place.
                                charset2 = Charset.forName(str);
                            } catch (IllegalArgumentException unused) {
                            }
                        }
                        if (charset2 == null) {
                            charset2 = Charsets.UTF_8;
                        }
                    } else {
                        charset2 = Charsets.UTF_8;
                    }
                    // readBomAsCharset consumes a leading byte order mark and returns the charset
                    // it signals; without one it returns charset2.
                    result = bufferedSource.readString(Util.readBomAsCharset(bufferedSource, charset2));
                } catch (Throwable th) {
                    UrlUtils.closeFinally(bufferedSource, th);
                    throw th;
                }
                UrlUtils.closeFinally(bufferedSource, null);
            }
        }
        return result;
    }

    @Override
    public final String header(String str) {
        // Headers.get matches the name ignoring case and returns the last value when the name
        // repeats.
        String b = this.source.headers().get(str);
        if (b == null) {
            return null;
        }
        return b;
    }

    @Override
    public final void close() {
        ResponseBody responseBody = this.source.body();
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public final boolean isSuccess() {
        return this.source.isSuccessful();
    }
}
