/*
 * A named list of key/value string pairs with a lookup that ignores case.
 */
package favicon;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;

import kotlin.text.StringsKt;

public final class HeaderTable {
    public final String name;
    public final ArrayList entries;

    public HeaderTable(String name, ArrayList arrayList) {
        this.name = name;
        this.entries = arrayList;
    }

    /**
     * Returns the value of the first entry whose key matches ignoring case, so with duplicate keys
     * the earliest entry wins; a missing key yields an empty string, never null.
     */
    public final String findValue(String key) {
        Object next;
        Iterator it = this.entries.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (StringsKt.equals((String) ((Pair) next).getFirst(), key, true)) {
                break;
            }
        }
        Pair headerEntry = (Pair) next;
        if (headerEntry == null) {
            return "";
        }
        return (String) headerEntry.getSecond();
    }
}
