/*
 * Image view that draws a filled, anti-aliased white circle on top of its image, centred in the
 * view, with a radius of half the width.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomInfo10 extends AppCompatImageView {

    private Paint cirle_Paint;

    public CustomInfo10(Context context) {
        super(context);
        initialize(context);
    }

    public CustomInfo10(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CustomInfo10(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public void initialize(Context context) {
        cirle_Paint = new Paint();
        cirle_Paint.setColor(Color.rgb(255, 255, 255));
        cirle_Paint.setStyle(Paint.Style.FILL);
        cirle_Paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so it covers the image. With integer division, a 100x80 view
        // gets centre (50, 40) and radius 50, so the circle runs past the top and bottom edges.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, cirle_Paint);
    }
}
