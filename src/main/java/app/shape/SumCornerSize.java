/*
 * Adds a fixed offset to another corner size and clamps the result at zero; nested sums are
 * collapsed at construction, so the wrapped size is never itself a sum and equality compares the
 * flattened pair.
 */
package app.shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class SumCornerSize implements CornerSize {
    public final CornerSize cornerSize;
    public final float offset;

    public SumCornerSize(float offset, CornerSize cornerSize) {
        // Flatten nested sums into a single offset on the innermost size.
        while(cornerSize instanceof SumCornerSize) {
            // Example: offset 2 around a sum of 3 and a fixed 5 ends as offset 5 around the fixed
            // 5.
            offset += ((float)(((SumCornerSize) cornerSize).offset));
            cornerSize = (((SumCornerSize) cornerSize).cornerSize);
        }

        this.cornerSize = cornerSize;
        this.offset = offset;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        float size = this.cornerSize.getCornerSize(bounds) + this.offset;

        // A fixed size 4 with offset −6 gives −2, which is returned as 0.
        return Math.max(0.0F, size);
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SumCornerSize)) {
            return false;
        } else {
            SumCornerSize that = (SumCornerSize) other;

            if (this.cornerSize.equals(that.cornerSize) && this.offset == that.offset) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.cornerSize, this.offset});
    }
}
