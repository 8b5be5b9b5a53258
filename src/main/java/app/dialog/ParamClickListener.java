/*
 * Click handler whose kind picks how the untyped first and second values are used. Kind 0 expects
 * a MenuDialog and a FavoritesAdapter; it saves the active URL field's text and dismisses the menu
 * after 200 ms. Any other kind expects a SearchProviderAdapter and an Item; it either selects a
 * provider or runs a search.
 */
package app.dialog;

import app.cache.ClickGuard;
import app.dialog.SearchProviderList.SearchProviderAdapter;

import android.view.View;
import android.widget.EditText;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.FavoritesManager.FavoritesAdapter;
import com.pelrelio.browser.component.MenuDialog;
import com.pelrelio.geckobrowser.ext.SearchProviders;
import com.pelrelio.geckobrowser.ext.SearchProviders.Item;

public final class ParamClickListener implements View.OnClickListener {
   public final int kind;
   /**
    * first and second are cast by kind in onClick, outside any try, so a mismatched pair throws
    * ClassCastException to the caller.
    */
   public final Object first;
   public final Object second;

   public ParamClickListener(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void onClick(View v) {
      switch(this.kind) {
      case 0:
         MenuDialog owner = (MenuDialog)this.first;
         FavoritesAdapter adapter = (FavoritesAdapter)this.second;
         if(adapter.hasValidSelection()) {
            ClickGuard.guard(v);
            MainActivity activity = owner.listener.activity;

            try {
               EditText input;
               // The overlay input takes precedence when present, so its text is the URL saved.
               if(activity.overlayUrlInput != null) {
                  input = activity.overlayUrlInput;
               } else {
                  input = activity.urlInput;
               }

               String query = input.getText().toString();
               // On a normal tab the title view's text names the bookmark; with a blank tab open,
               // the query serves as both URL and title.
               if(!activity.blankTabOpen) {
                  String title = activity.titleView.getText().toString();
                  activity.addBookmark("ns_my_favorites", query, title);
               } else {
                  activity.addFavorite("ns_my_favorites", query, query);
               }
            } catch (Exception e) {
               ;
            }

            // Dismissal runs 200 ms later on the dialog's handler, even when saving failed.
            owner.handler.postDelayed(new DialogDismisser(owner, 2), 200L);
         }
         break;
      default:
         Item item = (Item)this.second;
         SearchProviderAdapter providerAdapter = (SearchProviderAdapter)this.first;
         providerAdapter.getClass();

         try {
            if(providerAdapter.listener != null) {
               // With an empty prefix, the tapped view's tag Item is located in the adapter and
               // selected; otherwise the stored item builds a search URL for the prefix, which is
               // then loaded.
               if(providerAdapter.prefix.isEmpty()) {
                  int index = providerAdapter.indexOfItem((Item)v.getTag());
                  providerAdapter.listener.selectSearchProvider(index);
               } else {
                  String searchUrl = SearchProviders.buildSearchUrl(item, providerAdapter.prefix);
                  providerAdapter.listener.focusAndLoad(searchUrl, providerAdapter.prefix);
               }
            }
         } catch (Exception e) {
            ;
         }
      }

   }
   
}
