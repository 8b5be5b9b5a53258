/*
 * One function object serves several callers, chosen by kind. Kinds 0 to 2 test a position in a
 * character array held as input, for markup scanning. Any other kind turns an icon candidate into
 * icon info by fetching it relative to a base URL string held as input. In the scanning kinds the
 * owner is only checked for null; in the fetching kind it supplies the HTTP client.
 */
package favicon;

import http.HttpResponse;

import icons.IconFinder;
import icons.IconInfo;

import java.io.Serializable;
import java.net.URL;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.mozilla.gecko.util.MarkupParser;

import kotlin.text.StringsKt;

public final class IconLookup extends Lambda implements Function1 {
    public final int kind;
    public final Object owner;
    public final Serializable input;

    public IconLookup(Object owner, Serializable input, int kind) {
        super(1);
        this.kind = kind;
        this.owner = owner;
        this.input = input;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                int intValue = ((Number) obj).intValue();
                char[] cArr = (char[]) this.input;
                ((MarkupParser) this.owner).getClass();
                // True when the comment end marker starts at the given index of the array.
                return Boolean.valueOf(MarkupParser.matchesAt(cArr, intValue, "-->"));
            case 1:
                int intValue2 = ((Number) obj).intValue();
                char c = ((char[]) this.input)[intValue2];
                ((MarkupParser) this.owner).getClass();
                // True when the character cannot belong to a name, meaning it is neither a letter
                // or digit nor a colon, hyphen, underscore or period; e.g. a space gives true and
                // 'a' gives false.
                return Boolean.valueOf((Character.isLetterOrDigit(c) || StringsKt.contains(":-_.", c, false)) ? false : true);
            case 2:
                int intValue3 = ((Number) obj).intValue();
                char c2 = ((char[]) this.input)[intValue3];
                ((MarkupParser) this.owner).getClass();
                return Boolean.valueOf((Character.isLetterOrDigit(c2) || StringsKt.contains(":-_.", c2, false)) ? false : true);
            default:
                IconFinder.IconCandidate iconCandidate = (IconFinder.IconCandidate) obj;
                Intrinsics.checkNotNullParameter(iconCandidate, "it");
                String baseUrl = (String) this.input;
                IconFinder iconFinder = (IconFinder) this.owner;
                iconFinder.getClass();
                Object result;
                try {
                    // The leading slash resolves the name against the root of the base URL's host
                    // and drops the base path; a malformed base throws and lands in the outer
                    // catch.
                    String url = new URL(new URL(baseUrl), "/" + iconCandidate.name).toString();
                    Intrinsics.checkNotNullExpressionValue(url, "URL(URL(baseUrl), \"/\" + tryData.name).toString()");
                    HttpResponse response = iconFinder.client.get2(url);
                    try {
                        if (response.isSuccess()) {
                            String contentType = response.header("Content-Type");
                            if (contentType != null && StringsKt.contains(contentType, "image", true)) {
                                String contentLength = response.header("Content-Length");
                                Integer parsed;
                                int length;
                                // A missing or non-numeric Content-Length becomes -1.
                                if (contentLength != null && (parsed = StringsKt.toIntOrNull(contentLength)) != null) {
                                    length = parsed;
                                } else {
                                    length = -1;
                                }
                                // Only a successful response whose Content-Type contains "image",
                                // ignoring case, yields an icon; anything else yields null.
                                result = new IconInfo(iconCandidate.kind, url, iconCandidate.sizes, contentType, iconCandidate.rel, length);
                            } else {
                                result = null;
                            }
                        } else {
                            result = null;
                        }
                    } catch (Throwable th) {
                        // close the response with the original failure attached, then rethrow it
                        CloseableKt.closeFinally(response, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(response, null);
                } catch (Throwable th) {
                    // Any failure, including network and URL errors, is wrapped as a Result
                    // failure, which the return below maps to null.
                    result = ResultKt.createFailure(th);
                }
                return (IconInfo) (result instanceof Result.Failure ? null : result);
        }
    }
}
