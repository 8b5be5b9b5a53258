/*
 * RecyclerView that tracks its own scroll state and notifies a weakly held OnIdleListener when
 * scrolling changes into the settling phase. The scroll listener is added on attach and removed on
 * detach, and the state is reset to idle each time, so transitions start again from a known value.
 * Callers must keep their own strong reference to the listener, because only a WeakReference is
 * stored.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class HorizontalRecycledView extends RecyclerView {

	public WeakReference<OnIdleListener> listener = null;

	public int scrollState = 0;
	public final RecyclerView.OnScrollListener scrollStateListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView view, int state) {
			try {
				// Only real state changes count; the callback fires on a move into SETTLING, never
				// on idle or dragging.
				boolean changed = scrollState != state;
				scrollState = state;
				if (listener != null && changed) {
					OnIdleListener l = listener.get();
					if (l != null &&
						state != RecyclerView.SCROLL_STATE_DRAGGING) {
						if (state == RecyclerView.SCROLL_STATE_SETTLING) {
							l.onIdle();
						}
					}
				}
			} catch (Exception e) {
				Log.e("HorizontalRecycledView", e.toString());
			}
		}

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {

			try {
				if (listener != null) {
					OnIdleListener l = listener.get();
				}
			} catch (Exception e) {
				Log.e("HorizontalRecycledView", e.toString());
			}
		}
	};

	public HorizontalRecycledView(Context context) {
		super(context);
	}

	public HorizontalRecycledView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalRecycledView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Exposes the protected onSaveInstanceState to callers outside the view.
	 */
	public Parcelable getSavedState() {
		return super.onSaveInstanceState();
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		scrollState = RecyclerView.SCROLL_STATE_IDLE;
		addOnScrollListener(scrollStateListener);
	}

	@Override
	public final void onDetachedFromWindow() {
		removeOnScrollListener(scrollStateListener);
		scrollState = RecyclerView.SCROLL_STATE_IDLE;
		super.onDetachedFromWindow();
	}

	/**
	 * Null clears the listener; otherwise it is wrapped weakly, so a lambda with no other
	 * reference can be collected.
	 */
	public void setListener(OnIdleListener l) {
		if (l == null)
			listener = null;
		else
			listener = new WeakReference<>(l);
	}

	public interface OnIdleListener {
		void onIdle();
	}

}
