/*
 * Handles clicks on tab-bar controls, with the action number fixed at construction choosing what a
 * click does to the selected tab. Every branch requires the clicked view to be visible and the bar
 * to have a tabListener, and all but action 0 also need a selectedIndex of zero or more. Actions 1
 * to 4 pass the selected tab's host to tabListener. Actions 9 to 12 write a per-site mode for the
 * session's display URL and rebind the item. Unlisted actions add a bookmark.
 */
package app.dialog;

import app.browser.favicon.SessionRegistry;
import app.cache.ClickGuard;
import app.filter.SessionInfo;
import app.heartbeat.DelayedAction;
import app.util.UrlUtils;

import android.view.View;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.TabBar;
import com.pelrelio.browser.component.TabBar.TabItem;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

public final class ActionClickListener implements View.OnClickListener {
   /**
    * Selects the branch in onClick: 0 to 12 have their own handling, and any other value reaches
    * the bookmark branch.
    */
   public final int action;
   /**
    * The TabBar whose selectedIndex, items and tabListener every branch reads.
    */
   public final TabBar owner;

   public ActionClickListener(TabBar bar, int action) {
      this.action = action;
      this.owner = bar;
   }

   @Override
   public final void onClick(View v) {
      TabBar bar = this.owner;
      int action = this.action;

      // Action 0 runs without the exception guard used by the others
      if(action == 0) {
         // Visibility 0 is View.VISIBLE; instead of acting here, a DelayedAction built with code 5
         // is handed to ClickGuard.guard together with the view.
         if(v.getVisibility() == 0 && bar.tabListener != null) {
            ClickGuard.guard(v, new DelayedAction(bar, 5));
         }
         return;
      }

      // Any exception from the branches below is caught and dropped, so a failing click ends
      // silently; steps already done are not undone.
      try {
         int index;
         switch(action) {
         case 1:
         case 2:
         case 3:
         case 4:
            if(v.getVisibility() != 0 || bar.tabListener == null) {
               break;
            }

            // A negative selectedIndex such as -1 stops here; otherwise the TabItem at that
            // position supplies the url.
            index = bar.selectedIndex;
            if(index < 0) {
               break;
            }

            // getHost2 reduces the selected tab's url to the host string that all four site
            // actions receive with the index.
            String host = UrlUtils.getHost2(((TabItem)bar.items.get(index)).url);
            switch(action) {
            case 1:
               bar.tabListener.toggleOverride(index, host);
               break;
            case 2:
               bar.tabListener.applySiteSettings(index, host);
               break;
            // Case 3 falls into default, which only breaks, so it ends like the other cases.
            case 3:
               bar.tabListener.toggleSiteFlag(index, host);
            default:
               break;
            case 4:
               bar.tabListener.cycleSiteMode(index, host);
            }
            break;
         case 5:
            if(v.getVisibility() != 0 || bar.tabListener == null || bar.selectedIndex < 0) {
               break;
            }

            // Panels are closed before the tab settings open, both on the activity reached through
            // tabListener.
            MainActivity mainActivity = bar.tabListener.activity;
            mainActivity.closePanels();
            bar.tabListener.activity.openTabSettings();
            break;
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         // Actions 6 to 12 and any unlisted value share this branch; the nested switch separates
         // them again and sends unlisted values to the bookmark default.
         default:
            if(v.getVisibility() != 0 || bar.tabListener == null) {
               break;
            }

            if(bar.selectedIndex >= 0) {
               MainActivity activity;
               String title;
               String url;
               String sessionHost;
               SessionInfo session;
               switch(action) {
               case 6:
                  // Each nested branch calls ClickGuard.guard on the view before acting.
                  ClickGuard.guard(v);
                  bar.tabListener.adjustZoom(bar.selectedIndex, ZoomDirection.Reset);
                  break;
               case 7:
                  ClickGuard.guard(v);
                  bar.tabListener.adjustZoom(bar.selectedIndex, ZoomDirection.In);
                  break;
               case 8:
                  ClickGuard.guard(v);
                  bar.tabListener.adjustZoom(bar.selectedIndex, ZoomDirection.Out);
                  break;
               case 9:
                  ClickGuard.guard(v);
                  // The index is captured once, so the session lookup and the rebind of the
                  // activity's tab bar use the same position.
                  index = bar.selectedIndex;

                  try {
                     // The SessionInfo at the same index in SessionRegistry's tab list supplies
                     // the display URL; any exception from this lookup or the write below is
                     // caught, so the rebind after the try still runs.
                     sessionHost = ((SessionInfo)SessionRegistry.getTabList().get(index)).getDisplayUrl();
                     if(sessionHost != null) {
                        // Mode 0 is written for the display URL, and the activity's tabBar, which
                        // may be null, rebinds that item.
                        GeckoTabManager.appSettings.setMixedContentMode(0, sessionHost);
                        if(bar.tabListener.activity.tabBar != null) {
                           bar.tabListener.activity.tabBar.bindItem(index);
                        }
                     }
                  } catch (Exception e) {
                     ;
                  }

                  // bar rebinds its selected item whether or not the update above succeeded.
                  bar.bindItem(bar.selectedIndex);
                  break;
               case 10:
                  ClickGuard.guard(v);
                  index = bar.selectedIndex;

                  try {
                     sessionHost = ((SessionInfo)SessionRegistry.getTabList().get(index)).getDisplayUrl();
                     if(sessionHost != null) {
                        // Unlike cases 9, 11 and 12, the tracking change also reloads the page,
                        // but only when a display URL was found.
                        GeckoTabManager.appSettings.setTrackingMode(0, sessionHost);
                        if(bar.tabListener.activity.tabBar != null) {
                           bar.tabListener.activity.tabBar.bindItem(index);
                        }

                        bar.tabListener.activity.reloadPage();
                     }
                  } catch (Exception e) {
                     ;
                  }

                  bar.bindItem(bar.selectedIndex);
                  break;
               case 11:
                  ClickGuard.guard(v);
                  index = bar.selectedIndex;

                  try {
                     sessionHost = ((SessionInfo)SessionRegistry.getTabList().get(index)).getDisplayUrl();
                     if(sessionHost != null) {
                        GeckoTabManager.appSettings.setStorageMode(0, sessionHost);
                        if(bar.tabListener.activity.tabBar != null) {
                           bar.tabListener.activity.tabBar.bindItem(index);
                        }
                     }
                  } catch (Exception e) {
                     ;
                  }

                  bar.bindItem(bar.selectedIndex);
                  break;
               case 12:
                  ClickGuard.guard(v);
                  index = bar.selectedIndex;

                  try {
                     sessionHost = ((SessionInfo)SessionRegistry.getTabList().get(index)).getDisplayUrl();
                     if(sessionHost != null) {
                        GeckoTabManager.appSettings.setCacheMode(0, sessionHost);
                        if(bar.tabListener.activity.tabBar != null) {
                           bar.tabListener.activity.tabBar.bindItem(index);
                        }
                     }
                  } catch (Exception e) {
                     ;
                  }

                  bar.bindItem(bar.selectedIndex);
                  break;
               // Saves the session's current URI, under its display title, with the key
               // ns_my_favorites, then rebinds the selected item even if saving threw.
               default:
                  ClickGuard.guard(v);
                  index = bar.selectedIndex;

                  try {
                     activity = bar.tabListener.activity;
                     session = (SessionInfo)SessionRegistry.getTabList().get(index);
                     title = session.getDisplayTitle(activity);
                     url = session.session.getCurrentUri();
                     activity.addBookmark("ns_my_favorites", url, title);
                  } catch (Exception e) {
                     ;
                  }

                  bar.bindItem(bar.selectedIndex);
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }
}
