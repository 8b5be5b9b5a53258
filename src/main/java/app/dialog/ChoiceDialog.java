/*
 * Three-option dialog where the clicked option stores its number in result and dismisses, so
 * result can be read after dismissal. The listeners do not follow the field names: secondOption
 * stores 2, thirdOption stores 3 and firstOption stores 1.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

public final class ChoiceDialog extends Dialog {
   // 0 until an option is picked, then 1, 2 or 3
   public int result = 0;
   public final LinearLayout contentLayout;
   public final LinearLayout secondOption;
   public final LinearLayout thirdOption;
   public final LinearLayout firstOption;

   public ChoiceDialog(Context context) {
      super(context, 2131886319);
      context.getApplicationContext();
      this.setContentView(2131492924);
      this.contentLayout = (LinearLayout)this.findViewById(2131296505);
      this.secondOption = (LinearLayout)this.contentLayout.findViewById(2131296824);
      this.secondOption.setOnClickListener(new FirstChoiceListener(this));
      this.thirdOption = (LinearLayout)this.contentLayout.findViewById(2131296823);
      this.firstOption = (LinearLayout)this.contentLayout.findViewById(2131296822);
      this.thirdOption.setOnClickListener(new ThirdChoiceListener(this));
      this.firstOption.setOnClickListener(new SecondChoiceListener(this));
   }
}
