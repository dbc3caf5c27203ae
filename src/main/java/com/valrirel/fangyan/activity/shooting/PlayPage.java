/*
 * Base view for a player page. It holds the current VideoData and a prepared flag, and provides
 * the reset, prepare and setVideoData hooks that PlayPager calls on every page in its list.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;

import com.valrirel.fangyan.act.view.BasePage;
import com.valrirel.fangyan.http.data.VideoData;

public class PlayPage extends BasePage{

    /**
     * Stays null until setVideoData runs; subclasses check it in onShow before loading task info.
     */
    protected VideoData videoData;

    /**
     * 第一次显示该页面的时候进行
     */
    protected boolean prepared;

    public PlayPage(Context context) {
        super(context);
    }

    public PlayPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayPage(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * 重置状态
     */
    void reset() {

    }

    /**
     * 准备状态
     */
    void prepare() {

    }

    /**
     * 接收时长等信息
     * @param videoData
     */
    void setVideoData(VideoData videoData) {
        // Subclass overrides call this first and then fill their views from the data.
        this.videoData = videoData;
    }


}
