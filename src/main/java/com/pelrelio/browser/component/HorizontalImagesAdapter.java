/*
 * Binds a horizontal list of image cards. Each ImageItem becomes a card with a large image, a
 * title, a circular icon set over the card's top edge, and a small toolbar holding a tool icon and
 * a number badge. Sizes, colors, fonts and the selected position are all read from the owning
 * HorizontalImagesView, which is held weakly, so binding quietly stops once that view is gone. The
 * selected card gets extra elevation, the tool icon and a scroll posted through
 * PositionScrollTask. Tapping a card's text area goes through PositionClickListener, which changes
 * the view's index and rebinds every card.
 */
package com.pelrelio.browser.component;

import app.util.UrlUtils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.browser.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final public class HorizontalImagesAdapter extends RecyclerView.Adapter {
    /**
     * Checked on every bind; once the view has been collected, onBindViewHolder returns without
     * touching the holder.
     */
    public final WeakReference<HorizontalImagesView> viewRef;
    public final LayoutInflater inflater;
    /**
     * Used as passed, not copied, so whoever changes this list must notify the adapter.
     */
    public ArrayList<ImageItem> items;

    public HorizontalImagesAdapter(HorizontalImagesView context, ArrayList<ImageItem> items) {
        this.viewRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context.getContext());
        // With stable ids equal to getItemId's position, an id names a slot and not an item.
        this.setHasStableIds(true);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    // --------------------------------------------------------------------------------------


    // bind data
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ImageItemViewHolder.
        final ImageItemViewHolder v = (ImageItemViewHolder) holder;

        try {
            final HorizontalImagesView images = this.viewRef.get();

            if (images == null) {
                return;
            }

            final ImageItem item = this.items.get(position);
            final int iCardColor = images.getCardColor();

            int iCardPadding = images.getBasePadding();
            int iCardPaddingSmall = images.getCardPadding();
            int iCardMargin = images.getCardMargin();
            // The icon's top margin is half its size above the card margin. With a margin of 16
            // and an icon of 48, iCircleImageMargin is 16 - 24 = -8 and the card's top margin
            // becomes 16 + 8 = 24, which leaves room for the part of the icon that rises above the
            // card.
            final int iCircleImageMargin = iCardMargin - images.getIconSize() / 2;
            final int iCardTopMargin = iCircleImageMargin < 0 ? iCardMargin + (-1 * iCircleImageMargin) : iCardMargin;
            final int currentIndex = images.getIndex();
            final boolean isSelected = currentIndex == position;

            // The outer padding is larger for unselected cards, so the selected one draws bigger.
            // With a base of 8 and a selected extra of 4, the selected card gets 8 and the others
            // get 12.
            iCardPadding = isSelected ? iCardPadding : iCardPadding + images.getCardPaddingSelected();

            // Root view

            final View cardContainer = v.cardContainer;

            // CardView
            final View textArea = v.textArea;
            final ImageView imageView = v.imageView;
            final CircleImageView iconView = v.iconView;
            final TextView titleText = v.titleText;
            final CardView cardView = v.cardView;

            try {
                cardContainer.setPadding(iCardPadding, iCardPadding, iCardPadding, iCardPadding);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                layoutParams.setMargins(iCardMargin, iCardTopMargin, iCardMargin, iCardMargin);

                cardView.setRadius(images.getCardRadius());
                cardView.setCardBackgroundColor(iCardColor);

                if (isSelected) {
                    // The extra padding is added to the selected card's text area instead, keeping
                    // its content inset.
                    iCardPaddingSmall += images.getCardPaddingSelected();
                    cardView.setElevation(UrlUtils.dpToPixels(10, cardView.getContext()));
                } else {
                    cardView.setElevation(UrlUtils.dpToPixels(1, cardView.getContext()));
                }

                // Changing margins on the existing layout params does not trigger a layout by
                // itself, so one is requested here.
                cardView.requestLayout();

                // Image View

                final int iImageViewWidth = images.getImageWidth();
                final int iImageViewHeight = images.getImageHeight();

                textArea.setPadding(iCardPaddingSmall, iCardPaddingSmall, iCardPaddingSmall, iCardPaddingSmall);

                imageView.setImageBitmap(item.bitmap);
                imageView.getLayoutParams().width = iImageViewWidth;
                imageView.getLayoutParams().height = iImageViewHeight;
                imageView.requestLayout();

                // Text View

                titleText.setTextColor(images.getCardTextColor());
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, images.getCardTextSize());

                final Typeface font = images.getCardFont();

                // Any style value other than the three named ones is drawn as NORMAL.
                switch (images.getCardTextStyle()) {
                    case Typeface.BOLD:
                        titleText.setTypeface(font, Typeface.BOLD);
                        break;
                    case Typeface.ITALIC:
                        titleText.setTypeface(font, Typeface.ITALIC);
                        break;
                    case Typeface.BOLD_ITALIC:
                        titleText.setTypeface(font, Typeface.BOLD_ITALIC);
                        break;
                    case Typeface.NORMAL:
                    default:
                        titleText.setTypeface(font, Typeface.NORMAL);
                        break;
                }

                titleText.setText(item.title);

                // Image
                ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();

                // A negative value, such as -8 in the example above, pulls the icon up across the
                // card's top edge.
                layout.topMargin = iCircleImageMargin;
                layout.width = images.getIconSize();
                layout.height = images.getIconSize();

                iconView.setImageBitmap(item.icon);
            } catch (Exception ignored) {
                // An exception anywhere above ends the bind here, so the toolbar, click listener
                // and boundItem keep whatever an earlier bind left on this holder.
                return;
            }


            final LinearLayoutCompat toolbar = v.toolbar;

            try {
                if (isSelected) {
                    float defaultElevation = UrlUtils.dpToPixels(12, iconView.getContext());
                    iconView.setElevation(defaultElevation);
                    // The toolbar's elevation is only changed for the selected card.
                    toolbar.setElevation(defaultElevation);
                } else {
                    float defaultElevation = UrlUtils.dpToPixels(2, iconView.getContext());
                    iconView.setElevation(defaultElevation);
                }

                if (isSelected) {
                    // Posting on cardView defers the scroll until after the current pass, while
                    // the rest of this bind finishes first.
                    cardView.post(new PositionScrollTask(this, position));
                }

                // Click listener

                textArea.setOnClickListener(new PositionClickListener(this, position));
                final Drawable icon = images.getToolIcon();
                boolean showToolbar = false;

                final ImageView toolIconView = v.toolIconView;

                // The tool icon appears only on the selected card, and only when the view supplies
                // a non-null icon.
                if (icon != null && isSelected) {
                    toolIconView.setBackground(images.getToolIconBackground());
                    toolIconView.setImageDrawable(icon);
                    toolIconView.setVisibility(View.VISIBLE);

                    showToolbar = true;
                } else {
                    toolIconView.setVisibility(View.GONE);
                }

                final int iconBadge = item.badge;
                final TextView badgeText = v.badgeText;

                // A badge of -1 hides it; any other value is shown as text, including 0 and
                // negative numbers.
                if (iconBadge != -1) {
                    badgeText.setText(iconBadge + "");
                    badgeText.setVisibility(View.VISIBLE);
                    showToolbar = true;
                } else {
                    badgeText.setVisibility(View.GONE);
                }

                // The toolbar shows only when it has a tool icon or a badge to display.
                toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);

                // Weak, so the holder keeps no list item alive.
                v.boundItem = new WeakReference<>(this.items.get(position));
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {

        }
    }

    // inflate view
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against parent for its layout params but not attached, which
        // RecyclerView requires.
        final View v = this.inflater.inflate(R.layout.component_home_images_list_item, parent, false);
        return new ImageItemViewHolder(v);
    }

    // --------------------------------------------------------------------------------------

    public static final class ImageItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * All child views are looked up once per holder. The tool icon and badge are searched
         * inside the toolbar, so the layout must place them within hcard_icon_box.
         */
        public final View rootView;
        public final ConstraintLayout cardContainer;
        public final CardView cardView;
        public final LinearLayout textArea;
        public final TextView titleText;
        public final ImageView imageView;
        public final CircleImageView iconView;
        public final LinearLayoutCompat toolbar;
        public final ImageView toolIconView;
        public final TextView badgeText;
        public WeakReference<ImageItem> boundItem;

        public ImageItemViewHolder(View v) {
            super(v);
            this.rootView = v;
            this.cardContainer = v.findViewById(R.id.hcard_container);
            this.cardView = v.findViewById(R.id.hcard_view);
            this.textArea = v.findViewById(R.id.hcard_textarea);
            this.titleText = v.findViewById(R.id.hcard_title);
            this.imageView = v.findViewById(R.id.hcard_image);
            this.iconView = v.findViewById(R.id.hcard_icon);
            this.toolbar = v.findViewById(R.id.hcard_icon_box);
            this.toolIconView = this.toolbar.findViewById(R.id.hcard_tool_icon);
            this.badgeText = this.toolbar.findViewById(R.id.badge_text);

            this.boundItem = null;
        }
    }
}
