/*
 * On-demand variant of the three-page player pager. Its adapter inflates the vod prepare page, the
 * vod detail page and the shared pure page into PlayPager's fields and page list. createAdapter is
 * called from PlayPager's constructor.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.R;

public class PlayVodPager extends PlayPager {
    public PlayVodPager(Context context) {
        super(context);
    }

    public PlayVodPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PagerAdapter createAdapter(Context context) {
        return new Adapter(context);
    }

    protected class Adapter extends PagerAdapter {

        /**
         * Runs during PlayPager's construction; adding in this order gives 0 prepare, 1 detail and
         * 2 pure, which PlayPager's touch handling and start() depend on.
         */
        public Adapter(Context context) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // The casts need each layout's root view to be the matching page class.
            preparePage = (PlayPrepareVodPage) inflater.inflate(R.layout.player_prepare_vod_page, null);
            detailPage = (PlayingDetailVodPage) inflater.inflate(R.layout.player_detail_vod_page, null);
            purePage = (PlayingPurePage) inflater.inflate(R.layout.player_pure_page, null);

            pages.add(preparePage);
            pages.add(detailPage);
            pages.add(purePage);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are reused across instantiate and destroy cycles, and destroyItem only removes
            // them from the container.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }
    }


}
