/*
 * Live-stream variant of the three-page player pager. Its adapter inflates the live prepare page,
 * the live detail page and the shared pure page, filling the inherited fields and page list that
 * PlayPager drives. PlayPager's constructor builds the adapter through createAdapter.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.R;

public class PlayLivePager extends PlayPager {
    public PlayLivePager(Context context) {
        super(context);
    }

    public PlayLivePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PagerAdapter createAdapter(Context context) {
        return new Adapter(context);
    }

    protected class Adapter extends PagerAdapter {

        /**
         * Runs while PlayPager is still constructing, so it writes the outer pager's page fields
         * before init attaches the listener. The add order fixes positions at 0 prepare, 1 detail
         * and 2 pure, which PlayPager's touch handling and start() rely on.
         */
        public Adapter(Context context) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // Each cast needs the layout's root view to be the matching page class.
            preparePage = (PlayPrepareLivePage) inflater.inflate(R.layout.player_prepare_live_page, null);
            detailPage = (PlayingDetailLivePage) inflater.inflate(R.layout.player_detail_live_page, null);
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
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once and reused: the same view is re-added whenever this position is
            // instantiated, and destroyItem only detaches it.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }
    }


}
