/*
 * LinearLayoutCompat that, on every global layout pass, compares its position and size with the
 * last values seen. It calls every OnLayoutChangeListener when any of the four differ. The
 * observer is added in each constructor and removed on detach, when the listener list is also
 * cleared.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

public class ObserverLinearLayout extends LinearLayoutCompat {
	public interface OnLayoutChangeListener {
		void onLayoutChanged();
	}
	/**
	 * Last seen bounds start at zero, so the first layout with nonzero bounds notifies.
	 */
	public int top = 0;
	public int left = 0;
	public int width = 0;
	public int height = 0;
	public final ArrayList<OnLayoutChangeListener> listeners = new ArrayList<>();

	public ObserverLinearLayout(Context context) {
		super(context);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	public ObserverLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	public ObserverLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	/**
	 * Non-null at registration, because field initializers run before the constructor body.
	 */
	public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int currTop = getTop();
			int currLeft = getLeft();
			int currWidth = getWidth();
			int currHeight = getHeight();
			if(left != currLeft || top != currTop ||
				ObserverLinearLayout.this.width!=currWidth ||
				ObserverLinearLayout.this.height!=currHeight) {
				// The new values are stored before notifying, so listeners that read these fields
				// see them.
				left = currLeft;
				top = currTop;
				height = currHeight;
				width = currWidth;
				for(OnLayoutChangeListener l: listeners)
					l.onLayoutChanged();
			}
		}
	};
	@Override
	public final void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		super.onDetachedFromWindow();
		listeners.clear();
	}

}
