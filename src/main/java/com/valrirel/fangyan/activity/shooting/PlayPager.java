/*
 * ViewPager that runs the player's three pages, prepare at 0, detail at 1 and pure at 2, which the
 * subclass adapter from createAdapter supplies. In prepare mode it takes over touches so the user
 * cannot swipe off the prepare page. start() leaves that mode, moves to the detail page and
 * prepares every page, while stop() resets them. setVideoData pushes the video to all pages and,
 * only once, asks the prepare page for task info, which it forwards to the detail page; a
 * page-change listener drives each page's onShow and onHide.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.http.data.VideoData;

import java.util.ArrayList;

public abstract class PlayPager extends ViewPager {

    private static final String TAG = PlayPager.class.getSimpleName();
    protected PlayPreparePage preparePage;
    protected PlayingDetailPage detailPage;
    protected PlayingPurePage purePage;
    protected final ArrayList<PlayPage> pages = new ArrayList<>();
    /**
     * While true, touches reach only the prepare page and never the ViewPager, so swiping is off;
     * start() or exitPrepareMode() clears it.
     */
    private boolean prepareMode = true;

    /**
     * 是否等待加载任务信息
     */
    private boolean taskInfoPending = true;

    public PlayPager(Context context) {
        super(context);
        init(context);
    }

    public PlayPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // The adapter fills preparePage, detailPage, purePage and pages here, so they exist before
        // any other method runs.
        setAdapter(createAdapter(context));
        addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // In prepare mode the event goes to the prepare page only when it is current, and the
            // event is reported as consumed either way. On the detail page with its tip showing,
            // the page gets the event instead of the pager scrolling; otherwise normal ViewPager
            // handling applies.
            if (prepareMode) {
                if (getCurrentItem() == 0) {
                    preparePage.dispatchTouchEvent(ev);
                }
            } else if (getCurrentItem() == 1 && detailPage.isTipShowing()) {
                detailPage.dispatchTouchEvent(ev);
            } else {
                return super.dispatchTouchEvent(ev);
            }
            return true;
        } catch (Exception e) {
            // A failure during dispatch is printed, and the event is reported as not consumed.
            e.printStackTrace();
        }
        return false;

    }

    protected abstract PagerAdapter createAdapter(Context context);

    void showCurrentPage() {
        // Assumes the current item is a valid index into pages, which the adapter fills with three
        // entries.
        PlayPage currentPage = pages.get(getCurrentItem());
        currentPage.onShow();
    }

    void hideCurrentPage() {
        pages.get(getCurrentItem()).onHide();
    }

    /**
     * 设置是一个直播还是点播任务
     */
    void setVideoData(VideoData videoData) {
        // A null video is ignored entirely.
        if (videoData != null) {
            for (PlayPage page : pages) {
                page.setVideoData(videoData);
            }

            // 获取任务信息
            if (taskInfoPending) {
                // Cleared before the request, so later calls never ask again, even before the
                // callback fires.
                taskInfoPending = false;
                // The prepare page for on-demand video leaves getTaskInfo as the base no-op, so in
                // that pager detailPage is never given task info this way.
                preparePage.getTaskInfo(new VideoTaskInfo.Callback() {
                    @Override
                    public void onReceived(VideoTaskInfo taskInfo) {
                        detailPage.setTaskInfo(taskInfo);
                        Log.v(TAG, "task info: " + JacksonUtils.getInstance().parseObj2Json(taskInfo));
                    }
                });
            }
        }
    }

    void start() {
        // Acts only while prepare mode is on; stop() does not turn it back on, so start() works at
        // most once per pager.
        if (prepareMode) {
            prepareMode = false;
            // The page-change listener then hides page 0 and shows page 1.
            setCurrentItem(1, true);

            preparePage.prepare();
            detailPage.prepare();
            purePage.prepare();
        }
    }

    void stop() {
        preparePage.reset();
        detailPage.reset();
        purePage.reset();
    }

    void exitPrepareMode() {
        // Leaves prepare mode without moving or preparing pages, so a later start() does nothing.
        if (prepareMode) {
            prepareMode = false;
        }
    }

    class PageChangeListener implements OnPageChangeListener {

        /**
         * Starts at 0, the prepare page that is shown first.
         */
        private int lastPosition;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Hides the previous page before showing the new one, so pages receive onHide and
            // onShow in pairs.
            pages.get(lastPosition).onHide();
            pages.get(position).onShow();
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Starting any drag hides the detail page's message input, whichever page is current.
            if (state == SCROLL_STATE_DRAGGING) {
                detailPage.hideMessageInput();
            }
        }
    }


}
