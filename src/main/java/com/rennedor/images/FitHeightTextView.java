/*
 * Shrinks the single-line text until one line's height (descent minus ascent) fits the view height
 * minus vertical padding. Each fit starts from the size the view had at construction and steps
 * down one pixel at a time, stopping at 8 px. It reruns when the text changes and when the height
 * changes. Measuring uses a separate copied paint, and only the final size is applied to the view.
 */
package com.rennedor.images;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FitHeightTextView extends TextView {

    private float mMinTextSize = 8;
    /**
     * Captured once in initialise, so every refit restarts from the original size and the text can
     * grow back when more height is available.
     */
    private float mMaxTextSize;

    private Paint mTextPaint;

    public FitHeightTextView(Context context) {
        this(context, null);
    }

    public FitHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        setLines(1);
        initialise();
    }

    private void initialise(){
        mTextPaint = new TextPaint();
        mTextPaint.set(this.getPaint());
        mMaxTextSize = getTextSize();
    }



    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Before the first layout getHeight is 0, so refitText returns without changing the size.
        refitText(text.toString(), this.getHeight());
        super.onTextChanged(text, start, before, after);
    }

    private void refitText(String text, int vertical) {
        if (vertical <= 0)
            return;
        // check how much space available
        int availabilityVertical = vertical - getPaddingTop() - getPaddingBottom();
        float targetTextSize = mMaxTextSize;
        mTextPaint.setTextSize(targetTextSize);
        // Example: from 40 px the loop tries 39, 38 and so on; once it reaches 8 or below it
        // clamps to 8, even if the line is still too tall.
        while ((mTextPaint.descent() - mTextPaint.ascent()) > availabilityVertical) {
            targetTextSize--;
            if (targetTextSize <= mMinTextSize) {
                targetTextSize = mMinTextSize;
                break;
            }
            mTextPaint.setTextSize(targetTextSize);
        }

        // setTextSize(float) takes sp, so pixels are divided by scaledDensity; 30 px at a
        // scaledDensity of 2 gives 15 sp, which Android scales back to 30 px.
        this.setTextSize(px2sp(this.getContext(), targetTextSize));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h != oldh) {
            refitText(getText().toString(), h);
        }
    }

    public static float px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale);
    }
}
