/*
 * Click handler for thirdOption that runs ClickGuard, sets the dialog's result to 3 and dismisses
 * it, dropping any exception thrown along the way.
 */
package app.dialog;

import android.view.View;

import app.cache.ClickGuard;

public final class ThirdChoiceListener implements View.OnClickListener {
   
   public final ChoiceDialog dialog;

   public ThirdChoiceListener(ChoiceDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View v) {
      try {
         ClickGuard.guard(v);
         this.dialog.result = 3;
         this.dialog.dismiss();
      } catch (Exception e) {
         ;
      }

   }

   
}
