/*
 * Delayed retry that calls MidessExtension.registerExtension again with the activity, runtime,
 * callback, handler and boolean saved when a registration step failed; the mode decides whether
 * that boolean is passed as it is or inverted.
 */
package app.browser.favicon;

import android.app.Activity;
import android.os.Handler;

import com.pelrelio.geckobrowser.gecko.MidessExtension;

import org.mozilla.geckoview.GeckoRuntime;

public final class ReloadTask implements Runnable {
   /**
    * ExtensionErrorHandler.accept sets 1, its onException sets 0 from mode 1 and 3 otherwise, and
    * ExtensionRestartTask sets 2.
    */
   public final int mode;
   public final MidessExtension extension;
   public final Activity activity;
   public final GeckoRuntime runtime;
   public final ExtensionCallback callback;
   public final boolean enabled;
   public final Handler handler;

   public ReloadTask(MidessExtension extension, Activity activity, GeckoRuntime runtime, ExtensionCallback callback, boolean enabled, Handler handler, int mode) {
      this.mode = mode;
      this.extension = extension;
      this.activity = activity;
      this.runtime = runtime;
      this.callback = callback;
      this.enabled = enabled;
      this.handler = handler;
   }

   // Modes 0 and 2 pass the flag unchanged, mode 1 and others invert it
   @Override
   public final void run() {
      switch (this.mode) {
      case 0:
         this.extension.registerExtension(this.activity, this.runtime, this.callback, this.enabled, this.handler);
         return;
      case 1: {
         // Example: a task built with enabled true registers with false.
         boolean enabled = !this.enabled;
         this.extension.registerExtension(this.activity, this.runtime, this.callback, enabled, this.handler);
         return;
      }
      case 2:
         this.extension.registerExtension(this.activity, this.runtime, this.callback, this.enabled, this.handler);
         return;
      default: {
         boolean enabled = !this.enabled;
         this.extension.registerExtension(this.activity, this.runtime, this.callback, enabled, this.handler);
         return;
      }
      }

   }
}
