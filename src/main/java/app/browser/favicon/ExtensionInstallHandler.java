/*
 * Listener for GeckoView extension calls whose work must finish on the UI thread. Each callback
 * hands a task to the activity's UI thread and blocks its own thread until the task signals back.
 * onValue turns a list value into the result of an ExtensionListTask. accept records the installed
 * extension's base URL, waits for an ExtensionInstalledTask, then reports readiness and tab
 * changes.
 */
package app.browser.favicon;

import android.app.Activity;
import android.util.Log;

import com.pelrelio.geckobrowser.gecko.MidessExtension;

import java.util.List;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtension;

public final class ExtensionInstallHandler implements GeckoResult.OnValueListener, GeckoResult.Consumer {

   public final MidessExtension extension;
   public final ExtensionCallback callback;
   public final Activity activity;

   public ExtensionInstallHandler(MidessExtension extension, ExtensionCallback callback, Activity activity) {
      this.extension = extension;
      this.callback = callback;
      this.activity = activity;
   }

   /**
    * Same state as the other constructor; only the parameter order differs.
    */
   public ExtensionInstallHandler(MidessExtension extension, Activity activity, ExtensionCallback callback) {
      super();
      this.extension = extension;
      this.activity = activity;
      this.callback = callback;
   }

   // Runs the list task on the UI thread and returns its result
   @Override
   public GeckoResult onValue(Object value) throws InterruptedException {
      MidessExtension extension = this.extension;
      ExtensionCallback callback = this.callback;
      Activity activity = this.activity;
      List result = (List) value;
      // Must be called off the UI thread because it blocks until the task notifies. The inner task
      // gets the list and the callback, and its result field is read only after the wait returns.
      MidessExtension.ExtensionListTask task = extension.new ExtensionListTask(result, callback);
      // The task's monitor is held while posting, so its notify cannot come before the wait.
      synchronized (task) {
         activity.runOnUiThread(task);
         task.wait();
         return task.result;
      }
   }

   @Override
   public void accept(Object t) {
      Activity activity = this.activity;
      WebExtension webExtension = (WebExtension) t;
      MidessExtension extension = this.extension;
      if (webExtension != null) {
         WebExtension.MetaData metaData = webExtension.metaData;
         if (metaData != null) {
            MidessExtension.extensionBaseUrl = metaData.baseUrl;
         }
      }

      // The UI task is created even when webExtension is null.
      MidessExtension.ExtensionInstalledTask task = extension.new ExtensionInstalledTask(webExtension);

      // If interrupted, the stack trace is printed and the method carries on without waiting
      // further.
      try {
         synchronized (task) {
            activity.runOnUiThread(task);
            task.wait();
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      // A null extension still gets the UI task, the log line and the tab notification, but skips
      // onExtensionReady.
      if (webExtension != null) {
         this.callback.onExtensionReady(webExtension);
      }

      Log.i("MessageDelegate", "Extension installed: " + webExtension);
      extension.hostCallbacks.notifyTabsChanged();
   }
}
