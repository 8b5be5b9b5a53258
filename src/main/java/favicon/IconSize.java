package favicon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An icon size; -1 means unknown.
 */
public final class IconSize {
    /**
     * Unanchored, and find() takes the first match, so "16x16 32x32" gives 16x16. Only digits
     * match, so a "sizes" of "any" gives no size.
     */
    private static final Pattern SIZE = Pattern.compile("(\\d+)[xX](\\d+)");

    public final int width;
    public final int height;

    public IconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The size from a "sizes" value such as "32x32 16x16" (the first entry), else from a size
     * written in the URL such as "apple-touch-icon-120x120.png", else unknown (-1, -1).
     */
    public static IconSize infer(String sizes, String url) {
        IconSize size = parse(sizes);
        if (size == null) {
            String name = url;
            if (name != null) {
                int slash = name.lastIndexOf('/');
                // Only the last path segment is searched, so a size in a directory name is
                // ignored. With no slash, lastIndexOf gives -1 and the whole string is kept.
                name = name.substring(slash + 1);
            }
            size = parse(name);
        }
        return size != null ? size : new IconSize(-1, -1);
    }

    private static IconSize parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = SIZE.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        try {
            return new IconSize(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
