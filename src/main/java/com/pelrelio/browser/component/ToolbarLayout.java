/*
 * Holds toolbar pieces. It can inflate a browser action view that starts hidden, and it builds a
 * bold tabs-count button whose clicks go to an ActionClickListener given this layout and the value
 * 3.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrelio.browser.R;
import com.pelrelio.geckobrowser.gecko.LocationView;

import app.browser.callbacks.ActionClickListener;
import androidx.appcompat.content.res.AppCompatResources;
import favicon.IconHolder;

public class ToolbarLayout extends LinearLayout {

  public interface TabListener {

  }

  protected ToolbarLayout() {
    super(null);
  }

  private View getBrowserAction() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with attachToRoot false uses this layout only for layout params, so the caller
    // must add the returned view itself.
    View root = inflater.inflate(R.layout.toolbar_browseraction, this, false);
    root.setVisibility(View.GONE);
    return root;
  }
  
  private Button getTabsCountButton() {

    Button tabsCount = new Button(getContext());
    // The width is a fixed 150 pixels, not dp, so it does not scale with screen density, and the
    // height fills the toolbar.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.MATCH_PARENT);

    tabsCount.setLayoutParams(params);

    // The tabs_count id lets other code find this button by id.
    tabsCount.setId(R.id.tabs_count);
    tabsCount.setOnClickListener(new ActionClickListener(this, 3));
    tabsCount.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.my_badge));
    tabsCount.setTypeface(tabsCount.getTypeface(), Typeface.BOLD);

    return tabsCount;
  }

  public LocationView getLocationView() {
    return null;
  }

  public void setBrowserActionButton(IconHolder action) {
    BitmapDrawable icon = new BitmapDrawable(getContext().getResources(), action.getAppIcon());
    throw null;
  }

  public void setTabListener(TabListener listener) {

  }
}
