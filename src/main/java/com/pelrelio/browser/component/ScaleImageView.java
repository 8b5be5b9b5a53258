/*
 * ImageView that, on each frame change with a drawable present, builds an image matrix that scales
 * the drawable and centres it horizontally while keeping it aligned to the top. The matrix takes
 * effect only under ScaleType.MATRIX, which the attribute-based constructors set.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends AppCompatImageView {
	public ScaleImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	@Override
	public final boolean setFrame(int l, int t, int r, int b) {
		if (getDrawable() != null) {
			final float dwidth = r - l;
			final float dheight = b - t;
			final float vwidth = getDrawable().getIntrinsicWidth();
			final float vheight = getDrawable().getIntrinsicHeight();
			float scale;
			// If the frame is larger than the drawable in either direction, the scale covers both:
			// a 300x400 frame and a 200x200 drawable give scale 2, width 400 and a shift of -50 to
			// centre it. Otherwise the scale fits the width only.
			if (dwidth > vwidth || dheight > vheight)
				scale = Math.max(dwidth / vwidth, dheight / vheight);
			else scale = dwidth / vwidth;
			final float deltaX = dwidth - (vwidth * scale);
			final Matrix matrix = getImageMatrix();
			matrix.setScale(scale, scale, 0, 0);
			matrix.postTranslate(deltaX / 2, 0);
			setImageMatrix(matrix);
		}
		return super.setFrame(l, t, r, b);
	}
}
