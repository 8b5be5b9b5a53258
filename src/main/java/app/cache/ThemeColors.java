package app.cache;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Resolves colours of theme attributes against the themed Context stored by apply(Activity).
 */
public final class ThemeColors {

	public static Context themedContext = null;

	/** Stores the activity (after its theme is set up) as the context theme colours are read from. */
	public static void apply(Activity activity) {
		themedContext = activity;
	}

	/** The colour value of the theme attribute attr. */
	public static int getColor(int attr) {
		TypedValue value = new TypedValue();
		// apply must have been called first. Until then themedContext is null and this throws
		// NullPointerException.
		themedContext.getTheme().resolveAttribute(attr, value, true);
		// A colour literal in the theme carries its ARGB value in data.
		if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		// A reference to a colour resource, including a state list's default colour, resolves
		// through ContextCompat.
		if (value.resourceId != 0) {
			return ContextCompat.getColor(themedContext, value.resourceId);
		}
		// An attribute that did not resolve leaves data at 0.
		return value.data;
	}

	/** Configuration.UI_MODE_NIGHT_YES / _NO / _UNDEFINED of the context. */
	public static int nightModeFlags(Context context) {
		// For example, a uiMode of 0x21 masked with 0x30 gives 0x20, which is UI_MODE_NIGHT_YES.
		return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
	}
}
