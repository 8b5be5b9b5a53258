/*
 * Handles uncaught thread exceptions by logging one fixed error line, reading neither the thread
 * nor the throwable.
 */
package app.browser.callbacks;

import android.util.Log;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable uncaughtException) {
        Log.e("Alert","Lets See if it Works !!!");
    }
}
