package D3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An icon size: a is the width, b the height; -1 means unknown.
 */
public final class g_2 {
    private static final Pattern SIZE = Pattern.compile("(\\d+)[xX](\\d+)");

    public final int a;
    public final int b;

    public g_2(int width, int height) {
        this.a = width;
        this.b = height;
    }

    /**
     * The size from a "sizes" value such as "32x32 16x16" (the first entry), else from a size
     * written in the URL such as "apple-touch-icon-120x120.png", else unknown (-1, -1).
     */
    public static g_2 infer(String sizes, String url) {
        g_2 size = parse(sizes);
        if (size == null) {
            String name = url;
            if (name != null) {
                int slash = name.lastIndexOf('/');
                name = name.substring(slash + 1);
            }
            size = parse(name);
        }
        return size != null ? size : new g_2(-1, -1);
    }

    private static g_2 parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = SIZE.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        try {
            return new g_2(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
