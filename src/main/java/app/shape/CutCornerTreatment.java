/*
 * Draws a cut corner as two straight strokes that meet in an apex, centred horizontally on the
 * interpolation value.
 */
package app.shape;

import com.google.android.material.shape.ShapePath;

public final class CutCornerTreatment extends CornerTreatment {
    public final float size;

    public CutCornerTreatment(float size) {
        // The stored size is 0.001 below the passed size, so 10.001 is kept as 10.
        this.size = size - 0.001F;
    }

    @Override
    public final void getCornerPath(final float angle, final float interpolation, final float startAngle, final ShapePath shapePath) {
        float size = this.size;
        float dx = (float)(Math.sqrt(2.0) * size / 2.0);
        double sizeD = (double)size;
        // dy works out equal to dx because size² − size²/2 = (size/√2)²; with size 10 both are
        // about 7.071 and the apex sits at y ≈ −4.142, so the points are (i−7.071, 2.929), (i,
        // −4.142), (i+7.071, 2.929).
        float dy = (float)(Math.sqrt(Math.pow(sizeD, 2.0) - Math.pow((double)dx, 2.0)));

        shapePath.reset(interpolation - dx,(float)(-(Math.sqrt(2.0) * sizeD - sizeD)) + dy,270.0F,0.0F);
        shapePath.lineTo(interpolation,(float)(-(Math.sqrt(2.0) * sizeD - sizeD)));
        shapePath.lineTo(interpolation + dx,(float)(-(Math.sqrt(2.0) * sizeD - sizeD)) + dy);
    }
}
