package favicon;

import java.util.Locale;

/**
 * The rel value of a link tag that names an icon (or a web app manifest holding icons).
 */
public enum IconType {
    ICON("icon", true),
    SHORTCUT_ICON("shortcut icon", true),
    APPLE_TOUCH_ICON("apple-touch-icon", true),
    APPLE_TOUCH_ICON_PRECOMPOSED("apple-touch-icon-precomposed", true),
    /**
     * Not an icon itself: the manifest is fetched for the icons it lists.
     */
    MANIFEST("manifest", false);

    public final String rel;
    public final boolean isIcon;

    IconType(String rel, boolean isIcon) {
        this.rel = rel;
        this.isIcon = isIcon;
    }

    public boolean isIcon() {
        return isIcon;
    }

    /**
     * The type for a rel attribute value (case and surrounding blanks ignored), or null.
     */
    public static IconType fromRel(String rel) {
        if (rel == null) {
            return null;
        }
        // Runs of blanks collapse to one space, so " Shortcut   Icon " matches "shortcut icon". A
        // rel holding other tokens as well, such as "icon foo", matches nothing.
        String value = rel.trim().toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
        for (IconType type : values()) {
            if (type.rel.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
