/*
 * A GeckoView that renders through the texture-view backend and turns touches into gesture
 * callbacks on an Actions listener. Its pixel thresholds are computed from dimension resources at
 * construction. onTouchEvent lets GeckoView handle each event first. It then records the start
 * point and any edge strip on down, and on move measures vertical travel against a short and a
 * long slop and horizontal travel against the edge slop. On up or cancel it reports a cancel
 * unless a swipe fired. setSession and releaseSession accept calls from any thread: off the main
 * thread they post a task to the view and block until it notifies.
 */
package com.pelrelio.geckobrowser.gecko;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.browser.R;

import app.util.UrlUtils;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;

public class CustomGeckoView extends GeckoView {

    /**
     * When null, no gesture callback fires; every call site checks it.
     */
    public Actions actions = null;

    /**
     * This flag, swiping, startX/startY, fromLeftEdge, fromRightEdge and edgeGestureHandled are
     * per-gesture state reset on each ACTION_DOWN. If both slops are zero, dragging stays false
     * and all move handling is off for the gesture. A listener may also clear it mid-gesture.
     */
    public boolean dragging = false;
    public boolean swiping = false;
    /**
     * All thresholds are in pixels, and zero turns a check off. A zero edgeSlop or edge width
     * disables that edge, and a zero touchSlop disables the vertical pulls.
     */
    public int edgeSlop = 0;
    public int leftEdgeWidth = 0;
    public int rightEdgeWidth = 0;
    public int touchSlop = 0;
    public int touchSlopLong = 0;
    /**
     * A long pull reports onPullToTop only if the gesture started above this y.
     */
    public int toolbarHeight = 0;
    public int startY = 0;
    public int startX = 0;
    public boolean fromLeftEdge = false;
    public boolean fromRightEdge = false;
    public boolean edgeGestureHandled = false;

    public CustomGeckoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    public CustomGeckoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomGeckoView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Each dimension resource is read with getDimension and passed through
     * UrlUtils.dpToPixelsRounded before being stored.
     */
    public final void init() {
        setViewBackend(GeckoView.BACKEND_TEXTURE_VIEW);

        edgeSlop = UrlUtils.dpToPixelsRounded(getResources().getDimension(R.dimen.edgeSlop), getContext());
        leftEdgeWidth = UrlUtils.dpToPixelsRounded(getResources().getDimension(R.dimen.leftEdgeWidth), getContext());
        rightEdgeWidth = UrlUtils.dpToPixelsRounded(getResources().getDimension(R.dimen.rightEdgeWidth), getContext());
        touchSlop = UrlUtils.dpToPixelsRounded(getResources().getDimension(R.dimen.touchSlop), getContext());
        touchSlopLong = UrlUtils.dpToPixelsRounded(getResources().getDimension(R.dimen.touchSlopLong), getContext());
        toolbarHeight = UrlUtils.dpToPixelsRounded(getResources().getDimension(R.dimen.toolbarHeight), getContext());
    }

    /**
     * The float overloads pass the value through dpToPixelsRounded, while the int overloads store
     * it as given. Java picks the overload by argument type, so setTouchSlop(8f) converts but
     * setTouchSlop(8) does not.
     */
    public void setTouchSlop(float touchSlop) {
        this.touchSlop = UrlUtils.dpToPixelsRounded(touchSlop,getContext());
    }

    public void setTouchSlopLong(float touchSlopLong) {
        this.touchSlopLong = UrlUtils.dpToPixelsRounded(touchSlopLong,getContext());
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    public void setTouchSlopLong(int touchSlopLong) {
        this.touchSlopLong = touchSlopLong;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Called first so GeckoView always receives the event. Its return value is passed back
        // unchanged; the tracking below only observes.
        final boolean result = super.onTouchEvent(event);

        // Only these four actions are matched. Any other action value leaves the gesture state as
        // it was.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                dragging = touchSlop > 0 || touchSlopLong > 0;
                swiping = false;
                startY = (int)event.getY();
                startX = (int)event.getX();
                // Example: with leftEdgeWidth 40, a touch at x < 40 is from the left edge. With
                // width 1080 and rightEdgeWidth 40, a touch at x > 1040 is from the right edge.
                fromLeftEdge = leftEdgeWidth > 0 && edgeSlop > 0 && startX < leftEdgeWidth;
                fromRightEdge = rightEdgeWidth > 0 && edgeSlop > 0 && startX > getWidth() - rightEdgeWidth;
                edgeGestureHandled = false;
                break;
            case MotionEvent.ACTION_UP:
                // The cancel is skipped if a vertical swipe or an edge gesture fired; on
                // ACTION_CANCEL only a swipe suppresses it.
                if (!swiping && actions != null && !edgeGestureHandled)
                    actions.onTouchCancel();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!swiping && actions != null)
                    actions.onTouchCancel();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example: touchSlop 20, touchSlopLong 200, start y 100. At y 150, shortdelta
                    // is 30 and longdelta is -150, so onPullDown fires. At y 350, longdelta is 50,
                    // so only the pull-to-top check runs. Direction is ignored here because of
                    // Math.abs.
                    int shortdelta = touchSlop > 0 ? Math.abs((int) event.getY() - startY) - touchSlop : 0;
                    int longdelta = touchSlopLong > 0 ? Math.abs((int) event.getY() - startY) - touchSlopLong : 0;
                    // A vertical swipe takes precedence, and edge gestures are checked only while
                    // the short slop has not been passed. Pull callbacks fire again on every move
                    // past the slop, not once per gesture.
                    if (shortdelta > 0 && actions != null) {
                        swiping = true;
                        if (longdelta > 0) {
                            // a long pull only counts when it goes down from the top area of an unscrolled page
                            if ((int) event.getY() >= startY && getScrollY() == 0 && startY < toolbarHeight) {
                                actions.onPullToTop();
                            }
                        } else {
                            if ((int) event.getY() < startY) {
                                actions.onPullUp();
                            } else {
                                actions.onPullDown();
                            }
                        }
                    } else if (fromLeftEdge){
                        // Example: edgeSlop 30, startX 10, x 50 gives 40 - 30 = 10, so
                        // onEdgeSwipeBack fires. edgeGestureHandled keeps it to once per gesture.
                        int edeltax = Math.abs((int) event.getX() - startX) - edgeSlop;
                        if (edeltax > 0 && !edgeGestureHandled && actions != null) {
                            edgeGestureHandled = true;
                            actions.onEdgeSwipeBack();
                        }
                    } else if (fromRightEdge) {
                        int edeltax = Math.abs((int) event.getX() - startX) - edgeSlop;
                        if (edeltax > 0 && !edgeGestureHandled && actions != null) {
                            edgeGestureHandled = true;
                            actions.onEdgeSwipeForward();
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Runs on the main thread after being posted. Exceptions from setSession are swallowed so
     * notify is always reached and the blocked caller wakes.
     */
    public final class SetSessionTask implements Runnable {
        public SetSessionTask(GeckoSession sess) {
            sessionToSet = sess;
        }

        public final GeckoSession sessionToSet;

        public void run() {
            synchronized (this) {
                try {
                    setSession(sessionToSet);
                } catch (Exception ignored) { }
                notify();
            }
        }
    }

    public final class ReleaseSessionTask implements Runnable {
        public ReleaseSessionTask() {
        }

        /**
         * Holds the session released on the main thread for the waiting caller. It stays null if
         * releaseSession throws.
         */
        public GeckoSession runtimeSession = null;

        public final void run() {
            synchronized (this) {
                try {
                    // This resolves to the override below, which on the main thread falls through
                    // to GeckoView's own releaseSession.
                    this.runtimeSession = releaseSession();
                } catch (Exception ignored) { }
                notify();
            }
        }
    }

    @Override
    public final GeckoSession releaseSession() {
        // The caller takes the task's monitor before posting. run cannot enter its synchronized
        // block until wait releases that monitor, so the notify cannot come before the wait. If
        // interrupted, it returns whatever runtimeSession holds at that moment.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ReleaseSessionTask task = new ReleaseSessionTask();
            synchronized(task) {
                this.post(task);
                try {
                    task.wait();
                } catch (InterruptedException ignored) {
                }
                return task.runtimeSession;
            }
        } else {
            return super.releaseSession();
        }
    }

    @Override
    public void setSession(GeckoSession session) {
        // Follows the same post-and-wait handshake as releaseSession, but nothing is returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            SetSessionTask task = new SetSessionTask(session);
            synchronized(task) {
                this.post(task);
                try {
                    task.wait();
                } catch (InterruptedException ignored) {
                }
            }
        } else {
            super.setSession(session);
        }
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    /**
     * Receives gesture events from onTouchEvent; each method may be called on the thread
     * delivering touch events.
     */
    public interface Actions {
        void onPullUp();

        void onPullDown();

        void onTouchCancel();

        void onEdgeSwipeBack();

        void onEdgeSwipeForward();

        void onPullToTop();
    }
}
