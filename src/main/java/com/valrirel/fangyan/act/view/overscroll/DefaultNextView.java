/*
 * Default load-more indicator: a horizontal row, right and vertically centred, holding one arrow
 * image, with a minimum size of 40 by 48 density-independent units converted to pixels.
 * getDefaultSize reports the same pixel pair, and NextView.bindWith uses its width as right
 * padding for the bound list.
 */
package com.valrirel.fangyan.act.view.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrirel.fangyan.R;

/**
 * 默认实现
 */
public class DefaultNextView extends NextView {

    /**
     * Width and height in dp; adding 0.5 before the int cast rounds to the nearest pixel, so at
     * density 1.5 the width gives 60.5 and becomes 60.
     */
    private static int widthSize = 40;
    private static int heightSize = 48;
    private ImageView arrow; // 前行三角符号

    public DefaultNextView(Context context) {
        this(context, null);
    }

    public DefaultNextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultNextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        int widthSizeInPixel = (int) (widthSize * getContext().getResources().getDisplayMetrics().density + 0.5f);
        int heightSizeInPixel = (int) (heightSize * getContext().getResources().getDisplayMetrics().density + 0.5f);

        setMinimumWidth(widthSizeInPixel);
        setMinimumHeight(heightSizeInPixel);

        arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.see_more);
        this.addView(arrow);
    }

    @Override
    protected void onStateChange(int state, int oldState) {
        switch (state) {
            case NextView.STATE_NORMAL:
                break;
            case NextView.STATE_READY:
                break;
            case NextView.STATE_EXECUTE:
                break;
        }
    }


    @Override
    int[] getDefaultSize() {
        // Index 0 is width and index 1 is height, recomputed from the current display density on
        // each call.
        int[] size = new int[2];

        size[0] = (int) (widthSize * getContext().getResources().getDisplayMetrics().density + 0.5f);
        size[1] = (int) (heightSize * getContext().getResources().getDisplayMetrics().density + 0.5f);

        return size;
    }
}
