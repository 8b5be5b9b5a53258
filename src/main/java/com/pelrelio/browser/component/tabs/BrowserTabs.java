package com.pelrelio.browser.component.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import app.tabs.TabAccessibilityHelper;
import app.tabs.TabEntry;
import kotlin.jvm.functions.Function1;

/**
 * Bottom bar with one slot per open tab: the width is split evenly, each slot shows the tab's
 * icon and the active one also a highlight and its title. A tap on another slot makes it active
 * and reports it through onItemSelected; a tap on the active slot goes to onItemReselected.
 */
public class BrowserTabs extends View {

    /**
     * Receives the index of a tab chosen by touch or by accessibility.
     */
    public interface TabCallback {
        void invoke(int index);
    }

    public final ArrayList<TabEntry> items = new ArrayList<>();
    public int itemActiveIndex = -1;
    /**
     * Called with the tab index boxed as an Integer.
     */
    public Function1 onItemSelected = null;
    public Function1 onItemReselected = null;

    public int iconSize;
    public int itemPadding;
    public float cornerRadius;
    public int barIndicatorColor = 0x33808080;
    public int iconTint = Color.DKGRAY;
    public int textColor = Color.DKGRAY;

    public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public TabAccessibilityHelper accessibilityHelper;

    public final TabCallback tabCallback = new TabCallback() {
        @Override
        public void invoke(int index) {
            onTabClicked(index);
        }
    };

    public BrowserTabs(Context context) {
        this(context, null);
    }

    public BrowserTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowserTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        iconSize = (int) (18 * density);
        itemPadding = (int) (10 * density);
        cornerRadius = 20 * density;
        indicatorPaint.setStyle(Paint.Style.FILL);
        // The paints copy the colours once; changing barIndicatorColor or textColor later does not
        // reach them.
        indicatorPaint.setColor(barIndicatorColor);
        // scaledDensity makes the 11 sp title follow the user's font scale.
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The helper gets this same list instance, so it sees every in-place change to items.
        accessibilityHelper = new TabAccessibilityHelper(this, items, tabCallback);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
    }

    /**
     * Replaces the tabs and makes activeIndex the active one; an index outside the list leaves no
     * tab active.
     */
    public void setItems(ArrayList<TabEntry> tabs, int activeIndex) {
        // Cleared and refilled rather than replaced, because the accessibility helper holds this
        // list.
        items.clear();
        if (tabs != null) {
            items.addAll(tabs);
        }
        // An index of -1 or size() leaves no tab active.
        itemActiveIndex = activeIndex >= 0 && activeIndex < items.size() ? activeIndex : -1;
        // Before the first layout the width is 0 and this does nothing; onSizeChanged lays the
        // tabs out later.
        layoutItems(getWidth(), getHeight());
        accessibilityHelper.invalidateRoot();
        invalidate();
    }

    /**
     * The tab at index, or null when the index is outside the list.
     */
    public TabEntry getTab(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public int getItemActiveIndex() {
        return itemActiveIndex;
    }

    public void setItemActiveIndex(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        itemActiveIndex = index;
        for (int i = 0; i < items.size(); i++) {
            // Only the active tab gets 255; onDraw uses it as the title alpha.
            items.get(i).alpha = i == index ? 255 : 0;
        }
        accessibilityHelper.invalidateRoot();
        invalidate();
    }

    public final void onTabClicked(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Selection fires only for a new index; a tap on the current one goes to onItemReselected.
        // The accessibility click event is sent in both cases.
        if (index != itemActiveIndex) {
            setItemActiveIndex(index);
            if (onItemSelected != null) {
                onItemSelected.invoke(index);
            }
        } else if (onItemReselected != null) {
            onItemReselected.invoke(index);
        }
        accessibilityHelper.sendEventForVirtualView(index, android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    /**
     * Each tab gets an equal slice of the width, the same slicing the accessibility helper uses.
     */
    public final void layoutItems(int width, int height) {
        if (items.isEmpty() || width <= 0) {
            return;
        }
        // Integer division before the cast truncates the slice: width 1000 and 3 tabs give 333
        // each, leaving 1 px at the right. onTouchEvent maps touches with the same division.
        float slice = (float) (width / items.size());
        for (int i = 0; i < items.size(); i++) {
            TabEntry tab = items.get(i);
            if (tab.rect == null) {
                tab.rect = new RectF();
            }
            tab.rect.set(i * slice, 0, (i + 1) * slice, height);
            tab.alpha = i == itemActiveIndex ? 255 : 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        // Rects can be missing or zero-wide when items were set before the view had a size.
        if (items.get(0).rect == null || items.get(0).rect.width() <= 0) {
            layoutItems(getWidth(), getHeight());
        }
        // Negative for normal fonts, so subtracting it from centerY centres the text vertically.
        float textHeight = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            TabEntry tab = items.get(i);
            RectF rect = tab.rect;
            if (rect == null) {
                continue;
            }
            boolean active = i == itemActiveIndex;
            String title = tab.title != null ? tab.title : "";
            float titleWidth = active ? textPaint.measureText(title) : 0;
            // Leaves a padding at each end and one between icon and title; when room is negative,
            // titleWidth becomes 0 and only the icon is drawn.
            float room = rect.width() - iconSize - itemPadding * 3;
            if (titleWidth > room) {
                titleWidth = Math.max(0, room);
            }
            float contentWidth = iconSize + (titleWidth > 0 ? itemPadding + titleWidth : 0);
            float left = rect.centerX() - contentWidth / 2;
            if (active) {
                // The pill reaches one padding past the content on each side and is inset by half
                // a padding top and bottom.
                RectF pill = new RectF(left - itemPadding, rect.top + itemPadding / 2f,
                        left + contentWidth + itemPadding, rect.bottom - itemPadding / 2f);
                canvas.drawRoundRect(pill, cornerRadius, cornerRadius, indicatorPaint);
            }
            Drawable icon = tab.icon;
            if (icon != null) {
                int top = (int) (rect.centerY() - iconSize / 2f);
                // mutate keeps the tint from spreading to other drawables that share this
                // drawable's state.
                icon.mutate();
                icon.setBounds((int) left, top, (int) left + iconSize, top + iconSize);
                if (tab.tint) {
                    icon.setTint(iconTint);
                }
                icon.draw(canvas);
            }
            if (active && titleWidth > 0) {
                canvas.save();
                float textLeft = left + iconSize + itemPadding;
                // The clip cuts a title longer than the room it was given.
                canvas.clipRect(textLeft, rect.top, textLeft + titleWidth, rect.bottom);
                textPaint.setAlpha(tab.alpha);
                canvas.drawText(title, textLeft, rect.centerY() - textHeight, textPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || getWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touches in the leftover pixels past the last slice land beyond the last index and
            // are clamped back onto the last tab.
            int index = (int) (event.getX() / (getWidth() / items.size()));
            onTabClicked(Math.min(Math.max(index, 0), items.size() - 1));
            performClick();
        }
        // Every touch is consumed so the view goes on to receive ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // The helper handles hover only when there are tabs; otherwise the default handling
        // applies.
        return (!items.isEmpty() && accessibilityHelper.dispatchHoverEvent(event)) || super.dispatchHoverEvent(event);
    }
}
