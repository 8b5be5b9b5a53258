/*
 * Process-wide registry whose set of versions also serves as its lock.
 */
package version.info;

import java.util.HashSet;

public final class VersionRegistry {

    public static volatile VersionRegistry instance;

    public final HashSet<LibraryVersionEntry> lock = new HashSet<>();
}
