/*
 * Empty final subclass of GeckoView's content permission type that adds no members.
 */
package app.browser.favicon;

import org.mozilla.geckoview.GeckoSession;

public final class ContentPermissionInfo extends GeckoSession.PermissionDelegate.ContentPermission {
}
