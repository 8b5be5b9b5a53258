/*
 * Forwards each animation frame's value to the bottom sheet's shape drawable, so the drawable's
 * interpolation follows the animator.
 */
package bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class SheetAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public SheetAnimationUpdater(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator anim) {
        // The animator must produce Float values; any other value type makes this cast throw.
        float value = (Float) anim.getAnimatedValue();
        MaterialShapeDrawable materialShapeDrawable = this.behavior.materialShapeDrawable;
        // With no shape drawable the frame is ignored.
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setInterpolation(value);
        }
    }
}
