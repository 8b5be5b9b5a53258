/*
 * Serves as one click handler for two kinds of dialog, chosen by kind. For popups, owner is a
 * SiteSettings, payload the host, target the pending GeckoResult and extra the PopupPrompt;
 * setZoomLevel is called with 1 or 2 for the host, and the prompt is confirmed with DENY or ALLOW.
 * For the context menu, owner is a BrowserDelegate, payload the menu labels, target the clicked
 * ContextElement and extra a SessionInfo. The tapped label is matched against string resources to
 * open, copy, copy the link of, share or download the element.
 */
package app.browser.favicon;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrelio.browser.ImageUploadHandler;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.R;
import com.pelrelio.browser.component.DownloadManager;

import app.browser.callbacks.CookiePolicy;
import app.color.PostedUriTask;
import app.filter.SessionInfo;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class ContextMenuClickListener implements DialogInterface.OnClickListener {
    /**
     * Decides how the four Object fields are cast in onClick; a kind that does not match the field
     * types fails with ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final Serializable payload;
    public final Object target;
    public final Object extra;

    public ContextMenuClickListener(Object owner, Serializable payload, Object target, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object extra = this.extra;
        Serializable payload = this.payload;
        Object target = this.target;
        Object owner = this.owner;
        // Kinds 0 and 1 deny or allow a popup; any other kind handles a context menu entry.
        switch (this.kind) {
            case 0: {
                SiteSettings siteSettings = (SiteSettings) owner;
                String host = (String) payload;
                // Any exception from setZoomLevel is swallowed so that a failure there does not
                // stop the prompt from being answered.
                try {
                    siteSettings.setZoomLevel(1, host);
                } catch (Exception ignored) {
                }
                ((GeckoResult) target).complete(((GeckoSession.PromptDelegate.PopupPrompt) extra).confirm(AllowOrDeny.DENY));
                return;
            }
            case 1: {
                SiteSettings siteSettings = (SiteSettings) owner;
                String host = (String) payload;
                try {
                    siteSettings.setZoomLevel(2, host);
                } catch (Exception ignored) {
                }
                ((GeckoResult) target).complete(((GeckoSession.PromptDelegate.PopupPrompt) extra).confirm(AllowOrDeny.ALLOW));
                return;
            }
            default:
                CharSequence[] options = (CharSequence[]) payload;
                BrowserDelegate browserDelegate = (BrowserDelegate) owner;
                MainActivity mainActivity = browserDelegate.activity;
                GeckoSession.ContentDelegate.ContextElement contextElement = (GeckoSession.ContentDelegate.ContextElement) target;
                SessionInfo sessionInfo = (SessionInfo) extra;
                try {
                    // i is the index of the tapped entry and must lie within options; an
                    // out-of-range index throws and is swallowed by the outer catch, so the click
                    // has no effect.
                    String selected = options[i].toString();
                    // Each label is compared separately rather than in an else-if chain; download
                    // is the last check and returns early.
                    boolean equals = selected.equals(mainActivity.getString(R.string.forum_options_new));
                    if (equals) {
                        // Opening the element is allowed only when the cookie policy is Allow;
                        // otherwise the policy-blocked message is shown.
                        if (MainActivity.getCookiePolicy() == CookiePolicy.Allow) {
                            // The link address is preferred and the media source is the fallback,
                            // so a linked image uses its link target; copy link and share use the
                            // same order.
                            String uri = contextElement.linkUri;
                            if (uri == null) {
                                uri = contextElement.srcUri;
                            }
                            // Stays 0 when there is no active tab; otherwise the active tab's hash
                            // code is passed to PostedUriTask, which runs later on the activity's
                            // handler.
                            int tabHash = 0;
                            GeckoTabSession activeTab = MainActivity.tabManager.getActiveTab();
                            if (activeTab != null) {
                                tabHash = activeTab.hashCode();
                            }
                            mainActivity.handler.post(new PostedUriTask(uri, tabHash, 1));
                        } else {
                            mainActivity.showPolicyBlockedMessage();
                        }
                    }
                    boolean equals2 = selected.equals(mainActivity.getString(R.string.copy));
                    if (equals2) {
                        // Copy uses the element's title rather than a URI, under the clip label
                        // "value".
                        MainActivity.copyToClipboard(mainActivity, "value", contextElement.title);
                    }
                    boolean equals3 = selected.equals(mainActivity.getString(R.string.copy_link));
                    if (equals3) {
                        String linkUri = contextElement.linkUri;
                        if (linkUri == null) {
                            linkUri = contextElement.srcUri;
                        }
                        MainActivity.copyToClipboard(mainActivity, "link", linkUri);
                    }
                    boolean equals4 = selected.equals(mainActivity.getString(R.string.share));
                    if (equals4) {
                        String shareUri = contextElement.linkUri;
                        if (shareUri == null) {
                            shareUri = contextElement.srcUri;
                        }
                        try {
                            // A null shareUri makes equals throw, and this inner catch swallows
                            // that just as it does a chooser failure; an empty string skips
                            // sharing.
                            if (!shareUri.equals("")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                intent.putExtra("android.intent.extra.TEXT", shareUri);
                                intent.setType("text/plain");
                                mainActivity.startActivity(Intent.createChooser(intent, null));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    boolean equals5 = selected.equals(mainActivity.getString(R.string.download));
                    if (equals5) {
                        // Download reverses the preference order: the media source comes first and
                        // the link is the fallback.
                        String downloadUri = contextElement.srcUri;
                        if (downloadUri == null) {
                            downloadUri = contextElement.linkUri;
                        }
                        // The progress indicator is shown before the download is queued. The
                        // ImageUploadHandler receives the SessionInfo and URI and becomes the
                        // task's callback.
                        mainActivity.showProgress(0, true);
                        ImageUploadHandler downloadCallback = new ImageUploadHandler(sessionInfo, mainActivity, downloadUri);
                        DownloadManager.UrlDownloadTask urlDownloadTask = new DownloadManager.UrlDownloadTask(mainActivity, downloadUri, downloadCallback);
                        // Hands the download to DownloadManager's scheduler to run after 1 ms
                        // instead of inside the click handler.
                        DownloadManager.scheduler.schedule(urlDownloadTask, 1L, TimeUnit.MILLISECONDS);
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
