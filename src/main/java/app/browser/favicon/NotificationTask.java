/*
 * Removes or posts an Android notification for a web notification, using bookkeeping kept on
 * GeckoTabManager. Its urlTabIds map links a notification tag to a notification id, and its
 * notifications map links that id to the WebNotification. Mode 0 looks up the tag, cancels the
 * system notification with that id and drops both map entries. Any other mode builds a
 * notification whose tap opens MainActivity with the tag in an "onClick" extra and records it
 * under the current tabLimit id. It posts the notification at once when there is no image URL;
 * otherwise it fetches the image and hands the response to an ActionCallback. tabLimit serves as
 * both the notification id and the PendingIntent request code.
 */
package app.browser.favicon;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.util.HashMap;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoWebExecutor;
import org.mozilla.geckoview.WebNotification;
import org.mozilla.geckoview.WebRequest;
import org.mozilla.geckoview.WebResponse;

import version.info.ActionCallback;

public final class NotificationTask implements Runnable {

    public final GeckoTabManager.NotificationDelegate owner;
    public final WebNotification notification;
    public final int mode;

    public NotificationTask(GeckoTabManager.NotificationDelegate tabManager, WebNotification webNotification, int mode) {
        this.mode = mode;
        this.owner = tabManager;
        this.notification = webNotification;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final WebNotification webNotification = notification;
                final GeckoTabManager.NotificationDelegate tab = owner;
                GeckoTabManager tabManager = tab.tabManager;
                try {
                    final String tag = webNotification.tag;
                    // A null tag or a tag with no recorded id means there is nothing to cancel.
                    // Any exception during the check also ends the task silently.
                    if (tag == null) {
                        return;
                    }
                    if (!tabManager.urlTabIds.containsKey(tag)) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                final HashMap<String, Integer> urlTabIds = tabManager.urlTabIds;
                try {
                    final Integer n = urlTabIds.get(webNotification.tag);
                    // Unboxes the id recorded by the posting branch. The same id is used for the
                    // system notification and as the key in the notifications map.
                    final int intValue = n;
                    tab.notificationManager.cancel(intValue);
                    // Passes the boxed Integer, so the entry keyed by that id is removed from the
                    // map.
                    tabManager.notifications.remove(n);
                    urlTabIds.remove(webNotification.tag);
                } catch (Exception ex) {}
                break;
            }
            default: {
                WebNotification webNotification = notification;
                final GeckoTabManager.NotificationDelegate tab = owner;
                final MainActivity mainActivity = tab.activity;
                final Context context = tab.context;
                GeckoTabManager tabManager = tab.tabManager;
                try {
                    final Intent intent = new Intent(context, mainActivity.getClass());
                    intent.putExtra("onClick", webNotification.tag);
                    // Each notification gets its own request code from tabLimit. PendingIntents
                    // that differ only in extras are otherwise treated as the same, which would
                    // make every notification carry the same tag. The PendingIntent must be given
                    // an explicit mutability flag.
                    final PendingIntent activity = PendingIntent.getActivity(context, tabManager.tabLimit, intent, PendingIntent.FLAG_MUTABLE);
                    final Notification.Builder builder = new Notification.Builder(mainActivity)
                            .setContentTitle(webNotification.title)
                            .setContentText(webNotification.text)
                            .setSmallIcon(tabManager.startIndex)
                            .setContentIntent(activity)
                            .setAutoCancel(true);
                    // From Android 8 on, a notification needs a channel to be shown, so this path
                    // posts to "web_notifications".
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        builder.setChannelId("web_notifications");
                    }
                    // Both maps are filled before posting so mode 0 can find the notification by
                    // tag. A later notification with the same tag overwrites the tag's id.
                    tabManager.urlTabIds.put(webNotification.tag, tabManager.tabLimit);
                    tabManager.notifications.put(tabManager.tabLimit, webNotification);
                    final String imageUrl = webNotification.imageUrl;

                    // A null or empty image URL skips the fetch.
                    if (imageUrl != null && webNotification.imageUrl.length() > 0) {
                        final GeckoWebExecutor geckoWebExecutor = new GeckoWebExecutor(GeckoTabManager.runtime);
                        final WebRequest.Builder url = new WebRequest.Builder(webNotification.imageUrl);
                        url.addHeader("Accept", "image");
                        final WebRequest build = url.build();
                        final GeckoResult<WebResponse> fetch = geckoWebExecutor.fetch(build);
                        // In this branch tabLimit is not incremented here, unlike the direct post
                        // below. The builder and delegate are passed to the callback together with
                        // the fetched response.
                        fetch.accept(new ActionCallback(13, tab, builder));
                    } else {
                        // Uses post-increment: with tabLimit at 5 the notification is posted as id
                        // 5 and the next one gets 6.
                        tab.notificationManager.notify(tabManager.tabLimit++, builder.build());
                    }
                } catch (Exception ex) {}
                break;
            }
        }
    }
}
