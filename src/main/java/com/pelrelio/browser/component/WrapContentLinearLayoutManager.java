/*
 * Linear layout manager whose child layout pass catches IndexOutOfBoundsException and logs it, so
 * such an exception during layout does not escape to the RecyclerView.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("ALL")
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

  // --- CONSTRUCTORS ---

  public WrapContentLinearLayoutManager(int orientation) {
    super(null, orientation, false);
  }

  /**
   * This four-argument signature is the one RecyclerView calls by reflection when the manager is
   * named in XML.
   */
  public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      Log.e("TAG", "meet a IOOBE in RecyclerView");
    }
  }
}
