package bottomsheet;

import actions.ViewTapListener;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetTapListener implements ViewTapListener {
    public final BottomSheetBehavior behavior;
    public final int state;

    /**
     * state is passed straight to setState on each tap.
     */
    public SheetTapListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override // actions.ViewTapListener
    public final boolean onTap(View view) {
        this.behavior.setState(this.state);
        // Always reports the tap as handled.
        return true;
    }
}
