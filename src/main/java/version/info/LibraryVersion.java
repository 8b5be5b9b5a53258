/*
 * Immutable name and version pair implementing LibraryVersionEntry with value semantics: equality,
 * hashing and toString all use both fields.
 */
package version.info;

import javax.annotation.Nonnull;

public final class LibraryVersion extends LibraryVersionEntry {

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only version is null-checked; a null version throws NullPointerException with the
        // message Null version.
        if (version == null) {
            throw new NullPointerException("Null version");
        } else {
            this.version = version;
        }
    }

    public final String libraryName;
    public final String version;

    @Override
    @Nonnull
    public final String getLibraryName() {
        return libraryName;
    }

    @Override
    @Nonnull
    public final String getVersion() {
        return version;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            return true;
        }

        // Equality accepts any LibraryVersionEntry and compares name and version through its
        // getters, so it matches other implementations holding the same values.
        if (o instanceof LibraryVersionEntry) {
            LibraryVersionEntry other = (LibraryVersionEntry)o;
            String otherName = other.getLibraryName();
            if (!this.libraryName.equals(otherName) || !this.version.equals(other.getVersion())) {
                result = false;
            }

            return result;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the name hash with the constant 1000003 before XOR-ing in the version hash, so
        // equal name and version always give equal hashes.
        int hash = (this.libraryName.hashCode() ^ 1000003) * 1000003;
        return this.version.hashCode() ^ hash;
    }

    @Override
    public final String toString() {
        // Produces e.g. LibraryVersion{libraryName=a, version=1}.
        StringBuilder builder = new StringBuilder();
        StringBuilder prefix = builder.append("LibraryVersion{libraryName=").append(this.libraryName).append(", version=");
        return prefix.append(this.version).append("}").toString();
    }
}
