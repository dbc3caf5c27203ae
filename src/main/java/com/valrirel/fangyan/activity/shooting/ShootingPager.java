/*
 * A ViewPager holding three fixed pages created by its adapter: prepare, detail and pure, at
 * positions 0, 1 and 2. Until showPages or dismissIntro ends the intro state, every touch is
 * swallowed and only page 0 receives one. After that, the detail page's tip captures touches on
 * page 1. setVideoData forces vtype to 0, hands the data to every page, and fetches task info
 * through the prepare page, forwarding it to the detail page. A page change listener calls onHide
 * on the old page and onShow on the new one.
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

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.http.data.VideoData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 拍摄界面
 */
public class ShootingPager extends ViewPager {
    private static final String TAG = ShootingPager.class.getSimpleName();

    /**
     * True from construction until showPages or dismissIntro runs. While true, touches are
     * swallowed, which blocks paging.
     */
    private boolean introPending = true;

    protected final ArrayList<PlayPage> pages = new ArrayList<PlayPage>();

    protected ShootingPreparePage preparePage;
    protected ShootingDetailPage detailPage;
    protected ShootingPurePage purePage;

    public ShootingPager(Context context) {
        super(context);
        init(context);
    }

    public ShootingPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The adapter constructor inflates the three pages and fills pages, so the page fields are
        // non-null once init returns.
        PagerAdapter adapter = createAdapter(context);
        setAdapter(adapter);
        addOnPageChangeListener(new PageChangeHandler());
    }

    /**
     * 提示界面存在时拦截所有触屏事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Returning true without calling super keeps the ViewPager from swiping. On pages
            // other than 0, touches are dropped entirely.
            if (introPending) {
                if (getCurrentItem() == 0) {
                    preparePage.dispatchTouchEvent(ev);
                }
                return true;
            } else if (getCurrentItem() == 1 && detailPage.isTipShown()) {
                detailPage.dispatchTouchEvent(ev);
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置页面数据
     */
    void setVideoData(VideoData videoData) {
        // Null data leaves the pages and task info untouched.
        if (videoData == null) {
            return;
        }

        //在ShootingPager里videotype 固定为0
        videoData.vtype = 0;

        // 设置给所有的Page
        Iterator<PlayPage> pageItr = pages.iterator();
        while (pageItr.hasNext()) {
            PlayPage page = pageItr.next();
            page.setVideoData(videoData);
        }

        //请求task信息
        preparePage.fetchTaskInfo(new VideoTaskInfo.Callback() {
            @Override
            public void onReceived(VideoTaskInfo info) {
                //将申请信息设置给detailPage
                detailPage.setTaskInfo(info);
                Log.v(TAG, "task info: "
                        + JacksonUtils.getInstance().parseObj2Json(info));
            }
        });
    }

    void showPages() {
        if (introPending) {
            // Only the first call scrolls smoothly to the detail page and prepares all three
            // pages; later calls do nothing.
            setCurrentItem(1, true);
            introPending = false;
            preparePage.prepare();
            detailPage.prepare();
            purePage.prepare();
        }
    }

    void hidePages() {
        // introPending stays false here, so a later showPages neither switches page nor prepares
        // the pages again.
        preparePage.reset();
        detailPage.reset();
        purePage.reset();
    }

    /**
     * 不切换页面，直接结束提示状态
     */
    void dismissIntro() {
        if (introPending) {
            introPending = false;

        }
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are initialized.
     */
    protected PagerAdapter createAdapter(Context context) {

        return new Adapter(context);
    }

    protected class Adapter extends PagerAdapter {

        public Adapter(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            preparePage = (ShootingPreparePage) inflater.inflate(
                    R.layout.shooting_prepare_page, null);
            detailPage = (ShootingDetailPage) inflater.inflate(
                    R.layout.shooting_detail_page, null);
            purePage = (ShootingPurePage) inflater.inflate(
                    R.layout.shooting_pure_page, null);

            pages.add(preparePage);
            pages.add(detailPage);
            pages.add(purePage);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page is its own key, because instantiateItem returns the view itself.
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are inflated once, so destroyItem followed by instantiateItem re-adds the same
            // instance.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }
    }

    class PageChangeHandler implements OnPageChangeListener {

        /**
         * Starts at 0, matching the first item, so the first selection hides the prepare page.
         */
        private int currentPage;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            pages.get(currentPage).onHide();
            pages.get(arg0).onShow();
            currentPage = arg0;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
