/*
 * Click handler for TabPagerAdapter views whose Integer tag holds a tab position. Kind 0 selects
 * that tab and swallows exceptions. Any other kind reloads it without a catch, so a null or
 * non-Integer tag throws to the caller. Both act only on a visible view while a tabListener is
 * present.
 */
package app.dialog;

import android.view.View;

import com.pelrelio.browser.component.TabBar;
import com.pelrelio.browser.component.TabBar.TabPagerAdapter;

public final class TagClickListener implements View.OnClickListener {
   public final int kind;
   public final TabPagerAdapter holder;

   public TagClickListener(TabPagerAdapter holder, int kind) {
      this.kind = kind;
      this.holder = holder;
   }

   @Override
   public final void onClick(View v) {
      TabPagerAdapter holder = this.holder;
      switch(this.kind) {
      case 0:
         TabBar tabBar = holder.tabBar;

         try {
            if(v.getVisibility() == 0 && tabBar.tabListener != null) {
               int position = ((Integer)v.getTag()).intValue();
               tabBar.tabListener.selectTab(position);
            }
         } catch (Exception e) {
            ;
         }
         break;
      default:
         if(v.getVisibility() == 0 && holder.tabBar.tabListener != null) {
            int index = ((Integer)v.getTag()).intValue();
            holder.tabBar.tabListener.reloadTab(index);
         }
      }

   }
   
}
