/*
 * A plain LinearLayout; having only AttributeSet constructors, it can be inflated from layout XML
 * but not created with just a Context.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PrizeTaskWroksView extends LinearLayout {


    public PrizeTaskWroksView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PrizeTaskWroksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
