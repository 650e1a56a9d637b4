/*
 * Zooms by editing its own Matrix. The first pinch copies the matrix that the current scale type
 * draws with, records its x scale as the base, and switches to MATRIX mode. After that, pinches
 * and one-finger drags only change this matrix. Every change is followed by keepInView and
 * setImageMatrix.
 */
package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x of the size it is first shown at) and, once
 * zoomed, moves with one finger.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    /**
     * Stays 0 until the first pinch, and getScale reports 1 until then.
     */
    private float mBaseScale = 0f;   // 初始显示的缩放
    private float mLastX, mLastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** The current zoom relative to the first display, 1 when not zoomed. */
    private float getScale() {
        if (mBaseScale == 0f) {
            return 1f;
        }
        float[] v = new float[9];
        mMatrix.getValues(v);
        // The matrix scales x and y alike, so its x scale divided by the base is the zoom; for
        // example, 2.4 over a base of 0.6 is 4.
        return v[Matrix.MSCALE_X] / mBaseScale;
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the matrix the current scale type draws with.
            mMatrix.set(getImageMatrix());
            float[] v = new float[9];
            mMatrix.getValues(v);
            mBaseScale = v[Matrix.MSCALE_X] == 0f ? 1f : v[Matrix.MSCALE_X];
            setScaleType(ScaleType.MATRIX);
        }
        float scale = getScale();
        // Clamps to 1..4 and applies only the ratio. At 3.5, a factor of 1.5 would reach 5.25, so
        // target is 4 and the matrix scales by about 1.14 around the focus point.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInView();
        setImageMatrix(mMatrix);
    }

    private void keepInView() {
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(r);
        float dx = 0, dy = 0;
        // An image narrower than the view is centred. A wider one is moved so that no gap shows at
        // either edge; for example, left 50 and width 1500 in a 1000-wide view gives dx -50.
        // Height follows the same rule.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger, only once zoomed, and not during a pinch.
                if (event.getPointerCount() == 1 && getScaleType() == ScaleType.MATRIX && getScale() > 1f
                        && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    keepInView();
                    setImageMatrix(mMatrix);
                }
                // Updated even when not dragging, so a drag that starts later moves from the
                // latest point without a jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Takes the position of a finger still down (index 1 if the lifted one was 0), so
                // a drag that continues after a pinch starts from there.
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                mLastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // While zoomed the pager must not take the moves.
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true keeps the whole gesture coming to this view.
        return true;
    }
}
