/*
 * Draws a row of dots, one per pager page, with the dot for the current page highlighted. The dot
 * size (7dp) and spacing (10dp) are turned into pixels once, in the constructor. initIndicator
 * must run before playByStartPointToNext, since only it creates the dot list.
 */
package com.valrirel.fangyan.act.view.rewardpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.R;

import java.util.ArrayList;

public class RewardPanelIndicatorView extends LinearLayout {
    private ArrayList<View> mImageViews;

    private int size = 7;
    private int marginSize = 10;
    private int pointSize;
    private int marginLeft;

    private Context mContext;

    public RewardPanelIndicatorView(Context context) {
        this(context, null);
    }

    public RewardPanelIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardPanelIndicatorView(Context context,
                                    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;

        pointSize = DeviceUtils.dp2px(context, size);
        marginLeft = DeviceUtils.dp2px(context, marginSize);
    }

    /**
     * Clears existing children first, so calling this again replaces the dots rather than adding
     * to them. Only the first dot starts selected, and only the first has no left margin.
     */
    public void initIndicator(int sizeIndicator) {
        mImageViews = new ArrayList<View>();

        removeAllViews();
        View imageView;
        LayoutParams param;
        for (int i = 0; i < sizeIndicator; i++) {
            imageView = new View(mContext);
            param = new LayoutParams(pointSize, pointSize);

            if (i != 0) {
                param.leftMargin = marginLeft;
            }
            imageView.setLayoutParams(param);

            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
            } else {
                imageView.setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);
            }
            mImageViews.add(imageView);
            addView(imageView);
        }
    }

    /**
     * Example: (0, 2) turns dot 0 normal and dot 2 selected. Negative or equal positions fall back
     * to (0, 0): dot 0 is set normal and then selected again. An index past the last dot is
     * ignored.
     */
    public void playByStartPointToNext(int startPosition, int next) {
        if (startPosition < 0 || next < 0 || next == startPosition) {
            startPosition = 0;
            next = 0;
        }
        if (startPosition < mImageViews.size()) {
            mImageViews.get(startPosition).setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);
        }
        if (next < mImageViews.size()) {
            mImageViews.get(next).setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
        }
    }
}
