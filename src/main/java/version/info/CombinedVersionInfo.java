/*
 * Builds a version description from a fixed set of library versions, joined once at construction,
 * plus whatever the shared registry holds at call time.
 */
package version.info;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CombinedVersionInfo implements VersionInfo {
    public final String joinedVersions;
    public final VersionRegistry registry;

    public CombinedVersionInfo(Set<LibraryVersionEntry> versions, VersionRegistry registry) {
        this.joinedVersions = joinVersions(versions);
        this.registry = registry;
    }

    /**
     * Each entry becomes name/version, with single spaces between entries and none trailing; {a/1,
     * b/2} gives a/1 b/2 and an empty set gives an empty string, in the set's iteration order.
     */
    public static String joinVersions(Set<LibraryVersionEntry> versions) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<LibraryVersionEntry> iterator = versions.iterator();
        while (iterator.hasNext()) {
            LibraryVersionEntry next = iterator.next();
            stringBuilder.append(next.getLibraryName());
            stringBuilder.append('/');
            stringBuilder.append(next.getVersion());
            if (iterator.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public final String getVersionInfo() {
        VersionRegistry registry = this.registry;
        Set<LibraryVersionEntry> registered;
        // The registry set doubles as its own monitor; it is copied under that lock so formatting
        // happens without holding it.
        synchronized (registry.lock) {
            registered = new LinkedHashSet<LibraryVersionEntry>(registry.lock);
        }
        boolean empty = registered.isEmpty();
        String joined = this.joinedVersions;
        // With an empty registry only the fixed part is returned; otherwise one space separates
        // the two parts.
        if (empty) {
            return joined;
        }
        StringBuilder stringBuilder = new StringBuilder().append(joined).append(' ');
        return stringBuilder.append(joinVersions(registered)).toString();
    }
}
