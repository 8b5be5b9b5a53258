/*
 * Immutable width-height pair whose equality and hash depend only on both dimensions, so it works
 * as a map key; it prints as, for example, 640x480.
 */
package app.video;

public final class Size {
	public final int width;
	public final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final boolean equals(Object object) {
		boolean isSize = object instanceof Size;
		boolean result = false;
		if (isSize) {
			Size other = (Size)object;
			if (this.width == other.width && this.height == other.height) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public final int hashCode() {
		// For example, 640x480 gives 640*65537+1+480 = 41944161. Large widths overflow int, which
		// only wraps the hash.
		return this.width * 65537 + 1 + this.height;
	}

	@Override
	public final String toString() {
		return this.width + "x" + this.height;
	}
}
