// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

/** A web notification a page shows; it reaches the app through WebNotificationDelegate. */
public class WebNotification {
    public final String tag;
    public final String title;
    public final String text;
    public final String imageUrl;
    /** Whether the app reported a tap on it; the engine would then raise the page's click event. */
    public boolean clicked;

    public WebNotification(String tag, String title, String text, String imageUrl) {
        this.tag = tag;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    public void click() {
        this.clicked = true;
    }
}
