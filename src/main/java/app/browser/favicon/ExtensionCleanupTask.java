/*
 * Runnable whose mode picks one of two follow-ups on a MidessExtension's host callbacks: mode 0
 * refreshes the extension UI of the main activity through the browser delegate, and any other mode
 * posts a new ExtensionTask to the Gecko worker thread.
 */
package app.browser.favicon;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.ExtensionHostCallbacks;
import com.pelrelio.geckobrowser.gecko.MidessExtension;

public final class ExtensionCleanupTask implements Runnable {
   /**
    * 0 selects the UI refresh; every other value selects the worker post.
    */
   public final int mode;
   public final MidessExtension extension;

   public ExtensionCleanupTask(MidessExtension extension, int mode) {
      this.mode = mode;
      this.extension = extension;
   }

   @Override
   public final void run() {
      switch (this.mode) {
      case 0: {
         try {
            ExtensionHostCallbacks callbacks = this.extension.hostCallbacks;
            // A null callbacks object or a null delegate skips the step silently, and any
            // exception is swallowed, so a failure here never reaches the caller.
            if (callbacks != null) {
               BrowserDelegate delegate = callbacks.manager.browserDelegate;
               if (delegate != null) {
                  MainActivity.updateExtensionUi(delegate.activity);
               }
            }
         } catch (Exception e) {
         }
         return;
      }
      default: {
         try {
            ExtensionHostCallbacks callbacks = this.extension.hostCallbacks;
            if (callbacks != null) {
               GeckoTabManager.postToWorker(new ExtensionTask(callbacks, 0));
            }
         } catch (Exception e) {
         }
         return;
      }
      }

   }
}
