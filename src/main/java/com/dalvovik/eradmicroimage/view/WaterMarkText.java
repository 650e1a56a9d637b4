package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A watermark line: the text drawn slanted and translucent. It takes no touches.
 */
public class WaterMarkText extends TextView {

    private static final float DEGREES = -20f;

    public WaterMarkText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's colour, at most a quarter opaque.
        int color = getCurrentTextColor();
        if ((color >>> 24) > 0x40) {
            setTextColor((color & 0x00ffffff) | 0x40000000);
        }
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
