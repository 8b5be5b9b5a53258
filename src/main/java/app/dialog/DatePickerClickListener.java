/*
 * Opens a date picker that starts at today and blocks later days. On a pick it writes the date
 * into the text field, computes whole years from that date to now, and stores that age in
 * DialogHelper.minAge with a floor of 3. It then enables the button.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DatePickerClickListener implements View.OnClickListener {

    public final EditText dateField;
    public final Button enableButton;

    public DatePickerClickListener(EditText ageField, Button chapterEnableButton) {
        this.dateField = ageField;
        this.enableButton = chapterEnableButton;
    }

    @Override
    public final void onClick(View view) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // SimpleDateFormat built from a pattern alone uses the default locale, so month
                // abbreviations follow the device language.
                String myFormat = "dd MMM yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

				dateField.setText(sdf.format(myCalendar.getTime()));
                long diff = myCalendar.getTimeInMillis(); //result in millis

                // getDate is rebuilt from the same instant, so it holds the same year, month and
                // day as myCalendar.
                Calendar getDate = Calendar.getInstance();
                getDate.setTimeInMillis(diff);
                Calendar today1 = Calendar.getInstance();

                // Age in whole years; one less while this year's birthday has not yet come
                int age = today1.get(Calendar.YEAR) - getDate.get(Calendar.YEAR);
                // Example: a date in August four calendar years back, picked in May, first gives
                // 4, and this month test lowers it to 3.
                if (today1.get(Calendar.MONTH) < getDate.get(Calendar.MONTH)
                        || (today1.get(Calendar.MONTH) == getDate.get(Calendar.MONTH)
                        && today1.get(Calendar.DAY_OF_MONTH) < getDate.get(Calendar.DAY_OF_MONTH))) {
                    age--;
                }

                DialogHelper.minAge = age;
                // Ages 0, 1 and 2, such as from a date picked in the current year, are raised to
                // 3.
                if (age < 3) {
                    DialogHelper.minAge = 3;
                }

                enableButton.setEnabled(true);

            }
        };
        Calendar calendar = Calendar.getInstance();
        int yyyy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpDialog = new DatePickerDialog(view.getContext(), dateListener, yyyy, mm, dd);
        DatePicker datePicker = dpDialog.getDatePicker();
        // Days after now cannot be chosen, so the computed age cannot come out negative.
        datePicker.setMaxDate(new Date().getTime());
        dpDialog.show();
    }

}
