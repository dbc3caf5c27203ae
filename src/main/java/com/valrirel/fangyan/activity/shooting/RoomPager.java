/*
 * Hosts the prepare, detail and pure pages, which the adapter inflates once into fixed positions
 * 0, 1 and 2, and routes touches between the pages and the pager. A PageChangeListener records the
 * scroll state. While idle, an ACTION_UP goes first to the current page and, if unconsumed, to a
 * CustomClickListener, while other actions reach ViewPager so swipes still work. The intro and
 * lock flags decide when the prepare page or the detail tip takes every touch instead.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomData;

import java.util.ArrayList;

/**
 * Pager holding the live room pages.
 */
public class RoomPager extends ViewPager {

    private static final String tag = RoomPager.class.getSimpleName();

    /** 准备检测界面 */
    protected RoomPreparePage preparePage;

    /** normal play */
    protected RoomDetailPage detailPage;

    /** 纯视频界面 */
    protected RoomPurePage purePage;

    /**
     * Indexed by pager position, so getCurrentItem() selects the matching page.
     */
    protected final ArrayList<RoomPage> pages = new ArrayList<RoomPage>();

    /** 监听单击，双击等事件 */
    protected CustomClickListener clickListener;

    /** 为true时不拦截准备页和引导层的触摸事件 */
    private boolean locked = false;

    /** 是否尚未滑到detail页 */
    private boolean introPending = true;

    /**
     * 当前滑动状态，
     * 空闲时抬起事件按单击处理
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public RoomPager(Context context) {
        super(context);
        init(context);
    }

    public RoomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setAdapter(createAdapter(context));
        addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Unless locked, page 0 takes every event while the intro is pending, and page 1 takes every
     * event while its tip is shown; this also keeps the pager from swiping. During a scroll,
     * ViewPager handles everything. When idle, ACTION_UP goes to the current page and, if
     * unconsumed, to clickListener, and is always reported consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (!locked) {
                if (getCurrentItem() == 0 && introPending) {
                    preparePage.dispatchTouchEvent(ev);
                    return true;
                }
                if (getCurrentItem() == 1 && detailPage.isTipShown()) {
                    detailPage.dispatchTouchEvent(ev);
                    return true;
                }
            }

            if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                return super.dispatchTouchEvent(ev);
            }

            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                if (pages.get(getCurrentItem()).dispatchTouchEvent(ev)) {
                    return true;
                }

                if (clickListener != null) {
                    clickListener.onClick(ev);
                }

                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置单击事件处理
     */
    void setCustomClickListener(CustomClickListener l) {
        clickListener = l;
    }

    /**
     * Sets every page's liver mode to the lock value.
     */
    void setLocked(boolean lock) {
        locked = lock;
        for (RoomPage p : pages) {
            p.changeMode(locked);
        }
    }

    /**
     * Ignores null or invalid data and gives the same data to all three pages.
     */
    void setRoomData(LiveRoomData data) {
        if (data == null || !data.isValid())
            return;
        for (RoomPage p : pages) {
            p.setRoomData(data);
        }
    }

    /**
     * Runs from the constructor through init; the adapter it builds fills preparePage, detailPage,
     * purePage and pages.
     */
    protected PagerAdapter createAdapter(Context context) {
        return new RoomPageAdapter(context);
    }

    /**
     * Moves to the detail page with animation, only the first time, and ends the pending intro.
     */
    void showIntro() {
        if (introPending) {
            setCurrentItem(1, true);
            introPending = false;
        }
    }

    /**
     * Ends the pending intro without changing the page.
     */
    void hideIntro() {
        if (introPending) {
            introPending = false;
        }
    }

    /**
     * Records the scroll state for dispatchTouchEvent and hides the message box with animation as
     * soon as a drag starts.
     */
    class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                Util.setViewAnimVisible(getContext(), false, detailPage.messageBox);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * 接收单击事件
     */
    public static interface CustomClickListener {

        /**
         * Receives an ACTION_UP that the current page did not consume while the pager was idle.
         */
        public void onClick(MotionEvent e);

    }

    /**
     * Inflates each page once with no parent, so instantiateItem can add it to the pager.
     * destroyItem only detaches the view, and the same instance is added back later.
     * isViewFromObject compares by identity because instantiateItem returns the page itself.
     */
    class RoomPageAdapter extends PagerAdapter {

        public RoomPageAdapter(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            preparePage = (RoomPreparePage)inflater.inflate(R.layout.room_prepare_page, null);
            detailPage = (RoomDetailPage)inflater.inflate(R.layout.room_detail_page, null);
            purePage = (RoomPurePage)inflater.inflate(R.layout.room_pure_page, null);
            pages.add(preparePage);
            pages.add(detailPage);
            pages.add(purePage);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View p = pages.get(position);
            container.addView(p);
            return p;
        }
    }
}
