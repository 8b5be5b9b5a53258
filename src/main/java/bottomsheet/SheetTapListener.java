/*
 * Accessibility action that moves the bottom sheet to the state fixed at construction and always
 * reports the action as handled by returning true.
 */
package bottomsheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetTapListener implements AccessibilityViewCommand {
    public final BottomSheetBehavior behavior;
    /**
     * One of the behavior's state constants, passed unchanged to setState.
     */
    public final int state;

    public SheetTapListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        this.behavior.setState(this.state);
        return true;
    }
}
