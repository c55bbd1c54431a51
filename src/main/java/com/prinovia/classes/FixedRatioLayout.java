/*
 * RelativeLayout whose height is always 58% of its measured width.
 */
package com.prinovia.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FixedRatioLayout extends RelativeLayout {


    public FixedRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass resolves the width from the parent's spec. The second pass remeasures
        // with both sizes EXACTLY so children lay out at the final height. A 1000 px width gives
        // 580 px; the int cast truncates, so 333 px gives 193.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heigth =(int) (getMeasuredWidth()*0.58f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heigth, MeasureSpec.EXACTLY));
    }
}
