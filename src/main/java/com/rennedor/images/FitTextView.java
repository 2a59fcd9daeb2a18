/*
 * Shrinks the single-line text until its measured width fits the view width minus horizontal
 * padding. Each fit starts from the size the view had at construction and steps down one pixel at
 * a time, with a floor of 3 px. It reruns when the text changes and when the width changes.
 * Measuring uses a separate copied paint, and the chosen pixel size is converted to sp before it
 * is applied.
 */
package com.rennedor.images;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FitTextView extends TextView{

    private float mMinTextSize = 3;
    /**
     * Read once in initialise, so each refit begins from the construction-time size rather than
     * the last fitted one.
     */
    private float mMaxTextSize;

    private Paint mTextPaint;
    public FitTextView(Context context) {
        this(context, null);
    }

    public FitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        setLines(1);
        initialise();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Measures the new text against the current width; before layout the width is 0 and
        // nothing changes.
        refitText(text.toString(), this.getWidth());
        super.onTextChanged(text, start, before, after);
    }

    private void initialise(){
        mTextPaint = new TextPaint();
        mTextPaint.set(this.getPaint());
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes matter here, because the fit depends on horizontal space alone.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }



    private void refitText(String text, int horizontal) {
        if (horizontal <= 0)
            return;
        // check how much space available
        int availabilityHorizontal = horizontal - getPaddingLeft() - getPaddingRight();
        float targetTextSize = mMaxTextSize;
        mTextPaint.setTextSize(targetTextSize);
        // Example: text measuring 300 px against 250 px available drops the size until it fits, or
        // stops at 3 px if it never fits.
        while (mTextPaint.measureText(text) > availabilityHorizontal) {
            targetTextSize--;
            if (targetTextSize <= mMinTextSize) {
                targetTextSize = mMinTextSize;
                break;
            }
            mTextPaint.setTextSize(targetTextSize);
        }
        // The size is converted from pixels to sp because setTextSize(float) expects sp.
        this.setTextSize(px2sp(this.getContext(), targetTextSize));

    }

    public static float px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale);
    }
}
