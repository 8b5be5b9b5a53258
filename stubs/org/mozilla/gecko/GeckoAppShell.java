// Stand-in for GeckoView's engine glue (org.mozilla.gecko), part of the Gecko engine, which is not rebuilt here.
// Only the members this project calls.
package org.mozilla.gecko;

import android.content.Context;

public class GeckoAppShell {
    static Context applicationContext;

    /** Read by a library branch (app/video DelayedTask kind 5); nothing in the stand-in sets it. */
    public static String a;

    GeckoAppShell() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
