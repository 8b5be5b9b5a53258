/*
 * A LinearLayoutCompat whose onMeasure reports zero width and height unless the parent fixes that
 * dimension exactly, in which case it takes the parent's size.
 */
package com.pelrelio.browser.customviews;

import android.content.Context;

import androidx.appcompat.widget.LinearLayoutCompat;

public class LinearLayoutSized extends LinearLayoutCompat {

    public LinearLayoutSized(Context context) {
        super(context);
    }

    // Takes a zero size unless the parent asks for an exact one.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                widthSize = 0;
                break;
            case MeasureSpec.AT_MOST:
                // An AT_MOST spec of 300 gives min(0, 300) = 0, so only EXACTLY keeps the size the
                // parent passed.
                widthSize = Math.min(0, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                ;
        }
        int heightSize = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case (MeasureSpec.UNSPECIFIED):
                heightSize = 0;
                break;
            case (MeasureSpec.AT_MOST):
                heightSize = Math.min(0, heightSize);
                break;
            case (MeasureSpec.EXACTLY):
                ;
        }
        // Sets the size directly without calling the base onMeasure.
        setMeasuredDimension(widthSize, heightSize);
    }
}
