/*
 * Holds a GeckoView request error and a category; getErrorCode reports that error's code, or 0
 * when no error is set.
 */
package app.filter;

import org.mozilla.geckoview.WebRequestError;

public final class ErrorInfo {
	public WebRequestError error;
	public int category;

	public final int getErrorCode() {
		WebRequestError e = error;
		return e != null ? e.code : 0;
	}
}
