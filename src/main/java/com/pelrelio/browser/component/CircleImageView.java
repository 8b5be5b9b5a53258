/*
 * Draws the view's bitmap clipped to a circle and drawn over a same-size disc that carries a drop
 * shadow, inset by borderWidth on each side. init reads the shadow and border settings from layout
 * attributes and switches to a software layer so the shadow layer renders on drawn shapes.
 * onMeasure records contentWidth and contentHeight, and onDraw uses contentWidth for the circle's
 * centre and radius. onDraw takes the bitmap from a BitmapDrawable and scales it to the canvas to
 * fill a shader.
 */
package com.pelrelio.browser.component;

import app.util.UrlUtils;
import com.pelrelio.browser.R;
import app.cache.ThemeColors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    public BitmapShader shader;
    public Bitmap bitmap;
    public Paint shadowPaint;
    public Paint bitmapPaint;
    /**
     * Pixel inset between the view edge and the circle, on each side. It is set from attributes in
     * init.
     */
    public int borderWidth = 4;
    /**
     * Width minus the border on both sides. onMeasure updates it, and onDraw uses it for the
     * circle geometry.
     */
    public int contentWidth;
    public int contentHeight;

    public CircleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        try {
            // Defaults are in dp and converted to pixels. Layout attributes override them when
            // attrs is given.
            int defaultCircleElevation = (int) UrlUtils.dpToPixels(4, context);
            int defaultShadowDx = (int) UrlUtils.dpToPixels(0, context);
            int defaultShadowDy = (int) UrlUtils.dpToPixels(2, context);
            int defaultShadowColor = Color.BLACK;
            int borderColor = Color.WHITE;
            int shadowColor = defaultShadowColor;

            int elevation = defaultCircleElevation;
            int shadowDx = defaultShadowDx;
            int shadowDy = defaultShadowDy;

            if (attrs != null) {
                // read shadow and border attributes from the layout
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalImages, 0, 0);

                shadowColor = a.getColor(2, defaultShadowColor);
                elevation = a.getDimensionPixelSize(5, defaultCircleElevation);
                shadowDx = a.getDimensionPixelSize(3, defaultShadowDx);
                shadowDy = a.getDimensionPixelSize(4, defaultShadowDy);

                borderWidth = a.getDimensionPixelSize(1, borderWidth);
                borderColor = a.getColor(2, Color.WHITE);

                // The TypedArray is recycled once all values are read.
                a.recycle();
            }

            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);

            shadowPaint = new Paint();
            // The border color goes to shadowPaint, so it fills the shadowed disc behind the
            // image.
            setBorderColor(borderColor);
            shadowPaint.setAntiAlias(true);

            // Shadow layers on drawn shapes need a software layer to render.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
            shadowPaint.setShadowLayer(elevation, shadowDx, shadowDy, shadowColor);
        } catch (Exception e) {
            Log.e("Circle", e.toString());
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(final Canvas canvas) {
        try {
            Drawable d = getDrawable();
            // A drawable that is not a BitmapDrawable throws on the cast. The error is swallowed
            // and the previous bitmap is kept.
            if (d != null) bitmap = ((BitmapDrawable) d).getBitmap();
        } catch (Exception ignored) {}

        if (bitmap != null) {
            try {
                // Scaled to the full canvas without filtering and clamped at the edges. The circle
                // samples the image from that area.
                shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                bitmapPaint.setAntiAlias(true);
                bitmapPaint.setColor(ThemeColors.getColor(2130968691));
                // With an exact width of 100 and border 4, contentWidth is 92, the centre is 46+4
                // = 50 and the radius is 46-4 = 42.
                int circleCenter = contentWidth / 2;

                canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((contentWidth) / 2) - borderWidth, shadowPaint);
                canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((contentWidth) / 2) - borderWidth, shadowPaint);

                // The shader circle is drawn last, so the image covers the shadowed disc and only
                // the shadow shows around it.
                bitmapPaint.setShader(shader);
                canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((contentWidth) / 2) - borderWidth, bitmapPaint);
            } catch (Exception e) {
                Log.e("CircleImage", e.toString());
            }
        }
    }

    public void setBorderWidth(int borderWidth) {
        // Takes effect on the next measure and draw.
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    public void setBorderColor(int borderColor) {
        // Before init creates shadowPaint the color is dropped, and only a redraw is requested.
        if (shadowPaint != null) shadowPaint.setColor(borderColor);
        this.invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact size the last contentWidth plus the border is kept; contentWidth starts
        // at 0, so an unconstrained first measure yields only the border on both sides.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : contentWidth + borderWidth * 2;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : contentHeight;

        height += 2;

        // Both dimensions exclude the border on each side. An exact height of 100 plus 2 gives
        // 102, so contentHeight is 94 with border 4.
        contentWidth = width - borderWidth * 2;
        contentHeight = height - borderWidth * 2;

        setMeasuredDimension(width, height);
    }
}
