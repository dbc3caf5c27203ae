/*
 * Shows a panel for the task of a live video, with the sender's avatar and nick, the income and a
 * countdown of the remaining time. setVideoData stores the video and calls requestTaskInfo. The
 * response sets mTaskInfo, answers callbacks queued by getTaskInfo, and then setupTaskInfo fills
 * the views and starts a one-second tick on mHandler. The panel is visible only when the data is
 * ready (mDataPrepared), the page is ready (prepare) and task info exists. Both sides call
 * prepareShow, so either may come first. Detaching drops all handler posts and queued callbacks,
 * and attaching resumes a tick that was deferred while detached.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.act.model.VideoTaskInfoResult;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.http.data.VideoData;

import java.util.ArrayList;
import java.util.Map;

public class TaskPanel extends LinearLayout
{
    private static final String TAG = TaskPanel.class.getSimpleName();
    private View mPanel;
    private View mComplete;
    private ImageView mAvatar;
    private TextView mNick;
    private TextView mIncome;
    private TextView mTime;
    private TextView mDesc;
    private VideoTaskInfo mTaskInfo;
    /**
     * True once the current mData has an answer: a response, an error, or the no-request path for
     * a missing or non-live video. setVideoData clears it.
     */
    private boolean mDataPrepared;
    /**
     * Set by prepare; nothing shown here clears it.
     */
    private boolean mPagePrepared;
    private VideoData mData;
    /**
     * Callbacks wait here until the data is ready. They are cleared after they are answered or
     * when the view detaches.
     */
    private ArrayList<VideoTaskInfo.Callback> mCallbacks;
    /**
     * One-second tick. It decrements eta through changeTime and reposts itself until the handler's
     * callbacks are removed, either on detach, for a non-live video, or before setupTaskInfo reposts.
     */
    private Runnable mTask = new Runnable()
    {

        @Override
        public void run()
        {
            changeTime(false);
            mHandler.postDelayed(mTask, 1000);
        }
    };
    private Handler mHandler;
    private boolean mAttached;
    /**
     * Set when setupTaskInfo needs a tick while the view is detached. When it is true, mHandler
     * already exists.
     */
    private boolean mTickPending;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TaskPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TaskPanel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public TaskPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TaskPanel(Context context)
    {
        super(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mAvatar = (ImageView) findViewById(R.id.user_avatar);
        mNick = (TextView) findViewById(R.id.user_nick);
        mIncome = (TextView) findViewById(R.id.task_income);
        mTime = (TextView) findViewById(R.id.task_time);
        mDesc = (TextView) findViewById(R.id.task_desc);
        mPanel = findViewById(R.id.bottom_panel);
        mComplete = findViewById(R.id.task_complete);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mAttached = true;
        if (mTickPending && mTaskInfo != null && mTaskInfo.eta > 0)
        {
            mTickPending = false;
            mHandler.postDelayed(mTask, 1000);
        }
    }

    /**
     * 清除所有Callback和Runnable
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mAttached = false;
        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCallbacks != null)
        {
            mCallbacks.clear();
        }
    }

    /**
     * 获取稿酬信息，数据未就绪时在收到数据后回调
     */
    public void getTaskInfo(VideoTaskInfo.Callback callback)
    {
        // A null callback is ignored. When the data is ready, the callback runs at once with
        // mTaskInfo, which may be null.
        if (callback != null)
        {
            if (mDataPrepared)
            {
                callback.onReceived(mTaskInfo);
            }
            else
            {
                if (mCallbacks == null)
                {
                    mCallbacks = new ArrayList<VideoTaskInfo.Callback>();
                }
                mCallbacks.add(callback);
            }
        }
    }

    public void setVideoData(VideoData videoData)
    {
        // Clearing the ready flag makes later getTaskInfo calls queue until this video's request
        // is answered.
        mData = videoData;
        mDataPrepared = false;
        requestTaskInfo();
    }

    public void reset()
    {
    }

    public void prepare()
    {
        // Marks the page side as ready and re-evaluates visibility against the data side.
        mPagePrepared = true;
        prepareShow();
    }

    /**
     * 请求视频稿酬数据
     */
    public void requestTaskInfo()
    {
        // With no video or a non-live one there is no request. Earlier task info and its countdown
        // are dropped, pending callbacks get null, and the panel is hidden.
        if (mData == null || !mData.isLiving())
        {
            mTaskInfo = null;
            if (mHandler != null)
            {
                mHandler.removeCallbacksAndMessages(null);
            }
            mDataPrepared = true;
            notifyCallbacks(null);
            prepareShow();
            return;
        }
        TaskServerApi.getVideoTaskInfo(new OnRequestListener()
        {

            @Override
            public void onResponse(String key, int operation, Object object, int requestTokne,
                    RequestParams params, Map<String, String> headers)
            {
                Log.v(TAG, "receive data: " + JacksonUtils.getInstance().parseObj2Json(object));
                // An invalid result leaves mTaskInfo as it was. The flag is still set and
                // callbacks still get that value.
                if (object != null && object instanceof VideoTaskInfoResult)
                {
                    VideoTaskInfoResult result = (VideoTaskInfoResult) object;
                    if (result.isValid())
                    {
                        mTaskInfo = result.data;
                    }
                    mDataPrepared = true;
                    // Callbacks are answered before the views are filled and shown.
                    notifyCallbacks(mTaskInfo);
                    setupTaskInfo();
                    prepareShow();
                }
                else
                {
                    // In this branch queued callbacks get null and visibility is not changed.
                    Log.w(TAG, "receive video task info error.");
                    mDataPrepared = true;
                    notifyCallbacks(null);
                }
            }
        }, getContext(), mData.vid);
    }

    public void changeIncome(String income)
    {
        mIncome.setText(income);
    }

    /**
     * Formats the amount with StringUtils.formartAmout before showing it.
     */
    private void changeIncome(float income)
    {
        changeIncome(StringUtils.formartAmout(income));
    }

    /**
     * Decrements eta (seconds) before drawing, so the first draw from setupTaskInfo already shows
     * one second less. For example, eta 3 shows 2000 ms, then 1000 ms on the next tick, then the
     * done state at 0. Later ticks keep lowering eta and redraw the done state. force swaps the
     * panel and complete views back for a running task.
     */
    private void changeTime(boolean force)
    {
        mTaskInfo.eta--;
        if (mTaskInfo.eta <= 0)
        {
            mComplete.setVisibility(View.VISIBLE);
            mPanel.setVisibility(View.GONE);
            mDesc.setText(R.string.task_desc_done);
            mTime.setText(StringUtils.parseZeroBaseMilliseconds(0));
        }
        else
        {
            if (force)
            {
                mComplete.setVisibility(View.GONE);
                mPanel.setVisibility(View.VISIBLE);
            }
            mDesc.setText(R.string.task_desc_doing);
            mTime.setText(StringUtils.parseZeroBaseMilliseconds(mTaskInfo.eta * 1000));
        }
    }

    private void setupTaskInfo()
    {
        if (mTaskInfo != null)
        {
            // Loads the avatar as a circle, with item_head_bg as the placeholder.
            ImageLoaderProxy.getInstance()
                    .loadCircleImage(getContext(), mTaskInfo.senderAvatar, R.drawable.item_head_bg, mAvatar);
            mNick.setText(mTaskInfo.senderNick);
            changeIncome(mTaskInfo.income);
            changeTime(true);
            // The tick is scheduled only if time remains after the first decrement. Earlier posts
            // are removed so that only one chain runs. While detached the tick waits for attach.
            // The handler binds to the calling thread's Looper.
            if (mTaskInfo.eta > 0)
            {
                Handler handler = mHandler;
                if (mHandler == null)
                {
                    handler = new Handler();
                    mHandler = handler;
                }
                else
                {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mTickPending = !mAttached;
                if (mAttached)
                {
                    handler.postDelayed(mTask, 1000);
                }
            }
        }
    }

    /**
     * Visible only when all three conditions hold; otherwise the panel is GONE and takes no space.
     */
    private void prepareShow()
    {
        if (mDataPrepared && mPagePrepared && mTaskInfo != null)
        {
            setVisibility(VISIBLE);
        }
        else
        {
            setVisibility(GONE);
        }
    }

    /**
     * Each queued callback runs once with the same info, and the list is then emptied.
     */
    private void notifyCallbacks(VideoTaskInfo info)
    {
        if (mCallbacks != null)
        {
            for (VideoTaskInfo.Callback callback : mCallbacks)
            {
                callback.onReceived(info);
            }
            mCallbacks.clear();
        }
    }

}
