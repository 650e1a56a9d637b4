/*
 * Lays out its text only after RelativeLayout has placed the children, so each line fits the free
 * span beside the child rectangles its band crosses. onLayout calls breakLines, which fills two
 * parallel lists of strings and positions and sets mTextHeight; onDraw only replays those lists.
 * onMeasure uses the mTextHeight of the previous layout, so a height that changes makes onLayout
 * ask for one more pass.
 */
package com.dalvovik.eradmicroimage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A RelativeLayout whose text flows around the children placed inside it (the report image): each
 * line takes the widest free span beside the children it meets. Its height grows with the text
 * when it is not fixed.
 */
public class MixtureTextView extends RelativeLayout {

    /**
     * Order matters: index 0 is read as the text size and index 1 as the colour.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    private String mText = "";
    private TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float mLineSpacing;
    private int mTextHeight = 0;
    // 每行的文字、x、基线y
    private ArrayList<String> mLines = new ArrayList<String>();
    private ArrayList<float[]> mLinePos = new ArrayList<float[]>();

    public MixtureTextView(Context context) {
        this(context, null);
    }

    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the text would never be drawn.
        setWillNotDraw(false);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        int color = Color.parseColor("#333333");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            size = a.getDimension(0, size);
            color = a.getColor(1, color);
            a.recycle();
        }
        mPaint.setTextSize(size);
        mPaint.setColor(color);
        // Extra gap between lines: 40% of the text size, for example 6px for 15px text.
        mLineSpacing = size * 0.4f;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an exact height the parent's size stands. Otherwise the height is the larger of the
        // children's height and the text plus padding, capped by an AT_MOST limit; UNSPECIFIED is
        // not capped.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int h = Math.max(getMeasuredHeight(), mTextHeight + getPaddingTop() + getPaddingBottom());
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int old = mTextHeight;
        breakLines();
        // The text height is known only once the children sit where they are; measure again.
        if (mTextHeight != old) {
            // Posting waits until this layout pass is over; comparing with the old height ends the
            // cycle once a pass leaves the height unchanged.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /** Breaks the text into lines around the visible children's rectangles. */
    private void breakLines() {
        mLines.clear();
        mLinePos.clear();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // Before the first layout the width is 0, so there are no lines and no text height.
        if (right <= left) {
            mTextHeight = 0;
            return;
        }
        ArrayList<Rect> blocks = new ArrayList<Rect>();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // INVISIBLE children still block text because they keep their place; only GONE ones
            // are left out.
            if (c.getVisibility() != View.GONE) {
                blocks.add(new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
            }
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float y = getPaddingTop();
        // The -1 limit keeps trailing empty strings, so "a\n" gives two paragraphs and ends with
        // an empty line.
        String[] paragraphs = mText.split("\n", -1);
        for (String para : paragraphs) {
            int start = 0;
            do {
                // The widest free span of this line's band.
                int spanL = left, spanR = right;
                boolean moved = true;
                while (moved) {
                    moved = false;
                    for (Rect rc : blocks) {
                        if (rc.bottom > y && rc.top < y + lineHeight && rc.right > spanL && rc.left < spanR) {
                            // Each block that meets the band and the span is cut off on the side
                            // with less room, and the scan repeats until none meets it. Example:
                            // span 0..300 with a block at 100..200 gives gaps of 100 and 100, and
                            // the tie keeps 0..100; a block at 0..120 gives gaps of 0 and 180, so
                            // the span becomes 120..300.
                            if (rc.left - spanL >= spanR - rc.right) {
                                spanR = rc.left;
                            } else {
                                spanL = rc.right;
                            }
                            moved = true;
                        }
                    }
                }
                float width = spanR - spanL;
                // A span narrower than one text size counts as no room.
                int n = width < mPaint.getTextSize() ? 0 : mPaint.breakText(para, start, para.length(), true, width, null);
                // A char too wide for a free line still takes it, so the text always ends.
                if (n == 0 && para.length() > 0 && (width >= mPaint.getTextSize() || (spanL == left && spanR == right))) {
                    n = 1;
                }
                // An empty paragraph still records an empty line, so it takes up height; a
                // non-empty one with n of 0 records nothing but still moves y down, skipping the
                // band.
                if (n > 0 || para.length() == 0) {
                    mLines.add(para.substring(start, start + n));
                    // ascent is negative, so this baseline puts the top of the glyphs at y.
                    mLinePos.add(new float[]{spanL, y - fm.ascent});
                }
                start += n;
                y += lineHeight + mLineSpacing;
            } while (start < para.length());
        }
        // Includes the spacing after the last line. Example: lineHeight 20 and spacing 6 over
        // three lines give 78.
        mTextHeight = (int) Math.ceil(y - getPaddingTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mLines.size(); i++) {
            float[] p = mLinePos.get(i);
            canvas.drawText(mLines.get(i), p[0], p[1], mPaint);
        }
    }
}
