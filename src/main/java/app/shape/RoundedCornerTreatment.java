/*
 * Builds a path that starts on the y axis and draws a straight line to the x axis, with both
 * offsets equal to angle × interpolation; the shadow arc gets start 180 and sweep 90.
 */
package app.shape;

import app.util.UrlUtils;

import com.google.android.material.shape.ShapePath;

public final class RoundedCornerTreatment extends UrlUtils {

    public RoundedCornerTreatment() {
    }

    @Override
    public final void applyTransform(ShapePath shapePath, float angle, float interpolation) {
        double quarterTurn = 90.0F;
        shapePath.reset(0.0F, interpolation * angle, 180.0F, 90.0F);
        double scale = (double)interpolation;
        float size = angle;
        // sin(90°) is 1 and sin(0°) is 0, so with angle 10 and interpolation 0.5 the path starts
        // at (0, 5) and the line ends at (5, 0).
        angle = (float)(Math.sin(Math.toRadians(quarterTurn)) * size * scale);
        interpolation = (float)(Math.sin(Math.toRadians(0.0F)) * size * scale);
        shapePath.lineTo(angle, interpolation);
    }
}
