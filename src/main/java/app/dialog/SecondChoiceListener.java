/*
 * Click handler attached to firstOption; records result 1 and dismisses, with no exception catch,
 * unlike the other two choice listeners.
 */
package app.dialog;

import android.view.View;

import app.cache.ClickGuard;

public final class SecondChoiceListener implements View.OnClickListener {
	
   public final ChoiceDialog dialog;

   public SecondChoiceListener(ChoiceDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View v) {
      ClickGuard.guard(v);
      this.dialog.result = 1;
      this.dialog.dismiss();
   }

}
