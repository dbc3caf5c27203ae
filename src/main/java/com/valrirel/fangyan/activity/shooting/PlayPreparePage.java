/*
 * Base prepare page whose income, click-listener, task-info and bottom-margin hooks do nothing.
 * The live and on-demand subclasses override the ones they need, so PlayPager can call all of them
 * on any prepare page.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valrirel.fangyan.act.model.VideoTaskInfo;

public class PlayPreparePage extends PlayPage {

    public PlayPreparePage(Context context) {
        super(context);
    }

    public PlayPreparePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayPreparePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void changeIncome(String totalIncome) {

    }

    public void setItemClickListener(View.OnClickListener listener) {

    }

    /**
     * The callback is never invoked here, so a caller waiting on it gets no result.
     */
    void getTaskInfo(VideoTaskInfo.Callback callback) {

    }

    public void adjustBottomMargin(boolean full) {

    }
}
