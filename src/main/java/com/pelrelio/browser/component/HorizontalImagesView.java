/*
 * Horizontally scrolling strip of image cards built on a RecyclerView. Every constructor runs
 * initialize, which reads the styling attributes, inflates the layout with its top and bottom
 * bars, and gives a HorizontalImagesAdapter the same items list the view holds. The selected
 * position lives in index, which setIndex, the swipe handler and scrollToCurrent keep valid as the
 * list changes. Optional vertical swipes remove an item, after each ItemChangeListener gets the
 * chance to remove it first. Replace the list only through setItems, so the view and the adapter
 * keep sharing one list.
 */
package com.pelrelio.browser.component;

import com.pelrelio.browser.R;

import app.util.UrlUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.Vector;

public class HorizontalImagesView extends LinearLayout {

	public LinearLayout container;
	public View topBar;
	public View bottomBar;
	public HorizontalRecycledView recyclerView;
	/**
	 * Same list object as adapter.items; the swipe handler reads its size through both and relies
	 * on that.
	 */
	public ArrayList<ImageItem> items;
	public HorizontalImagesAdapter adapter;

	/**
	 * Sizes are in pixels; without attributes they keep these initializers, so images are 180 by
	 * 180 and card padding is 0.
	 */
	public int basePadding = 0;
	public int cardMargin = 0;
	public int cardPadding;
	public int cardPaddingSelected;
	public int imageWidth = 180;
	public int imageHeight = 180;

	public int iconSize = 0;
	public Drawable toolIcon;
	public Drawable toolIconBackground;

	public Typeface cardFont;
	public float cardTextSize = 20.0F;
	public int cardTextColor;
	public int cardTextStyle;
	/**
	 * Selected position, -1 for none; setIndex accepts only positions inside the current list.
	 */
	public int index = -1;
	public final Vector<ItemChangeListener> itemChangeListeners = new Vector<>();
	public boolean canSelectCurrent = true;

	public Drawable topBarBackground = null;
	public int topBarHeight = 0;
	public Drawable bottomBarBackground = null;
	public int bottomBarHeight = 0;

	public float cardRadius = 0;
	public int cardColor = 0;

	/**
	 * When both stay NONE no ItemTouchHelper is created, so swiping is off.
	 */
	public SwipeAction swipeLeftAction = SwipeAction.NONE;
	public SwipeAction swipeRightAction = SwipeAction.NONE;
	public final boolean isLocked;
	public ItemTouchHelper itemTouchHelper = null;
	public HorizontalImagesView(Context context) {
		super(context);
		isLocked = false;
		initialize(context, null);
	}
	public HorizontalImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isLocked = false;
		initialize(context, attrs);
	}
	public HorizontalImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		isLocked = false;
		initialize(context, attrs);
	}

	/**
	 * Reads the styled attributes, inflates the layout and wires the list; runs from every
	 * constructor, and the single-argument constructor passes null attributes so defaults are kept.
	 */
	public final void initialize(Context context, AttributeSet attrs) {

		int defaultCardTextColor = getResources().getColor(android.R.color.black, context.getTheme());

		if (attrs != null) {
			TypedArray styledAttributeSet = context.obtainStyledAttributes(attrs,
				R.styleable.HorizontalImages, 0, 0);

			// Fallbacks used only when the matching attribute is absent.
			int defaultPadding = (int) UrlUtils.dpToPixels(10.0F,context);
			int defaultMargin = (int) UrlUtils.dpToPixels(10.0F,context);
			int defaultBorderRadius = (int) UrlUtils.dpToPixels(5.0F,context);
			int defaultIconSize = (int) UrlUtils.dpToPixels(24.0F,context);
			int defaultImageWidth = (int) UrlUtils.dpToPixels(128.0F,context);
			int defaultImageHeight = (int) UrlUtils.dpToPixels(128.0F,context);

			// attribute indices within the HorizontalImages styleable
			index = styledAttributeSet.getInt(17, -1);

			cardColor = styledAttributeSet.getColor(3, Color.TRANSPARENT);

			basePadding = styledAttributeSet.getDimensionPixelSize(0, defaultPadding);
			cardMargin = styledAttributeSet.getDimensionPixelSize(5, defaultMargin);
			cardRadius = styledAttributeSet.getDimensionPixelSize(8, defaultBorderRadius);
			cardPadding = styledAttributeSet.getDimensionPixelSize(6, defaultPadding);
			cardPaddingSelected = styledAttributeSet.getDimensionPixelSize(7, defaultPadding);

			imageWidth = styledAttributeSet.getDimensionPixelSize(16,defaultImageWidth);
			imageHeight = styledAttributeSet.getDimensionPixelSize(15, defaultImageHeight);

			iconSize = styledAttributeSet.getDimensionPixelSize(14, defaultIconSize);

			// The integer attribute is used as an ordinal into SwipeAction.values(), so it must
			// stay within the enum's range.
			swipeLeftAction = SwipeAction.values()[styledAttributeSet.getInt(19, 0)];
			swipeRightAction = SwipeAction.values()[styledAttributeSet.getInt(18, 0)];

			/* Font properties */
			int cardTextFontId = styledAttributeSet.getResourceId(4,0);
			if(cardTextFontId!=0){
				cardFont = ResourcesCompat.getFont(context,cardTextFontId);
			}

			cardTextColor = styledAttributeSet.getColor(
				10,
				defaultCardTextColor
			);
			cardTextSize = styledAttributeSet.getDimensionPixelSize(11,defaultPadding);

			// Each drawable lookup falls back to null on any exception, so a bad reference leaves
			// that drawable unset instead of failing inflation.
			try {
				toolIcon = styledAttributeSet.getDrawable(13);
			} catch (Exception ignored) {
				toolIcon = null;
			}

			try {
				toolIconBackground = styledAttributeSet.getDrawable(12);
			} catch (Exception e) {
				toolIconBackground = null;
			}

			cardTextStyle = styledAttributeSet.getInt(
				9,
				Typeface.NORMAL
			);

			try {
				topBarBackground = styledAttributeSet.getDrawable(20);
			} catch (Exception e) {
				topBarBackground = null;
			}
			try {
				bottomBarBackground = styledAttributeSet.getDrawable(1);
			} catch (Exception e) {
				bottomBarBackground = null;
			}

			// Bar heights fall back to 0, which collapses both bars unless an attribute sets them.
			topBarHeight = styledAttributeSet.getDimensionPixelSize(21,topBarHeight);
			bottomBarHeight = styledAttributeSet.getDimensionPixelSize(2,bottomBarHeight);

			styledAttributeSet.recycle();
		} else {
			cardTextColor = defaultCardTextColor;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true, inflate returns this view, so the lookups below search its new
		// children.
		View view = inflater.inflate(R.layout.horizontal_images_view, this, true);

		container = view.findViewById(R.id.recycledview_container);

		topBar = view.findViewById(R.id.topbar);
		topBar.setBackground(topBarBackground);
		topBar.getLayoutParams().height = topBarHeight;

		bottomBar = view.findViewById(R.id.bottombar);
		bottomBar.setBackground(bottomBarBackground);
		bottomBar.getLayoutParams().height = bottomBarHeight;

		recyclerView = container.findViewById(R.id.recycledview);

		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext(), RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(false);

		// scrollListener is already non-null here because field initializers run before the
		// constructor body; the recycled view keeps only a weak reference, so this final field
		// keeps it alive.
		recyclerView.setListener(scrollListener);

		items = new ArrayList<>();

		adapter = new HorizontalImagesAdapter(this, items);

		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(adapter);

		// Items are still empty at this point, so the scroll is posted for later and checked again
		// there, and skipped if the list does not yet reach that position.
		if(index>=0) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					if(index>=0 && index< items.size()){
						recyclerView.scrollToPosition(index);
					}
				}
			});
		}

		final RecyclerView.ItemAnimator recyclerItemAnimator = recyclerView.getItemAnimator();
		if (recyclerItemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) recyclerItemAnimator).setSupportsChangeAnimations(false);
		}

		if(swipeRightAction!=SwipeAction.NONE ||
		   swipeLeftAction!=SwipeAction.NONE) {
			// Dragging is off (drag flags 0, onMove returns false) and swipes are vertical only;
			// UP reports direction 1 and DOWN direction 2.
			ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {

				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder p1, RecyclerView.ViewHolder p2) {
					return false;
				}

				@Override
				public float getSwipeEscapeVelocity(float defaultValue) {
					// A fling must be ten times faster than the default to count, so swipes mostly
					// depend on the threshold.
					return 10 * defaultValue;
				}

				@Override
				public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
					// The item must travel three quarters of its extent before it counts as
					// swiped.
					return 0.75f;
				}

				@Override
				public void onSwiped(RecyclerView.ViewHolder fromViewHolder, int direction) {
					try {
						final int pos = fromViewHolder.getAdapterPosition();
						if (pos < 0 ||
							pos >= adapter.items.size())
							return;

						boolean leftAction = false;
						boolean rightAction = false;

						// direction 1 uses the left swipe action, direction 2 the right one
						switch (direction) {
							case 1:
								leftAction = swipeLeftAction==SwipeAction.SELECT;
								rightAction = swipeLeftAction==SwipeAction.REMOVE;
								break;
							case 2:
								leftAction = swipeRightAction==SwipeAction.SELECT;
								rightAction = swipeRightAction==SwipeAction.REMOVE;
								break;
							default:
								break;
						}

						// SELECT and REMOVE lead to the same removal path; any other action only
						// resets the helper.
						if (leftAction || rightAction) {
							// Detaching and reattaching resets the helper's swipe state for the
							// held view.
							itemTouchHelper.attachToRecyclerView(null);
							itemTouchHelper.attachToRecyclerView(recyclerView);

							// Listeners may remove the item themselves, and must do so from this
							// same list; the view removes it only if the size did not change.
							int sizePrev = adapter.items.size();
							for (ItemChangeListener listener : itemChangeListeners)
								listener.onItemRemoved(pos);
							if (adapter.items.size() == sizePrev) {
								adapter.items.remove(pos);
								adapter.notifyItemRangeRemoved(pos, 1);
							}
							// Keeps the selection valid. With 5 items and index 4, removing
							// position 4 leaves 4 items, so setIndex(3, true) moves to the new
							// last card. With index 3 and position 1 removed, index becomes 2 and
							// positions 1 to 3 are rebound.
							if(index>=items.size()){
								setIndex(items.size()-1,true);
							} else {
								if (pos < index) index--;
								adapter.notifyItemRangeChanged(pos, items.size() - pos, null);
							}
						} else {
							itemTouchHelper.attachToRecyclerView(null);
							itemTouchHelper.attachToRecyclerView(recyclerView);
						}

					} catch (Exception ignored) {}
				}

			};
			itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
			itemTouchHelper.attachToRecyclerView(null);
			itemTouchHelper.attachToRecyclerView(recyclerView);
		}
	}

	public Parcelable getSavedState() {
		return recyclerView.getSavedState();
	}

	/**
	 * Out-of-range i is ignored. A real change rebinds the old and new positions and always posts
	 * a scroll; an unchanged index only scrolls, and only when scroll is true.
	 */
	public void setIndex(int i,boolean scroll) {
		try {
			if (index != i) {
				if(i<0 || i >= items.size())
					return;
				int oldIndex = index;
				index = i;
				// After a removal the old index may lie past the end, so it is rebound only while
				// still valid.
				if(oldIndex>=0 && oldIndex< items.size())
					adapter.notifyItemRangeChanged(oldIndex, 1,null);
				adapter.notifyItemRangeChanged(index,1,null);
				if (recyclerView != null) {
					// Runs later on the UI thread, so the range is checked again in case the list
					// changed meanwhile.
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (index >= 0 && index < items.size()) {
									recyclerView.scrollToPosition(index);
								}
							} catch (Exception ignored) {

							}
						}
					});
				}
			} else if (scroll && index >= 0 && index < items.size()) {
				if (recyclerView != null) {
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (index >= 0 && index < items.size()) {
									recyclerView.scrollToPosition(index);
								}
							} catch (Exception ignored) {

							}
						}
					});
				}
			}
		} catch (Exception ignored) {}
	}
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the list on the view and the adapter together; index is left unchanged.
	 */
	public void setItems(ArrayList<ImageItem> i) {
		items = i;
		adapter.items = i;
		adapter.notifyDataSetChanged();
	}

	public void setCanSelectCurrent(boolean can) {
		canSelectCurrent = can;
	}

	public boolean getCanSelectCurrent() {
		return canSelectCurrent;
	}

	/**
	 * Builds a new layout manager and adapter over the current items, so the previous scroll
	 * position is lost while index is kept.
	 */
	public final void rebuild() {
		try {
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(null);
			recyclerView.setLayoutManager(null);

			// use a linear layout manager
			LinearLayoutManager layoutManager = new LinearLayoutManager(
					getContext(), RecyclerView.HORIZONTAL, false);
			recyclerView.setLayoutManager(layoutManager);

			recyclerView.setListener(scrollListener);

			adapter = new HorizontalImagesAdapter(this, items);

			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception ignored) {}
	}

	public int getBasePadding() {
		return basePadding;
	}

	public float getCardRadius() {
		return cardRadius;
	}

	public int getCardColor() {
		return cardColor;
	}

	public int getCardMargin() {
		return cardMargin;
	}

	public int getCardPadding() {
		return cardPadding;
	}

	public int getCardPaddingSelected() {
		return cardPaddingSelected;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getIconSize() {
		return iconSize;
	}

	public Typeface getCardFont() {
		return cardFont;
	}

	public int getCardTextColor() {
		return cardTextColor;
	}

	public float getCardTextSize() {
		return cardTextSize;
	}

	public int getCardTextStyle() {
		return cardTextStyle;
	}

	public Drawable getToolIcon() {
		return toolIcon;
	}

	public Drawable getToolIconBackground() {
		return toolIconBackground;
	}

	/**
	 * onItemRemoved receives the adapter position before the view changes the list.
	 */
	public interface ItemChangeListener {
		void onItemAdded(int index);
		void onItemRemoved(int index);
	}

	/**
	 * HorizontalRecycledView calls this when scrolling changes into the settling state; it only
	 * posts an EmptyRunnable.
	 */
	public final HorizontalRecycledView.OnIdleListener scrollListener = () -> recyclerView.post(new EmptyRunnable());

	/**
	 * Acts only when the selected card is among the visible positions, then offsets it to the
	 * horizontal centre; for example, a 1080px list and a 360px card give an offset of 540 - 180 =
	 * 360px from the left edge.
	 */
	public final void scrollToCurrent() {
		if (recyclerView != null) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if (layoutManager != null) {
				int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
				for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {

					RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
					if (viewHolder != null) {
						if(index==i) {
							int basePaddingFactor = 2;
							int scrollPosX = recyclerView.getWidth() / basePaddingFactor - viewHolder.itemView.getWidth() / basePaddingFactor;
							layoutManager.scrollToPositionWithOffset(index, scrollPosX);
							break;
						}
					}
				}
			}
		}
	}

}
