/*
 * A RelativeLayout whose height is forced to 1.5 times its measured width, with both passed on as
 * exact sizes.
 */
package com.melvalin.frame.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayoutLibrary extends RelativeLayout {

    public SquareLayoutLibrary(Context context) {
        super(context);
    }

    public SquareLayoutLibrary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayoutLibrary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // The incoming height spec is ignored. A width of 400 gives 600, and a width of 333 gives
        // 499.5, which the cast truncates to 499.
        double height = width * 1.5;

        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) height, View.MeasureSpec.EXACTLY));
    }
}
