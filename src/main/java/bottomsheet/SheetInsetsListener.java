/*
 * Applies window insets to a bottom sheet view. It records the top inset on the behavior and,
 * where the behavior asks for it, pads the bottom, left and right edges by the system insets plus
 * the view's initial padding. It then refreshes the peek height whenever the bottom padding or the
 * gesture inset may have changed.
 */
package bottomsheet;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

public final class SheetInsetsListener implements ViewUtils.OnApplyWindowInsetsListener {
    public final BottomSheetBehavior behavior;
    public final boolean syncState;

    public SheetInsetsListener(BottomSheetBehavior behavior, boolean syncState) {
        this.behavior = behavior;
        this.syncState = syncState;
    }

    @Override // com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        int insetTop = insets.getSystemWindowInsetTop();
        BottomSheetBehavior behavior = this.behavior;
        behavior.insetTop = insetTop;
        boolean isRtl = ViewUtils.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (behavior.paddingBottomSystemWindowInsets) {
            // Also stores the bottom inset on the behavior; e.g. a 48 px inset over 16 px of
            // initial padding gives 64 px of bottom padding.
            paddingBottom = (behavior.insetBottom = insets.getSystemWindowInsetBottom()) + initialPadding.bottom;
        }
        if (behavior.paddingLeftSystemWindowInsets) {
            // In right-to-left layouts the left edge is the end side, so the initial end padding
            // is used there.
            paddingLeft = (isRtl ? initialPadding.end : initialPadding.start) + insets.getSystemWindowInsetLeft();
        }
        if (behavior.paddingRightSystemWindowInsets) {
            int sidePadding = isRtl ? initialPadding.start : initialPadding.end;
            paddingRight = insets.getSystemWindowInsetRight() + sidePadding;
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean syncState = this.syncState;
        if (syncState) {
            behavior.gestureInsetBottom = insets.getMandatorySystemGestureInsets().bottom;
        }
        if (behavior.paddingBottomSystemWindowInsets || syncState) {
            behavior.updatePeekHeight();
        }
        // The insets are returned unconsumed.
        return insets;
    }
}
