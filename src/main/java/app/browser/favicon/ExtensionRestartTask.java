/*
 * Finishes a successful extension reload on the handler thread. It attaches the MidessExtension's
 * message delegate to the loaded WebExtension, tells the callback the extension is ready and
 * notifies the host of tab changes, in that order. Any exception in these steps schedules another
 * registration attempt instead.
 */
package app.browser.favicon;

import android.app.Activity;
import android.os.Handler;

import com.pelrelio.geckobrowser.gecko.MidessExtension;

import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.WebExtension;

public final class ExtensionRestartTask implements Runnable {
   public final MidessExtension extension;
   public final WebExtension webExtension;
   public final ExtensionCallback callback;
   public final Activity activity;
   public final GeckoRuntime runtime;
   public final boolean enabled;
   public final Handler handler;

   public ExtensionRestartTask(MidessExtension extension, WebExtension webExtension, ExtensionCallback callback, Activity activity, GeckoRuntime runtime, boolean enabled, Handler handler) {
      this.extension = extension;
      this.webExtension = webExtension;
      this.callback = callback;
      this.activity = activity;
      this.runtime = runtime;
      this.enabled = enabled;
      this.handler = handler;
   }

   @Override
   public final void run() {
      try {
         WebExtension.MessageDelegate delegate = this.extension.messageDelegate;
         // Registers the delegate for messages the extension sends to the native app named
         // "midessnative", so the extension must use that same name.
         this.webExtension.setMessageDelegate(delegate, "midessnative");
         ExtensionCallback callback = this.callback;
         callback.onExtensionReady(this.webExtension);
         this.extension.hostCallbacks.notifyTabsChanged();
      } catch (Exception e) {
         // Retry the registration after a delay
         Handler retryHandler = MidessExtension.retryHandler;
         // Mode 2 passes the flag unchanged; it is posted 2000 ms later on retryHandler.
         ReloadTask task = new ReloadTask(
                 this.extension, this.activity, this.runtime, this.callback, this.enabled, this.handler, 2);
         retryHandler.postDelayed(task, 2000L);
      }

   }
}
