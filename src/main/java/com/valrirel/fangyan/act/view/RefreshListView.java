/*
 * A ListView whose header and footer add pull-to-refresh, a search bar revealed by the first pull,
 * and load-more on scroll or tap. onTouchEvent tracks the drag, moves the header through its top
 * padding and steps refreshState through pull, release and refreshing; on release it calls
 * onRefresh, and the caller ends it with stopRefresh. onScrollStateChanged, with the list as its
 * own scroll listener, snaps the header, notifies the tip listener and calls onLoadMore, guarded
 * by loadMoreInProgress until stopLoadMore or setHasLoadMore. The item click listener and selector
 * are cleared during a pull and restored from saved copies.
 */
package com.valrirel.fangyan.act.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.SearchActivity;

public class RefreshListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String LOG_TAG = RefreshListView.class.getSimpleName();

    public interface OnHideOrShowTipListener {
        void onTipVisibilityChanged(boolean show);
    }

    /**
     * Static, so shared by every RefreshListView: 4 while a finger is moving and 5 after a
     * release; animatePadding does nothing while it is 4, which also blocks animations on other
     * instances during a drag.
     */
    private static int scrollAction = 5;


    private static final int RELEASE_TO_REFRESH = 1;   // 松开刷新
    private static final int PULL_TO_REFRESH = 0;       // 下拉刷新
    private static final int REFRESHING = 2;        // 正在刷新...
    private static final int REFRESH_COMPLETE = 3; // 刷新完成

    private RelativeLayout searchButton;//带搜索那一块的header
    private RelativeLayout headerLayout;
    private ImageView refreshIcon;
    private TextView headerStateText;
    private FrameLayout customContainer;
    private int searchButtonHeight;
    private TextView footerStateText;
    private ImageView footerProgress;

    /**
     * Resting top padding of the header. Starts at minus the header plus search bar heights so
     * both are hidden, and becomes -headerHeight once the search bar has been revealed.
     */
    private int headerPaddingTop;
    private int headerHeight;

    private OnRefreshListener refreshListener;

    private OnHideOrShowTipListener tipListener;

    private AdapterView.OnItemClickListener savedItemClickListener;
    private Drawable savedSelector;

    /**
     * Set once a pull has dragged far enough to show the whole search bar; after that
     * pendingOffset stays at -headerHeight.
     */
    boolean releaseArmed = false;

    /**
     * Resting padding adopted on the next release while the header is not yet fixed.
     */
    int pendingOffset;

    public View footerView;

    /**
     * True from a scroll- or tap-triggered onLoadMore until stopLoadMore or setHasLoadMore(true);
     * blocks scroll-triggered repeats.
     */
    private boolean loadMoreInProgress;

    /**
     * Per instance, so each RefreshListView keeps its own refresh state.
     */
    private int refreshState = PULL_TO_REFRESH;
    Animation loadingAnimation;
    public TryAgainListener tryAgainListener;
    public ImageView tryAgainLoadingImage;
    public TextView tryAgainText;
    private View headerView;
    private boolean preLoad = false;

    private Context context;

    /**
     * Copied from hasMore; while true, taps on the footer text are ignored.
     */
    private boolean loadingMore;
    /**
     * Once true, releases no longer adopt pendingOffset and a pull moves the header by half the
     * finger distance.
     */
    boolean headerFixed = false;
    /**
     * Set on every release; the first pulling move after it clears it, restarts the drag from the
     * current point and defers restoring the item listener and selector to the next release.
     */
    private boolean selectorSaved = false;
    /**
     * Raw screen position of the gesture start; 0,0 means unknown, so the next move uses its own
     * position.
     */
    float downRawX ;
    float downRawY ;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 添加头部布局
        headerView = View.inflate(context, R.layout.inflate_refreslistview_headerview, null);
        this.addHeaderView(headerView);
        this.context = context;
        initHeaderView(context);
        // 添加脚布局
        initFooterView(context);
    }

    private void initHeaderView(Context context) {
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.refreshlistview_headerview);
        searchButton = (RelativeLayout) headerView.findViewById(R.id.rl_btn_search);
        searchButton.setOnClickListener(this);

        headerStateText = (TextView) headerView.findViewById(R.id.refreshlistview_headerview_state);
        tryAgainText = (TextView) headerView.findViewById(R.id.tv_try_again);
        tryAgainLoadingImage = (ImageView) headerView.findViewById(R.id.iv_try_again_loading);
        tryAgainText.setOnClickListener(this);

        customContainer = (FrameLayout) headerView.findViewById(R.id.refreshlistview_headerview_custom);
        refreshIcon = (ImageView) headerView.findViewById(R.id.iv_refresh);
        // measure(0, 0) passes UNSPECIFIED specs so heights are known before layout; e.g. a 60 px
        // header and a 50 px search bar start both hidden at padding -110.
        headerLayout.measure(0, 0);
        searchButton.measure(0,0);
        headerHeight = headerLayout.getMeasuredHeight();
        searchButtonHeight = searchButton.getMeasuredHeight();
        headerPaddingTop = -headerHeight-searchButtonHeight;
        headerView.setPadding(0, headerPaddingTop, 0, 0);
        pendingOffset = headerPaddingTop;

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
    }

    private void initFooterView(Context context) {
        footerView = View.inflate(context, R.layout.inflate_refreshlistview_footerview, null);
        this.addFooterView(footerView);
        footerStateText = (TextView) footerView.findViewById(R.id.refreshlistview_footerView_state);
        footerStateText.setOnClickListener(this);
        footerProgress = (ImageView) footerView.findViewById(R.id.refreshlistview_footerView_pb);
        // Footer taps run this listener: while loadingMore is false, each tap sets
        // loadMoreInProgress, calls onLoadMore and starts the footer spinner.
        footerStateText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loadingMore && refreshListener != null) {
                    loadMoreInProgress = true;
                    refreshListener.onLoadMore(RefreshListView.this);
                    footerProgress.startAnimation(loadingAnimation);
                    footerProgress.setVisibility(View.VISIBLE);
                    footerStateText.setText("正在加载更多");
                }
            }
        });


        // The list is its own scroll listener; setting another one from outside would stop the
        // header snap, tip updates and scroll-triggered loading.
        setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset first so the animatePadding calls below are not skipped.
                scrollAction = 5;
                Log.i(LOG_TAG, "ACTION_UP----------" + scrollAction);
                // Before the header is fixed, the release adopts the drag's padding. With 60 px
                // header and 50 px search bar: a 60 px pull arms, rests at -60 and fixes the
                // header; a 30 px pull rests at -80 unfixed.
                if (!headerFixed) {
                    headerPaddingTop = pendingOffset;
                    if (releaseArmed) {
                        headerFixed = true;
                    }
                }

                // After a pull selectorSaved is false here, so the release ending the pull runs
                // with no item listener and cannot click an item; the next release restores both
                // before super handles it.
                if (selectorSaved) {
                    super.setOnItemClickListener(savedItemClickListener);
                    super.setSelector(savedSelector);
                }
                downRawX = 0;
                downRawY = 0;
                selectorSaved = true;

                // A release past the threshold starts exactly one refresh and settles the header
                // at padding 0, as does a release during a refresh. Any other state slides back
                // to the resting padding.
                if (refreshState == RELEASE_TO_REFRESH) {
                    refreshState = REFRESHING;
                    updateRefreshState();
                    animatePadding(headerView.getPaddingTop(), 0);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    animatePadding(headerView.getPaddingTop(), refreshState == REFRESHING ? 0 : headerPaddingTop);
                }
                break;


            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                Log.i(LOG_TAG, "ACTION_POINTER~----------过滤多点触控");
                break;
            case MotionEvent.ACTION_MOVE:
                scrollAction = 4;
                float curRawX = ev.getRawX();
                float curRawY = ev.getRawY();
                if (downRawX == 0 && downRawY == 0) {
                    downRawX = curRawX;
                    downRawY = curRawY;
                }
                int offset = (int) (curRawY - downRawY + .5f);

                int[] loc = new int[2];
                headerLayout.getLocationOnScreen(loc);
                // The header's top with the resting padding taken out; the pull branch runs only
                // when that is at or below the list's top and the finger is below its start.
                int headerTop = loc[1] - headerPaddingTop;// header的顶边

                int[] loc2 = new int[2];
                this.getLocationOnScreen(loc2);
                int listTop = loc2[1];// 下拉刷新控件的顶边
                if (headerTop >= listTop && offset > 0) {
                    // 解除item的事件
                    super.setOnItemClickListener(null);
                    // Both go through super so the saved listener and selector survive for
                    // restoring.
                    super.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    if (selectorSaved) {
                        // 以当前位置作为新的起点
                        downRawX = curRawX;
                        downRawY = curRawY;
                        selectorSaved = false;
                        // Restarting here keeps the header from jumping by the distance moved
                        // before the pull began.
                        offset = 0;
                    }

                    int padding;
                    // Once fixed, the header moves half the finger distance, e.g. a 200 px drag
                    // from -60 gives padding 40.
                    if (headerFixed) {
                        padding = headerPaddingTop + offset / 2;
                    } else {
                        padding = headerPaddingTop + offset;
                    }

                    // Reaching -searchButtonHeight means the whole search bar is shown; the rest
                    // position becomes -headerHeight and later moves stop changing it.
                    if (!releaseArmed && offset > 0) {
                        pendingOffset = headerPaddingTop + offset;
                        if (-searchButtonHeight <= pendingOffset) {
                            pendingOffset = -headerHeight;
                            releaseArmed = true;
                        }
                    }
                    headerView.setPadding(0, padding, 0, 0);
                    // Padding above 0 shows the whole header, so release will refresh; exactly 0
                    // keeps the current state, and dragging never leaves REFRESHING.
                    if (padding > 0 && refreshState != RELEASE_TO_REFRESH && refreshState != REFRESHING) {
                        refreshState = RELEASE_TO_REFRESH;
                        updateRefreshState();
                    } else if (padding < 0 && refreshState != PULL_TO_REFRESH && refreshState != REFRESHING) {
                        refreshState = PULL_TO_REFRESH;
                        updateRefreshState();
                    }
                    // Consuming the move stops the ListView from scrolling while the header is
                    // pulled.
                    return true;
                }
                break;

        }




        // Moves that fail the pull check, and all other actions, get normal ListView handling.
        return super.onTouchEvent(ev);
    }

    /**
     * Ends a refresh: shows the completed text, stops the spinner and slides the header back to
     * its resting padding. Repeat calls do nothing until another refresh; a call during a drag
     * skips the slide.
     */
    public void stopRefresh() {
        Log.i(LOG_TAG, "stopRefresh----------" + refreshState);
        if (refreshState != REFRESH_COMPLETE) {
            refreshState = REFRESH_COMPLETE;
            updateRefreshState();
            refreshIcon.clearAnimation();
            animatePadding(headerView.getPaddingTop(), headerPaddingTop);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnTipListener(OnHideOrShowTipListener listener) {
        tipListener = listener;
    }

    public interface OnRefreshListener {
        public void onRefresh(final RefreshListView listView);
        public void onLoadMore(final RefreshListView listView);
    }

    public interface TryAgainListener {
        void onTryAgain();
    }


    /**
     * Animates the header's top padding over 300 ms; skipped while a finger moves, so it never
     * fights the direct setPadding in onTouchEvent.
     */
    private void animatePadding(int from, int to) {
        if (scrollAction != 4) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(300);
            animator.start();

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    headerView.setPadding(0, padding, 0, 0);

                }
            });
        }
    }

    private void updateRefreshState() {
        switch (refreshState) {
            case PULL_TO_REFRESH:
                headerStateText.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                headerStateText.setText("松开刷新");
                break;

            case REFRESHING:
                refreshIcon.startAnimation(loadingAnimation);
                headerStateText.setText("正在刷新");
                break;

            case REFRESH_COMPLETE:
                headerStateText.setText("刷新完成");
                break;
        }
    }

    /**
     * Remembered so the listener can be put back after a pull clears it.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        savedItemClickListener = listener;
        super.setOnItemClickListener(listener);
    }

    /**
     * Remembered because a pull swaps in a transparent selector.
     */
    @Override
    public void setSelector(Drawable sel) {
        savedSelector = sel;
        super.setSelector(sel);
    }


    public void addCustomView(View view) {
        customContainer.addView(view);
    }

    public void setPrestrai(boolean preLoad) {
        this.preLoad = preLoad;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 通知提示的显示/隐藏
        if (scrollState == SCROLL_STATE_IDLE) {
            // Positions count the header, since ListView wraps the adapter when headers exist.
            // First visible below 3 shows the tip, otherwise last visible above 20 hides it; in
            // between nothing is sent.
            if (getFirstVisiblePosition() < 3) {
                if (tipListener != null) {
                    tipListener.onTipVisibilityChanged(true);
                }
            } else if (getLastVisiblePosition() > 20) {
                if (tipListener != null) {
                    tipListener.onTipVisibilityChanged(false);
                }
            }
        }
        // While unfixed, an idle scroll with padding other than -headerHeight snaps it there,
        // leaving the search bar shown, and fixes the header.
        if (scrollState == SCROLL_STATE_IDLE && !headerFixed) {
            if (-headerView.getPaddingTop() != headerHeight) {
                Log.e(LOG_TAG, headerView.getPaddingTop() + "--" + headerHeight);
                headerView.setPadding(0, -headerHeight, 0, 0);
                headerPaddingTop = -headerHeight;
                headerFixed = true;
            }
        }
        // 加载更多
        if (preLoad) {
            // getAdapter() counts the header and footer, and must not be null when scrolling. With
            // 30 rows loading starts once the last visible position reaches 22; with 20 or fewer
            // the threshold is count minus 15, e.g. 5 for 20.
            if (getLastVisiblePosition() >= getAdapter().getCount() - (getAdapter().getCount() > 20 ? 8 : 15)
                    && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                    && refreshListener != null) {
                // Blocks repeat requests until stopLoadMore or setHasLoadMore(true) clears the flag;
                // setHasLoadMore(false) keeps it set, so scrolling asks for no more.
                if (!loadMoreInProgress) {
                    footerProgress.startAnimation(loadingAnimation);
                    loadMoreInProgress = true;

                    refreshListener.onLoadMore(this);
                    footerStateText.setText("正在加载更多");

                }
            }
        } else {
            // Without preload, loading waits until the footer, the last position, is visible.
            if (getLastVisiblePosition() == getAdapter().getCount() - 1
                    && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                    && refreshListener != null) {
                if (!loadMoreInProgress) {
                    footerProgress.startAnimation(loadingAnimation);
                    loadMoreInProgress = true;
                    refreshListener.onLoadMore(this);
                    footerStateText.setText("正在加载更多");
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Ends a load. hasMore true keeps the loading text with the spinner stopped and ignores footer
     * taps; false shows the retry text and lets a tap ask again.
     */
    public void stopLoadMore(boolean hasMore) {
        loadMoreInProgress = false;
        footerProgress.clearAnimation();
        Log.i(LOG_TAG, "stopLoadMore~----------" + hasMore);
        loadingMore = hasMore;
        if (hasMore) {
            footerProgress.setVisibility(View.VISIBLE);
            footerStateText.setText("正在加载更多");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerStateText.setText("加载更多失败,点击重试");
        }
    }

    /**
     * Like stopLoadMore, but with hasMore false the footer reads as finished and scrolling to the
     * end no longer calls onLoadMore. A tap on it still calls onLoadMore.
     */
    public void setHasLoadMore(boolean hasMore) {
        loadMoreInProgress = !hasMore;
        loadingMore = hasMore;
        if (hasMore) {
            footerProgress.setVisibility(View.VISIBLE);
            footerStateText.setText("正在加载更多");
        } else {
            footerProgress.clearAnimation();
            footerProgress.setVisibility(View.GONE);
            footerStateText.setText("没有更多数据了");
        }
    }

    public void setTryAgainListener(TryAgainListener listener) {
        tryAgainListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshlistview_footerView_state:
                if (!loadingMore && refreshListener != null) {
                    refreshListener.onLoadMore(this);
                    footerProgress.setVisibility(View.VISIBLE);
                    footerStateText.setText("正在加载更多");
                }
                break;
            case R.id.rl_btn_search:
                SearchActivity.startActivity(getContext());
                break;
            // Hides the try-again text, shows the footer and a spinner, then calls onTryAgain;
            // this class clears that spinner only on the next try-again tap.
            case R.id.tv_try_again:
                if (tryAgainListener != null) {
                    tryAgainText.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    tryAgainLoadingImage.clearAnimation();
                    tryAgainLoadingImage.setVisibility(View.VISIBLE);
                    tryAgainListener.onTryAgain();
                    tryAgainLoadingImage.startAnimation(loadingAnimation);
                }
                break;
        }

    }
}
