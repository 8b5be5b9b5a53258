/*
 * Base corner drawing: draws a straight line on the given path to (angle, 0), and reports whether
 * the instance is the cut-corner subclass.
 */
package app.shape;

import com.google.android.material.shape.ShapePath;

public class CornerTreatment {
    public void getCornerPath(final float angle, final float interpolation, final float startAngle, final ShapePath shapePath) {
        shapePath.lineTo(angle, 0.0F);
    }

    public boolean isCutCorner() {
        return this instanceof CutCornerTreatment;
    }
}
