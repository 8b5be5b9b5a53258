/*
 * Mutable value object for one tab: titles, content description, tint flag, icon id and drawable,
 * layout rect, and an alpha that starts at 0. equals compares all eight fields with null-tolerant
 * checks, but hashCode calls hashCode on each reference field directly, so every one of them must
 * be non-null. Because rect and alpha count in both, changing them after an entry goes into a
 * hash-based collection changes its hash.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class TabEntry {
    public String title;
    public String titleComplete;
    public String contentDescription;
    public boolean tint;
    public String iconId;
    public Drawable icon;
    public RectF rect;
    public int alpha;

    public TabEntry(final String title, final String titleComplete, final String contentDescription, final boolean tint, final String iconid, final Drawable icon, final RectF rect) {
        this.title = title;
        this.titleComplete = titleComplete;
        this.contentDescription = contentDescription;
        this.tint = tint;
        this.iconId = iconid;
        this.icon = icon;
        this.rect = rect;
        this.alpha = 0;
    }

    public final boolean equals(final Object other) {
        if (this == other) return true;
        else if(!(other instanceof TabEntry)) return false;
        
        final TabEntry o = (TabEntry) other;

        if (!Intrinsics.areEqual(this.title, o.title)) return false;
        else if (!Intrinsics.areEqual(this.titleComplete, o.titleComplete)) return false;
        else if (!Intrinsics.areEqual(this.contentDescription, o.contentDescription)) return false;
        else if (this.tint != o.tint) return false;
        else if (!Intrinsics.areEqual(this.iconId, o.iconId)) return false;
        else if (!Intrinsics.areEqual(this.icon, o.icon)) return false;

        // Rect equality relies on RectF.equals, which compares the four coordinates.
        return Intrinsics.areEqual(this.rect, o.rect) && this.alpha == o.alpha;
    }

    public final int hashCode() {
        int result = this.title.hashCode();
        result = (result * 31) + this.titleComplete.hashCode();
        result = (result * 31) + this.contentDescription.hashCode();
        result = (result * 31) + (this.tint ? 1 : 0);
        result = (result * 31) + this.iconId.hashCode();
        result = (result * 31) + this.icon.hashCode();
        result = (result * 31) + this.rect.hashCode();

        return (result * 31) + Integer.hashCode(this.alpha);
    }

    public final String toString() {
        String title = this.title;

        // The label reads BrowserTab and iconid, so log output uses those names instead of the
        // class and field names.
        return "BrowserTab(title=" + title + ", titleComplete=" + this.titleComplete + ", contentDescription=" + this.contentDescription + ", tint=" + this.tint + ", iconid=" + this.iconId + ", icon=" + this.icon + ", rect=" + this.rect + ", alpha=" + this.alpha + ")";
    }
}
