/*
 * Reacts to text edits in one of two modes chosen by kind. With kind 0, the target is an
 * AutoCompleteUrl and each change picks the keyboard action: empty text gets IME_ACTION_NONE, text
 * that looksLikeUrl accepts gets IME_ACTION_GO, and other text gets IME_ACTION_SEARCH. The chosen
 * value is cached in edit.imeOptions. With any other kind, the target is a SiteDataDialog and
 * afterTextChanged reschedules its searchRunnable on the dialog's handler.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.pelrelio.browser.component.AutoCompleteUrl;

public final class AutoCompleteTextWatcher implements TextWatcher {

	public final KeyEvent.Callback target;
	public final int kind;

	public AutoCompleteTextWatcher(KeyEvent.Callback target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Kind 0 does its work in onTextChanged, so nothing happens here for it.
		switch (kind) {
		case 0:
			break;
		default:
			SiteDataDialog siteDialog = (SiteDataDialog) target;
			try {
				// Removing the pending run before posting again keeps a single search queued.
				// Three characters typed within 10 ms give one search, run 10 ms after the last
				// edit.
				siteDialog.handler.removeCallbacks(siteDialog.searchRunnable);
				siteDialog.handler.postDelayed(siteDialog.searchRunnable, 10L);
			} catch (Exception ex) { }
			break;
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		switch (kind) {
		case 0:
			String input;
			try {
				input = s.toString();
			} catch (Exception ex) {
				return;
			}
			AutoCompleteUrl edit = (AutoCompleteUrl) target;
			try {
				if (input.equals("")) {
					edit.imeOptions = EditorInfo.IME_ACTION_NONE;
					edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
					InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.restartInput(edit);
				} else {
					int imeOptions = (AutoCompleteUrl.looksLikeUrl(input) ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_SEARCH);
					// Comparing with the cached value skips restartInput while the action stays
					// the same, as when more characters of a search term are typed.
					if (edit.imeOptions != imeOptions) {
						edit.imeOptions = imeOptions;
						edit.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
						InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.restartInput(edit);
					}
				}
			} catch (Exception ex) { } // something wrong with AutoCompleteUrl edit!
			break;
		default:
			break;
		}
	}
}
