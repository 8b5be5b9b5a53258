package app.dialog;

import com.pelrelio.browser.component.HorizontalImagesView;

final public class DispatchRunnable implements Runnable {
    public final Object target;
    public final int position;

    /**
     * kind chooses the target's class: 0 for HorizontalImagesView, 1 for zabq, any other value for
     * g_2. A target that does not match its kind fails the cast with ClassCastException.
     */
    public DispatchRunnable(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((HorizontalImagesView) this.target).recyclerView.smoothScrollToPosition(this.position);
                return;
            // Kind 1 (play-services-base GoogleApiManager) and the default (material
            // MaterialCalendar's private list) were library copies; cut (see readme-notes.txt).
            default:
                return;
        }
    }
}
