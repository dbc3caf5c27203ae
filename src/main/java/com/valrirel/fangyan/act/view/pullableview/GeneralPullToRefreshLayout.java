/*
 * Lays out three children stacked vertically: a header, a content view that must implement
 * Pullable, and a footer. All three shift by one offset, so dragging the content reveals the
 * header (pull down to refresh) or the footer (pull up to load more). dispatchTouchEvent turns
 * finger movement into pullDownDistance or pullUpDistance with growing resistance and steps the
 * state through INIT, RELEASE_TO_REFRESH or RELEASE_TO_LOAD. On release it enters REFRESHING or
 * LOADING and calls the listener. RefreshTimer then ticks every 5 ms into updateHandler, which
 * slides the offset back to the threshold while an operation runs and to zero otherwise;
 * finishRefresh ends the operation by switching to DO_CLEAR_ANIM and restarting the slide.
 */
package com.valrirel.fangyan.act.view.pullableview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;

import java.util.Timer;
import java.util.TimerTask;

public class GeneralPullToRefreshLayout extends RelativeLayout {

    /**
     * Written only through setState, which also updates the header and footer text for the new
     * state.
     */
    private int state = INIT;// 刷新状态
    /**
     * Header offset in pixels, kept between 0 and the layout's height while dragging;
     * pullUpDistance is the footer counterpart and stays between minus that height and 0.
     */
    public float pullDownDistance = 0;
    private float pullUpDistance = 0;
    /**
     * Both thresholds start at 200 and are replaced on the first layout by the heights of the
     * first child of the header and of the footer.
     */
    private float refreshDistance = 200;
    private float loadMoreDistance = 200;
    public float moveSpeed = 8f;
    private boolean initialized = false;

    // 下面是状态常量
    public static final int INIT = 0;// 初始状态
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DO_CLEAR_ANIM = 5;

    private RefreshTimer refreshTimer;// 自动更新Timer

    // 下面是三个子View
    private View headerView;
    private View contentView;
    private View footerView;

    private Context context;

    private TextView stateText;
    private TextView loadStateText;

    private View refreshingIcon;
    private View loadingIcon;

    private RotateAnimation rotateAnimation; // 旋转动画

    /********************* 下面变量只用于调节下拉刷新过程中视觉效果 **********************/
    private float lastY;
    private float downY;
    /**
     * Set when the finger drags during REFRESHING or LOADING; while it is set, updateHandler does
     * not pin the offset at the threshold.
     */
    private boolean holding = false;

    /**
     * Recomputed on every move from the current offset, so the same finger motion moves the
     * content less the further it is already pulled.
     */
    private float dragFactor = 2.0f;// 初始拉动阻力系数

    /**
     * Cleared for the rest of a gesture once a pull in the other direction is pushed back past
     * zero, and reset on each ACTION_DOWN or whenever neither direction applies.
     */
    private boolean allowPullDown = true;

    private boolean allowPullUp = true;

    /**
     * 0 while moves are applied; -1 after a second pointer goes down or up, which makes the next
     * move only reset it to 0.
     */
    private int pointerState;

    /********************* 下面是刷新过程中调节移动速度的Handler **********************/
    Handler updateHandler = new Handler() {
        // Runs once per RefreshTimer tick on the looper of the thread that created the layout; the
        // timer thread itself only posts empty messages. Each tick first sets the step from the
        // total offset: 8 px at rest, and with a 1000 px tall layout pulled 500 px, 8 + 5 ×
        // tan(π/4) = 13 px, so the slide moves fastest when pulled far.
        @Override
        public void handleMessage(Message msg) {
            // 设置刷新时移动的速度
            moveSpeed = (float) (8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight()
                    * (pullDownDistance + Math.abs(pullUpDistance))));
            // Unless the finger is holding, a running refresh or load stops the slide once it
            // reaches its threshold, leaving the header or footer in view, and the timer is
            // stopped so no further ticks follow.
            if (!holding) {
                if (state == REFRESHING && pullDownDistance <= refreshDistance) {
                    pullDownDistance = refreshDistance;
                    refreshTimer.stop();
                } else if (state == LOADING && -pullUpDistance <= loadMoreDistance) {
                    pullUpDistance = -loadMoreDistance;
                    refreshTimer.stop();
                }
            }
            // Only one side moves per tick, and the header goes first when both are non-zero.
            if (pullDownDistance > 0) {
                pullDownDistance -= moveSpeed;
            } else if (pullUpDistance < 0) {
                pullUpDistance += moveSpeed;
            }
            // An overshoot past zero is clamped and the spinner stopped; REFRESHING and LOADING
            // are kept so an operation still running is not reset to INIT.
            if (pullDownDistance < 0) {
                pullDownDistance = 0;
                refreshingIcon.clearAnimation();
                if (state != REFRESHING && state != LOADING) {
                    setState(INIT);
                }
                refreshTimer.stop();
                requestLayout();
            }
            if (pullUpDistance > 0) {
                pullUpDistance = 0;
                loadingIcon.clearAnimation();
                if (state != REFRESHING && state != LOADING) {
                    setState(INIT);
                }
                refreshTimer.stop();
                requestLayout();
            }
            Log.d("handle", "handle");
            requestLayout();
            // Ends the ticks once both sides are back at zero.
            if (pullDownDistance + Math.abs(pullUpDistance) == 0) {
                refreshTimer.stop();
            }
        }
    };

    public GeneralPullToRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public GeneralPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GeneralPullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void initView(Context context) {
        this.context = context;
        refreshTimer = new RefreshTimer(updateHandler);
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
    }

    private void startMoveTimer() {
        refreshTimer.start(5);
    }

    /**
     * 完成刷新操作，显示刷新结果
     * 
     * @param refreshResult
     *            0代表成功，其他值代表失败
     */
    public void finishRefresh(int refreshResult) {
        // Only the header text shows the result, and any non-zero value counts as failure.
        switch (refreshResult) {
            case 0:// 刷新成功
                // 刷新操作成功，请求更新头布局显示
                if (stateText != null) {
                    stateText.setText("加载成功");
                }
                break;
            default:// 刷新失败
                // 刷新操作失败，请求更新头布局显示
                stateText.setText("刷新失败");
                break;
        }

        // 刷新操作完成，开始回弹
        if (pullDownDistance > 0) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    setState(DO_CLEAR_ANIM);
                    startMoveTimer();
                }

            }.sendEmptyMessageDelayed(0, 100);
        } else {
            setState(DO_CLEAR_ANIM);
            startMoveTimer();
        }
    }

    /**
     * Relies on the text and icon views bound during the first layout. INIT resets both texts and
     * stops both spinners, while REFRESHING and LOADING start the shared rotation on their own
     * icon. DO_CLEAR_ANIM changes no view, which leaves the result text in place while the header
     * slides back.
     */
    private void setState(int state) {
        this.state = state;
        switch (this.state) {
            case INIT:
                stateText.setText("下拉刷新···");
                refreshingIcon.clearAnimation();
                loadStateText.setText("上拉加载···");
                loadingIcon.clearAnimation();
                break;
            case RELEASE_TO_REFRESH:
                stateText.setText("松开刷新···");
                break;
            case REFRESHING:
                refreshingIcon.startAnimation(rotateAnimation);
                stateText.setText("正在刷新···");
                break;
            case DO_CLEAR_ANIM:
                break;
            case RELEASE_TO_LOAD:
                loadStateText.setText("松开加载···");
                break;
            case LOADING:
                loadingIcon.startAnimation(rotateAnimation);
                loadStateText.setText(R.string.loading);
                break;
            default:
                break;
        }
    }

    private void resetFlags() {
        allowPullDown = true;
        allowPullUp = true;
    }

    /**
     * Sees every event before the children do, and returns true for every event, so the layout
     * keeps receiving the whole gesture whether or not a child handles it.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                // Touching stops any slide in progress so the finger takes over at the current
                // offset.
                refreshTimer.stop();
                pointerState = 0;
                resetFlags();
                break;
            // getY() follows the pointer at index 0, which can change when pointers go down or up;
            // skipping the next move and re-basing lastY on it avoids a jump in the offset.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // 过滤多点触碰
                pointerState = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerState == 0) {
                    // A pull already in progress keeps this branch whatever the content reports; a
                    // new pull down needs canPullDown() true and pull-down still allowed, and none
                    // may start while loading.
                    if (pullDownDistance > 0
                            || (((Pullable) contentView).canPullDown() && allowPullDown && state != LOADING))// 可以下拉
                    {
                        // Finger motion is divided by dragFactor: at rest dragFactor is 2, so 100
                        // px of motion moves the header 50 px.
                        pullDownDistance += (event.getY() - lastY) / dragFactor;
                        if (pullDownDistance < 0) {
                            pullDownDistance = 0;
                            allowPullDown = false;// 关闭再次下拉的可能性
                            allowPullUp = true;// 下拉没了可以上拉了
                        }
                        // The offset is capped at the layout's own height.
                        if (pullDownDistance > getMeasuredHeight()) {
                            pullDownDistance = getMeasuredHeight();
                        }
                        if (state == REFRESHING) {
                            // 正在刷新的时候触摸移动
                            holding = true;
                        }
                    } else if (pullUpDistance < 0 || (((Pullable) contentView).canPullUp() && allowPullUp && state != REFRESHING)) {
                        // 可以上拉
                        pullUpDistance += (event.getY() - lastY) / dragFactor;
                        if (pullUpDistance > 0) {
                            pullUpDistance = 0;
                            allowPullDown = true;// 上拉没了可以下拉了
                            allowPullUp = false;// 关闭再次上拉的可能性
                        }
                        if (pullUpDistance < -getMeasuredHeight()) {
                            pullUpDistance = -getMeasuredHeight();
                        }

                        if (state == LOADING) {
                            // 正在加载的时候触摸移动
                            holding = true;
                        }
                    } else {
                        // Neither direction applies, so both are re-enabled for the rest of the
                        // gesture.
                        resetFlags();
                    }
                } else {
                    // The move right after a pointer change is ignored, but lastY below still
                    // re-bases on it.
                    pointerState = 0;
                }
                // Resistance grows with the offset: with a 1000 px layout pulled 500 px,
                // dragFactor becomes 2 + 2 × tan(π/4) = 4, so the next 100 px of motion moves only
                // 25 px.
                lastY = event.getY();
                // 根据下拉距离改变比例
                dragFactor = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight()
                        * (pullDownDistance + Math.abs(pullUpDistance))));

                // onLayout reads the offsets, so a layout pass is needed to move the children.
                if (pullDownDistance > 0 || pullUpDistance < 0) {
                    requestLayout();
                }

                if (pullDownDistance > 0)// 正在下拉
                {
                    // Dragging back to or below the threshold, or grabbing the header during the
                    // slide after finishRefresh, returns the prompt to INIT.
                    if (pullDownDistance <= refreshDistance
                            && (state == RELEASE_TO_REFRESH || state == DO_CLEAR_ANIM)) {
                        // 如果下拉距离没达到刷新的距离且当前状态是释放刷新，改变状态为下拉刷新
                        setState(INIT);
                    }
                    if (pullDownDistance >= refreshDistance && state == INIT) {
                        // 如果下拉距离达到刷新的距离且当前状态是初始状态刷新，改变状态为释放刷新
                        setState(RELEASE_TO_REFRESH);
                    }
                } else if (pullUpDistance < 0)// 正在上拉
                {
                    if (-pullUpDistance <= loadMoreDistance
                            && (state == RELEASE_TO_LOAD || state == DO_CLEAR_ANIM)) {
                        // 如果上拉距离没达到加载的距离且当前状态是释放加载，改变状态为初始状态
                        setState(INIT);
                    }
                    if (-pullUpDistance >= loadMoreDistance && state == INIT) {
                        // 如果上拉距离达到刷新的距离且当前状态是初始状态刷新，改变状态为释放加载
                        setState(RELEASE_TO_LOAD);
                    }
                }
                // Once the content has moved more than 8 px, the event is rewritten to
                // ACTION_CANCEL before it reaches the children, so they drop the gesture instead
                // of treating it as a tap or scroll.
                if (pullDownDistance + Math.abs(pullUpDistance) > 8)// 正在移动
                {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }

                break;

            // 手指抬起
            case MotionEvent.ACTION_UP:
                // holding is cleared only on a release past a threshold. If the finger is released
                // short of it while REFRESHING or LOADING, holding stays set, so updateHandler
                // does not pin the offset and slides it to zero without changing the state.
                if (pullDownDistance > refreshDistance || -pullUpDistance > loadMoreDistance) {
                    // 正在刷新时往下拉释放后下拉刷新才有效
                    holding = false;
                }

                // 当前状态为释放刷新
                if (state == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);

                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }

                }
                // 当前状态为释放加载
                else if (state == RELEASE_TO_LOAD) {
                    setState(LOADING);
                    if (refreshListener != null) {
                        refreshListener.onLoadMore(this);
                    }

                }
                // Every release starts the slide, which stops at the threshold for a running
                // operation and at zero otherwise.
                startMoveTimer();

                break;
        }
        // 事件继续分发给子View
        super.dispatchTouchEvent(event);
        // 事件在这里被消耗
        return true;
    }

    /**
     * When null, releasing past a threshold still enters REFRESHING or LOADING, only without a
     * callback.
     */
    private OnRefreshListener refreshListener;

    /**
     * Drives updateHandler from a java.util.Timer. At most one task is scheduled at a time, and
     * the Timer thread is reused until the view is detached.
     */
    class RefreshTimer {
        private RefreshTask task;
        private Handler handler;
        private Timer timer;

        public RefreshTimer(Handler handler) {
            this.handler = handler;
        }

        /**
         * Cancels any pending task, then schedules a new one that fires at once and then every
         * delay milliseconds.
         */
        public void start(long delay) {
            if (task != null) {
                task.cancel();
                task = null;
            }
            task = new RefreshTask(handler);
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(task, 0, delay);
        }

        /**
         * Leaves the Timer thread alive so start can reuse it.
         */
        public void stop() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        class RefreshTask extends TimerTask {
            private Handler handler;

            public RefreshTask(Handler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                // Runs on the Timer thread and only posts an empty message, leaving all view work
                // to the handler.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Both callbacks run from dispatchTouchEvent on release; finishRefresh ends either operation
     * by sliding the header or footer back.
     */
    public interface OnRefreshListener {
        /**
         * 刷新操作
         */
        void onRefresh(GeneralPullToRefreshLayout pullToRefreshLayout);

        /**
         * 加载操作
         */
        void onLoadMore(GeneralPullToRefreshLayout pullToRefreshLayout);
    }

    // 在onLayout中重新布置三个子view的位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are taken by index on the first layout only, so the header must be child 0, the
        // content child 1 and the footer child 2. Header and footer must be ViewGroups, because
        // their first child's height sets the threshold.
        if (!initialized) {
            // 初始化
            headerView = getChildAt(0);
            contentView = getChildAt(1);
            footerView = getChildAt(2);
            initialized = true;
            bindViews();
            loadMoreDistance = ((ViewGroup) footerView).getChildAt(0).getMeasuredHeight();
            refreshDistance = ((ViewGroup) headerView).getChildAt(0).getMeasuredHeight();
        }
        // 改变子控件的布局，这里直接用(pullDownDistance +
        // pullUpDistance)作为偏移量，这样就可以不对当前状态作区分
        headerView.layout(
                0,
                (int) (pullDownDistance + pullUpDistance) - headerView.getMeasuredHeight(),
                headerView.getMeasuredWidth(), (int) (pullDownDistance + pullUpDistance));
        // All three children share one offset: with pullDownDistance 150 and a 200 px header, the
        // header spans -50 to 150 and the content starts at 150, and the footer always starts at
        // the content's bottom edge.
        contentView.layout(0, (int) (pullDownDistance + pullUpDistance),
                contentView.getMeasuredWidth(), (int) (pullDownDistance + pullUpDistance)
                        + contentView.getMeasuredHeight());
        footerView.layout(
                0,
                (int) (pullDownDistance + pullUpDistance) + contentView.getMeasuredHeight(),
                footerView.getMeasuredWidth(),
                (int) (pullDownDistance + pullUpDistance) + contentView.getMeasuredHeight()
                        + footerView.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshTimer.stop();
        // A cancelled Timer cannot schedule again, so it is dropped and start creates a new one if
        // the view is attached again.
        if (refreshTimer.timer != null) {
            refreshTimer.timer.cancel();
            refreshTimer.timer = null;
        }
    }

    /**
     * Requires these ids inside the header and footer; setState and finishRefresh use the views
     * found here.
     */
    private void bindViews() {
        // 获取头部和底部的状态文字与图标
        stateText = (TextView) headerView.findViewById(R.id.state_tv);
        refreshingIcon = headerView.findViewById(R.id.refreshing_icon);
        loadStateText = (TextView) footerView.findViewById(R.id.loadstate_tv);
        loadingIcon = footerView.findViewById(R.id.loading_icon);
    }

}
