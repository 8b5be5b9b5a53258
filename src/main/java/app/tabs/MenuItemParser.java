/*
 * Reads a menu XML resource and turns each item element into a tab entry with a title, a content
 * description and an icon. The constructor opens the resource parser and keeps it in a field;
 * parseMenuItems walks that parser forward to the end of the document, so entries come out in
 * document order and nothing rewinds the parser for a second pass. Failures, a missing icon among
 * them, escape unchecked.
 */
package app.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

public final class MenuItemParser {
    public final Context context;
    public final XmlResourceParser parser;

    public MenuItemParser(Context context, int menuResId) {
        this.context = context;

        this.parser = this.context.getResources().getXml(menuResId);
    }

    public final ArrayList<TabEntry> parseMenuItems() {
        try {
            ArrayList<TabEntry> items = new ArrayList<>();

            int eventType;
            while (true) {
                eventType = this.parser.next();
                // Only start tags named item produce entries; every other event is skipped, and
                // attributes are read while the parser still sits on that start tag.
                if (eventType == XmlPullParser.START_TAG && this.parser.getName() != null && this.parser.getName().equals("item")) {
                    String title = null;
                    String contentDescription = null;
                    Drawable icon = null;

                    int attributeCount = this.parser.getAttributeCount();

                    for (int i = 0; i < attributeCount; i++) {
                        String attributeName = this.parser.getAttributeName(i);

                        if (attributeName != null) {
                            // Each case's equals check confirms the name, so a name that only
                            // shares a hash falls through to break; other attributes are ignored,
                            // and a repeated one overwrites the earlier value.
                            switch(attributeName.hashCode()) {
                                case 110371416:
                                    if (attributeName.equals("title")) {
                                        // A resource reference is resolved through getString;
                                        // literal text has no resource id, so the default 0 makes
                                        // getString throw NotFoundException and the raw attribute
                                        // text is used instead.
                                        int resourceId = this.parser.getAttributeResourceValue(i, 0);
                                        try {
                                            title = this.context.getString(resourceId);
                                        } catch (Resources.NotFoundException e) {
                                            title = this.parser.getAttributeValue(i);
                                        }
                                    }
                                    break;
                                case 3226745:
                                    if (attributeName.equals("icon")) {
                                        int drawableResId = this.parser.getAttributeResourceValue(i, 0);
                                        icon = AppCompatResources.getDrawable(this.context, drawableResId);
                                    }
                                    break;
                                case -1273585213:
                                    if (attributeName.equals("contentDescription")) {
                                        int descResId = this.parser.getAttributeResourceValue(i, 0);
                                        try {
                                            contentDescription = this.context.getString(descResId);
                                        } catch (Resources.NotFoundException e) {
                                            contentDescription = this.parser.getAttributeValue(i);
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    // An item without an icon aborts the whole parse, and the entries already
                    // collected are lost.
                    if (icon == null) throw new Throwable("Item icon can not be null!");

                    // String.valueOf turns a missing title into the text "null"; the title fills
                    // both title fields and stands in for an absent content description.
                    TabEntry item = new TabEntry(
                            String.valueOf(title),
                            String.valueOf(title),
                            contentDescription != null ? contentDescription : String.valueOf(title),
                            true,
                            "menu",
                            icon,
                            new RectF()
                    );

                    items.add(item);
                }
                if (eventType == XmlPullParser.END_DOCUMENT) break;
            }

            return items;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only tells the compiler the method ends here,
            // and the caught Throwable propagates with its original type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
