/*
 * Presents four asset images as swipeable guide pages with a circle indicator, and calls the
 * finish listener when the user swipes past the last page. GuideAdapter inflates one page per
 * position, keeping the page's bitmap in the ImageView tag, and recycles that bitmap when the page
 * is destroyed. The page listener is attached through the indicator. It records the selected page
 * and sums scrolled pixels to detect an overscroll at the end.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.viewpagerindicator.CirclePageIndicator;

public class UserGuideFragment extends BaseFragment {

    /**
     * Array order is page order, and the array length is the page count.
     */
    private static final String[] GUIDE_ASSETS = new String[]{"assets://guide0.jpg",
            "assets://guide1.jpg", "assets://guide2.jpg", "assets://guide3.jpg"};
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private GuideAdapter guideAdapter;
    private OnFinishGuideListener finishListener;
    private Context appContext;
    private final String TAG = UserGuideFragment.class.getSimpleName();


    /**
     * scrollTotal is reset on every scroll-state change, so on reaching idle (state 0) it holds
     * only the pixels moved since the previous change. On the last page, a swipe forward cannot
     * move, so the total stays 0 and onFinish2 fires. A swipe back toward the previous page
     * produces nonzero offsets and does not fire it.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        int scrollTotal = 0;
        int selectedPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (selectedPage == guideAdapter.getCount() - 1
                    && scrollTotal == 0
                    && state == 0 && finishListener != null)
                finishListener.onFinish2();
            scrollTotal = 0;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollTotal += positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            selectedPage = position;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        View v = inflater.inflate(R.layout.user_guide, null);
        guideAdapter = new GuideAdapter();

        viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(guideAdapter);
        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // The listener is given to the indicator rather than the pager: setViewPager makes the
        // indicator the pager's listener and it forwards page events, so setting a listener on the
        // pager directly would cut the indicator off.
        indicator.setOnPageChangeListener(pageChangeListener);
        Log.v(TAG, "onCreateView");
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the pager destroy its current pages, which recycles their
        // bitmaps through destroyItem.
        viewPager.setAdapter(null);
    }



    public interface OnFinishGuideListener {
        void onFinish2();
    }

    public void setFinishListener(OnFinishGuideListener finishListener) {
        this.finishListener = finishListener;
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_ASSETS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * A new item is inflated on every call, so in practice the bitmap is loaded from assets
         * each time. The tag keeps a reference to it so destroyItem can recycle it.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            Log.i(TAG, "instantiateItem position:" + position);
            View v = getLayoutInflater(null).inflate(R.layout.user_guide_item, null);
            ImageView iv = (ImageView) v.findViewById(R.id.image_guide);
            Bitmap bitmap = (Bitmap) iv.getTag();
            if (bitmap == null) {
                bitmap = BitmapUtils.loadBitmapFromAssets(iv.getContext(), GUIDE_ASSETS[position]);
            }
            iv.setImageBitmap(bitmap);
            iv.setTag(bitmap);
            ((ViewPager) view).addView(v);
            return v;
        }

        /**
         * The bitmap is detached from the ImageView before it is recycled, so the view never draws
         * a recycled bitmap. The tag is then cleared so that bitmap is not recycled a second time.
         */
        @Override
        public void destroyItem(View view, int position, Object o) {
            if (o instanceof View) {
                ImageView iv = (ImageView) ((View) o).findViewById(R.id.image_guide);

                iv.setImageBitmap(null);
                Bitmap bitmap = (Bitmap) iv.getTag();

                if (bitmap != null) {
                    bitmap.recycle();
                    iv.setTag(null);
                }
            }
            ((ViewPager) view).removeView((View) o);
        }
    }
}
