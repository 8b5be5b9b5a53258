/*
 * Index predicates over a character array for tag scanning: kind 0 matches '>', kind 1 matches any
 * non-whitespace character, and any other kind matches whitespace or '>', which end a token.
 */
package favicon;

import kotlin.text.CharsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TagCharFilter extends Lambda implements Function1 {
    public final int kind;
    public final char[] $array;

    public TagCharFilter(char[] cArr, int kind) {
        super(1);
        this.kind = kind;
        this.$array = cArr;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // An index outside the array throws rather than returning false.
                return Boolean.valueOf(this.$array[((Number) obj).intValue()] == '>');
            case 1:
                return Boolean.valueOf(!CharsKt.isWhitespace(this.$array[((Number) obj).intValue()]));
            default:
                int intValue = ((Number) obj).intValue();
                return Boolean.valueOf(CharsKt.isWhitespace(this.$array[intValue]) || this.$array[intValue] == '>');
        }
    }
}
