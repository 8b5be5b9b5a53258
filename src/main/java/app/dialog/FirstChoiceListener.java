/*
 * Click handler for ChoiceDialog's secondOption that records result 2 and dismisses the dialog,
 * dropping any exception from the guard or dismissal.
 */
package app.dialog;

import android.view.View;

import app.cache.ClickGuard;

public final class FirstChoiceListener implements View.OnClickListener {
	
   public final ChoiceDialog dialog;

   public FirstChoiceListener(ChoiceDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View v) {
      try {
         ClickGuard.guard(v);
         this.dialog.result = 2;
         this.dialog.dismiss();
      } catch (Exception e) {
         ;
      }

   }

   
}
