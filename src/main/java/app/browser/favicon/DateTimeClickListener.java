/*
 * Completes a GeckoView date/time prompt from the dialog that shows it. The neutral button
 * confirms an empty string. Any other button copies the pickers' values into the shared Calendar
 * and confirms its time, formatted with the supplied SimpleDateFormat.
 */
package app.browser.favicon;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class DateTimeClickListener implements DialogInterface.OnClickListener {
    public final GeckoResult result;
    public final GeckoSession.PromptDelegate.DateTimePrompt prompt;
    public final DatePicker datePicker;
    public final Calendar calendar;
    public final TimePicker timePicker;
    public final SimpleDateFormat format;

    public DateTimeClickListener(GeckoResult geckoResult, GeckoSession.PromptDelegate.DateTimePrompt prompt, DatePicker datePicker, Calendar calendar, TimePicker timePicker, SimpleDateFormat simpleDateFormat) {
        this.result = geckoResult;
        this.prompt = prompt;
        this.datePicker = datePicker;
        this.calendar = calendar;
        this.timePicker = timePicker;
        this.format = simpleDateFormat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        GeckoResult geckoResult = this.result;
        GeckoSession.PromptDelegate.DateTimePrompt prompt = this.prompt;
        // Neutral button confirms an empty value
        if (i == -3) {
            geckoResult.complete(prompt.confirm(""));
            return;
        }
        DatePicker datePicker = this.datePicker;
        Calendar calendar = this.calendar;
        // Either picker may be null, so a time-only prompt keeps the calendar's existing date and
        // a date-only prompt keeps its existing time.
        if (datePicker != null) {
            // DatePicker months are zero-based like Calendar's, so the month passes through
            // unchanged.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        TimePicker timePicker = this.timePicker;
        if (timePicker != null) {
            // Field 11 is Calendar.HOUR_OF_DAY and 12 is Calendar.MINUTE, so the hour is set in
            // 24-hour form; seconds stay as the calendar already had them.
            calendar.set(11, timePicker.getHour());
            calendar.set(12, timePicker.getMinute());
        }
        geckoResult.complete(prompt.confirm(this.format.format(calendar.getTime())));
    }
}
