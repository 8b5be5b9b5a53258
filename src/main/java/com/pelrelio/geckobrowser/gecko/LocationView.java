/*
 * A single-line URL text field that selects all on focus. Text edited and then left without an
 * editor action is rolled back. The inner listener saves the text when focus arrives and clears
 * its committed flag. An editor action sets the flag, so the next focus loss keeps the edits
 * instead of restoring the saved text.
 */
package com.pelrelio.geckobrowser.gecko;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelrelio.browser.R;

public class LocationView extends AppCompatEditText {
    /**
     * Zero, so OR-ing it into the input type adds no flags.
     */
    public static final int DEFAULT_INPUT_FLAGS = 0;

    public LocationView(final Context context) {
        super(context);

        UrlBarFocusListener f = new UrlBarFocusListener();


        int inputFlags = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI;

        inputFlags |= DEFAULT_INPUT_FLAGS;

        setInputType(inputFlags);
        setSingleLine(true);
        setSelectAllOnFocus(true);
        setHint(R.string.url_bar_hint);
        setOnFocusChangeListener(f);
        setOnEditorActionListener(f);
    }

    public final class UrlBarFocusListener
            implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
        public String lastText = null;
        public boolean committed = false;

        /**
         * Text restored on focus loss is the snapshot from the latest focus gain. committed is
         * reset there, so each focus session needs its own editor action.
         */
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (hasFocus) {
                // Just got focus, remember text so we can restore if needed
                lastText = ((TextView) view).getText().toString();
                committed = false;
            } else if (!committed) {
                // lost focus without committing, restore the previous text
                setText(lastText);
            }
        }

        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            // Returning true tells the TextView the action was consumed for every actionId.
            committed = true;

            return true;
        }
    }

    public interface CommitListener {
    }

    public void setCommitListener(final CommitListener l) {
    }

}
