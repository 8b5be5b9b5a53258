/*
 * Receives the outcome of a GeckoView extension registration. A successful value publishes the
 * extension's base URL and hands the WebExtension to an ExtensionRestartTask on the given handler.
 * An error, whether delivered through accept or onException, posts a ReloadTask to
 * MidessExtension.retryHandler with a 2000 ms delay, carrying the same activity, runtime,
 * callback, flag and handler so registration can be attempted again.
 */
package app.browser.favicon;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.pelrelio.geckobrowser.gecko.MidessExtension;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.WebExtension;

// Handles the outcome of loading the extension; failures are retried through ReloadTask
public final class ExtensionErrorHandler implements GeckoResult.OnValueListener, GeckoResult.OnExceptionListener, GeckoResult.Consumer {

   /**
    * Selects the onException path: 1 keeps the flag on retry, anything else inverts it; accept and
    * onValue ignore it.
    */
   public final int mode;
   public final MidessExtension extension;
   public final Activity activity;
   public final GeckoRuntime runtime;
   public final ExtensionCallback callback;
   /**
    * Handed to the ReloadTask that a failure creates, which passes it to registerExtension
    * unchanged or inverted.
    */
   public final boolean enabled;
   public final Handler handler;

   public ExtensionErrorHandler(MidessExtension extension, Activity activity, GeckoRuntime runtime, ExtensionCallback callback, boolean enabled, Handler handler, int mode) {
      super();
      this.mode = mode;
      this.extension = extension;
      this.activity = activity;
      this.runtime = runtime;
      this.callback = callback;
      this.enabled = enabled;
      this.handler = handler;
   }

   /**
    * Always mode 0, so an onException on an instance built here schedules ReloadTask mode 3, which
    * inverts the flag.
    */
   public ExtensionErrorHandler(MidessExtension extension, Handler handler, ExtensionCallback callback, Activity activity, GeckoRuntime runtime, boolean enabled) {
      this.mode = 0;
      this.extension = extension;
      this.handler = handler;
      this.callback = callback;
      this.activity = activity;
      this.runtime = runtime;
      this.enabled = enabled;
   }

   @Override
   public void accept(Object t) {
      // Used as the Consumer of the failure, so the value is cast to Throwable. The ReloadTask it
      // posts uses mode 1, which flips the flag: enabled true is retried with false.
      Throwable throwable = (Throwable) t;
      MidessExtension extension = this.extension;
      Log.e("MessageDelegate", "Error registering WebExtension", throwable);
      Handler retryHandler = MidessExtension.retryHandler;
      ReloadTask task = new ReloadTask(extension, this.activity, this.runtime, this.callback, this.enabled, this.handler, 1);
      retryHandler.postDelayed(task, 2000L);
   }

   @Override
   public GeckoResult onException(Throwable throwable) {
      // Mode 1 retries after 2 s with the flag unchanged; other modes retry after 2 s with the flag
      // inverted.
      switch (this.mode) {
      case 1: {
         MidessExtension extension = this.extension;
         try {
            Log.e("MidessExtension", throwable.toString());
            MidessExtension.retryHandler.postDelayed(
                    new ReloadTask(extension, this.activity, this.runtime, this.callback, this.enabled, this.handler, 0), 2000L);
         } catch (Exception e) {
         }
         return null;
      }
      default: {
         MidessExtension extension = this.extension;
         Handler retryHandler = MidessExtension.retryHandler;
         retryHandler.postDelayed(new ReloadTask(extension, this.activity, this.runtime, this.callback, this.enabled, this.handler, 3), 2000L);
         return null;
      }
      }
   }

   @Override
   public GeckoResult onValue(Object value) {
      // A null extension or missing metadata ends the call here, with no restart and no retry
      // scheduled.
      WebExtension webExtension = (WebExtension) value;
      MidessExtension extension = this.extension;
      if (webExtension != null) {
         WebExtension.MetaData metaData = webExtension.metaData;
         if (metaData != null) {
            // Static field shared by every instance; each successful load overwrites it.
            MidessExtension.extensionBaseUrl = metaData.baseUrl;
            Log.i("MessageDelegate", "Extension restarted: " + webExtension);
            Handler handler = this.handler;
            // The restart runs on the handler supplied by the caller, not on retryHandler, so it
            // executes on that handler's Looper thread.
            handler.post(new ExtensionRestartTask(extension, webExtension, this.callback, this.activity, this.runtime, this.enabled, handler));
         }
      }

      return null;
   }
}
