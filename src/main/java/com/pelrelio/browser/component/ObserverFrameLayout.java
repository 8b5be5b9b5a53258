/*
 * FrameLayout that, on every global layout pass, records its own height, the root view's width and
 * whether the soft keyboard seems open. It calls every OnLayoutChangeListener when the height or
 * the keyboard flag changes. The observer is added in each constructor and removed on detach,
 * which also clears the listeners.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ObserverFrameLayout extends FrameLayout {
	public interface OnLayoutChangeListener {
		void onLayoutChanged();
	}
	public int windowHeight = 0;
	public int windowWidth = 0;
	public boolean keyboardVisible = false;
	public final ArrayList<OnLayoutChangeListener> listeners = new ArrayList<>();

	public ObserverFrameLayout(Context context) {
		super(context);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	public ObserverFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	public ObserverFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	/**
	 * Non-null when the constructors register it, because field initializers run before the
	 * constructor body.
	 */
	public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			final Rect r = new Rect();

			getWindowVisibleDisplayFrame(r);
			final int screenHeight = getRootView().getHeight();
			windowWidth = getRootView().getWidth();

			// r.bottom is the position above soft keypad or device button.
			// if keypad is shown, the r.bottom is smaller than that before.
			final int keypadHeight = screenHeight - r.bottom;

			// The keyboard counts as shown when the strip below the visible frame is taller than
			// 15% of the root height; for example, a 2000px root with r.bottom at 1200 gives 800 >
			// 300.
			boolean keyboardVisible = keypadHeight > screenHeight * 0.15;
			int currentHeight = getHeight();
			// windowWidth is refreshed on every pass, but a change in width alone notifies nobody.
			if(windowHeight != currentHeight || ObserverFrameLayout.this.keyboardVisible!=keyboardVisible) {
				windowHeight = currentHeight;
				ObserverFrameLayout.this.keyboardVisible = keyboardVisible;
				for(OnLayoutChangeListener l: listeners)
					l.onLayoutChanged();
			}
		}
	};
	public int getWindowHeight() { return windowHeight; }
	public int getWindowWidth() { return windowWidth; }
	@Override
	public final void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		super.onDetachedFromWindow();
		listeners.clear();
	}

}
