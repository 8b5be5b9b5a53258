package com.pelrelio.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start command (README): opens MainActivity as Android would on a 360dp phone, writes target/screen.png and prints the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted main-looper work so the terms check below sees the state after startup.
        ShadowLooper.idleMainLooper();
        if (activity.termsLayout.getVisibility() == View.VISIBLE) {
            shot(activity, "target/terms.png");
            System.out.println("terms shown (target/terms.png): tapping Accept");
            activity.findViewById(R.id.terms_accept_button).performClick();
            // Five 100 ms steps advance the paused looper clock by half a second, so work delayed
            // after Accept runs before the screenshot.
            for (int i = 0; i < 5; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        shot(activity, "target/screen.png");
        System.out.println("screen: target/screen.png");
        System.out.println("address bar: " + activity.urlInput.getText());
        System.out.println("tabs: " + app.browser.favicon.SessionRegistry.sessions.size());
        System.out.println("title: " + (activity.titleView != null ? activity.titleView.getText() : activity.getTitle()));
    }

    /**
     * Draws the decor view at full display size into a PNG; at xhdpi (2x) the 360dp width gives
     * 720 pixels.
     */
    private static void shot(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs at the display size make the view tree fill the bitmap before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
