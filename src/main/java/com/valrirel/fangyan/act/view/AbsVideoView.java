/*
 * Holds the state codes, scale-mode codes and video-model codes for a SurfaceView-based video
 * view, plus fields that hold the current scale mode, the video size, a monitor and the video
 * model. The mVideoWidth and mVideoHeight fields start at -1 and are never assigned in this class.
 * judgeVideoOrientation reads them to choose landscape or portrait. VideoMonitor adds position and
 * state callbacks on top of BufferingChecker.BufferingMonitor. This class stores the monitor
 * through setMonitor but makes no calls on it.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.player.BufferingChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AbsVideoView extends SurfaceView {
    private static final String TAG = AbsVideoView.class.getSimpleName();

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_SUSPEND = 5;
    public static final int STATE_RESUME = 6;
    public static final int STATE_COMPLETE = 7;
    public static final int STATE_COMPLETE_TIP = 8;
    public static final int STATE_SET_URI = 10;

    public static final int SURFACE_FILL = 0;//0: fill the whole parent visible view port.
    public static final int SURFACE_NONE = 1;//1: do nothing as ImageView.setScaleType(SCALE_TYPE_NOSCALE);
    public static final int SURFACE_ORIG = 2;//2: scale to original width&height.
    public static final int SURFACE_4_3 = 3;//3: scale to 4:3
    public static final int SURFACE_16_9 = 4;//4: scale to 16:9
    public static final int SURFACE_16_10 = 5;//5: scale to 16:10
    public static final int SURFACE_FILL_WIDTH = 6;//6: scale and fill in X-Axis
    public static final int SURFACE_FILL_HEIGHT = 7;//7: scale and fill in Y-Axis
    public static final int SURFACE_FILL_ALL = 8;//8: scale and fill so that width >= [visible view port] and height >= [visible view port]
    /**
     * One past the last scale mode, so it is 9 and can serve as an exclusive upper bound for
     * SURFACE_FILL to SURFACE_FILL_ALL.
     */
    public static final int SURFACE_MAX = SURFACE_FILL_ALL+1;
    /**
     * -1 marks a size that is not known yet; judgeVideoOrientation treats any width or height that
     * is not positive as portrait.
     */
    protected int mVideoWidth = -1, mVideoHeight = -1;
    /**
     * Its value of 10 lies outside the 0 to 8 range bounded by SURFACE_MAX.
     */
    public static final int AUTO_FIT = 10;
    /**
     * Starts as SURFACE_FILL_ALL; changeRatio overwrites it with any int and does no range check.
     */
    public int mRatio = SURFACE_FILL_ALL;

    public VideoMonitor mVideoMonitor = null;

    int mVideoModel = VIDEO_MODEL_IJK;
    public static final int VIDEO_MODEL_IJK = 1;
    public static final int VIDEO_MODEL_ZEGO = 2;


    public void setMonitor(VideoMonitor monitor) {
        mVideoMonitor = monitor;
    }

    public interface VideoMonitor extends BufferingChecker.BufferingMonitor {

        void onPositionChanged(int pos, int duration);

        void onStateChanged(int newState);

    }

    public AbsVideoView(Context context) {
        super(context);
    }

    public AbsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Return codes of judgeVideoOrientation.
     */
    public static final int ORIENTATION_PORTRAIT = 0x2001;
    public static final int ORIENTATION_LANDSCAPE = 0x2002;

    /**
     * 返回当前视频的浸显示方式, 横屏或竖屏
     */
    public int judgeVideoOrientation() {
        Log.d(TAG, "judgeVideoOrientation: mVideoWidth: "+mVideoWidth+" mVideoHeight: "+mVideoHeight);
        // Landscape only when both sides are known and the width is strictly larger: 1280x720
        // gives landscape, while 720x1280, a square 720x720 and the unknown -1x-1 all give
        // portrait.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth > mVideoHeight)
                return ORIENTATION_LANDSCAPE;
        }
        return ORIENTATION_PORTRAIT;

    }

    public void changeRatio(int ratio) {
        mRatio = ratio;
    }

    public int getCurrRatio() {
        return mRatio;
    }

    public void setVideoModel(int model) {
        // The check only skips assigning a value that is already set; any int is accepted, not
        // just VIDEO_MODEL_IJK or VIDEO_MODEL_ZEGO.
        if (mVideoModel != model) {
            mVideoModel = model;
        }
    }

    public int getVideoModel() {
        return mVideoModel;
    }

    /**
     * Source-retained, with no members and no list of allowed values, so it only marks model
     * parameters and checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoModel { }

}
