/*
 * Click handler for menu actions, with the kind chosen at construction. Most branches call
 * ClickGuard, do their work inside a try that drops exceptions, and post a DialogDismisser to the
 * menu's handler 200 ms later. The three text-size branches post nothing to the handler; they pass
 * the tab manager and favorites adapter to owner.postUpdate and never dismiss the menu. Kind 4
 * does nothing at all unless its URL check passes.
 */
package app.dialog;

import app.browser.callbacks.CookiePolicy;
import app.cache.ClickGuard;
import app.util.UrlUtils;

import android.view.View;
import android.widget.EditText;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.SessionRestoreTask;
import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

public final class SettingsClickListener implements View.OnClickListener {
   public final int kind;
   public final MenuDialog owner;

   public SettingsClickListener(MenuDialog owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View v) {
      MenuDialog owner = this.owner;
      switch(this.kind) {
      case 0:
         ClickGuard.guard(v);
         MainActivity.ActivityControl activity = owner.listener;
         MainActivity mainActivity = activity.activity;

         try {
            String title = mainActivity.getString(2131820604);
            String message = mainActivity.getString(2131820580);
            // SessionRestoreTask is built from the ActivityControl and passed to showConfirmDialog
            // along with the two strings.
            SessionRestoreTask task = new SessionRestoreTask(activity);
            mainActivity.showConfirmDialog(title, message, task);
         } catch (Exception e) {
            ;
         }

         owner.handler.postDelayed(new DialogDismisser(owner, 4), 200L);
         break;
      case 1:
         ClickGuard.guard(v);
         activity = owner.listener;
         activity.getClass();

         try {
            float size = MainActivity.tabManager.getFontSize();
            // Text size grows by 0.1 only while it is at most 1.2, capping it near 1.3: 1.2
            // becomes about 1.3, which then stays put.
            if(size <= 1.2F) {
               size += 0.1F;
            }

            // The new size is stored for the active tab's host via appSettings and also set on the
            // tab manager before postUpdate is called.
            String tabUrl = UrlUtils.getHost2(MainActivity.tabManager.getActiveTab().currentUrl);
            MainActivity.tabManager.getClass();
            GeckoTabManager.appSettings.setTextZoom(tabUrl, size);
            MainActivity.tabManager.setFontSize(size);
            mainActivity = activity.activity;
            owner.postUpdate(MainActivity.tabManager, mainActivity.favoritesAdapter);
         } catch (Exception e) {
            ;
         }
         break;
      case 2:
         ClickGuard.guard(v);
         activity = owner.listener;
         activity.getClass();

         try {
            String tabUrl = UrlUtils.getHost2(MainActivity.tabManager.getActiveTab().currentUrl);
            MainActivity.tabManager.getClass();
            // Reset writes 1.0 both for the host and on the tab manager.
            GeckoTabManager.appSettings.setTextZoom(tabUrl, 1.0F);
            MainActivity.tabManager.setFontSize(1.0F);
            mainActivity = activity.activity;
            owner.postUpdate(MainActivity.tabManager, mainActivity.favoritesAdapter);
         } catch (Exception e) {
            ;
         }
         break;
      case 3:
         ClickGuard.guard(v);
         activity = owner.listener;
         activity.getClass();

         try {
            mainActivity = activity.activity;
            mainActivity.openTabSettings();
         } catch (Exception e) {
            ;
         }

         owner.handler.postDelayed(new DialogDismisser(owner, 3), 200L);
         break;
      case 4:
         // Runs only when the UrlUtils check on owner.searchText passes; otherwise the click skips
         // even the guard and the dismissal.
         if(UrlUtils.isGoogleDocsUrl(owner.searchText)) {
            ClickGuard.guard(v);
            owner.listener.getClass();

            try {
               String url = MainActivity.tabManager.getActiveTab().getCurrentUri();
               // toEditUrl may return null, in which case nothing is loaded.
               url = UrlUtils.toEditUrl(url);
               if(url != null) {
                  MainActivity.tabManager.loadUrl(url);
               }
            } catch (Exception e) {
               ;
            }

            owner.handler.postDelayed(new DialogDismisser(owner, 0), 200L);
         }
         break;
      case 5:
         ClickGuard.guard(v);
         mainActivity = owner.listener.activity;

         try {
            CookiePolicy policy = MainActivity.getCookiePolicy();
            CookiePolicy allow = CookiePolicy.Allow;
            // With the Allow policy the cookie settings open; any other policy asks for consent
            // instead.
            if(policy == allow) {
               mainActivity.openCookieSettings(null);
            } else {
               mainActivity.requestCookieConsent();
            }
         } catch (Exception e) {
            ;
         }

         owner.handler.postDelayed(new DialogDismisser(owner, 1), 200L);
         break;
      case 6:
         ClickGuard.guard(v);
         MainActivity hostActivity = owner.listener.activity;

         try {
            EditText input;
            if(hostActivity.overlayUrlInput != null) {
               input = hostActivity.overlayUrlInput;
            } else {
               input = hostActivity.urlInput;
            }

            String text = input.getText().toString();
            // Sharing is skipped when the active URL field is empty, though the menu is still
            // dismissed.
            if(!text.isEmpty()) {
               hostActivity.shareUrl();
            }
         } catch (Exception e) {
            ;
         }

         owner.handler.postDelayed(new DialogDismisser(owner, 7), 200L);
         break;
      case 7:
         ClickGuard.guard(v);
         activity = owner.listener;
         activity.getClass();

         try {
            mainActivity = activity.activity;
            mainActivity.openFindInPage();
         } catch (Exception e) {
            ;
         }

         owner.handler.postDelayed(new DialogDismisser(owner, 6), 200L);
         break;
      case 8:
         ClickGuard.guard(v);
         owner.listener.getClass();

         try {
            MainActivity.tabManager.getClass();
            // Flips the global defaultDesktop setting, so false becomes true and true becomes
            // false.
            boolean enabled = GeckoTabManager.appSettings.defaultDesktop;
            MainActivity.tabManager.getClass();
            GeckoTabManager.appSettings.setDefaultDesktop(!enabled);
         } catch (Exception e) {
            ;
         }

         owner.handler.postDelayed(new DialogDismisser(owner, 5), 200L);
         break;
      default:
         ClickGuard.guard(v);
         activity = owner.listener;
         activity.getClass();

         try {
            float size = MainActivity.tabManager.getFontSize();
            // Shrinks by 0.1 only while size is at least 0.6, so 0.6 becomes about 0.5 and stops
            // there.
            if(size >= 0.6F) {
               size -= 0.1F;
            }

            String tabUrl = UrlUtils.getHost2(MainActivity.tabManager.getActiveTab().currentUrl);
            MainActivity.tabManager.getClass();
            GeckoTabManager.appSettings.setTextZoom(tabUrl, size);
            MainActivity.tabManager.setFontSize(size);
            mainActivity = activity.activity;
            owner.postUpdate(MainActivity.tabManager, mainActivity.favoritesAdapter);
         } catch (Exception e) {
            ;
         }
      }

   }
}
