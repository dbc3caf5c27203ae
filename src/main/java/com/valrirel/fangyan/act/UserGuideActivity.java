/*
 * Shows a five-page picture walkthrough in a ViewPager with a circle indicator below it. The inner
 * adapter loads each page's picture from assets when the page is created and recycles it when the
 * page is destroyed. Only the page at index 4 reacts to taps, and a tap stores KEY_APP_GUIDE =
 * true, opens MainActivity and closes this screen. initView must run before initData, because
 * initData uses the pager and indicator that initView looks up.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.weldevel.base.utils.BitmapUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 用户引导界面
 */
public class UserGuideActivity extends BaseActivity {
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate, so the alpha_in/alpha_out fade applies to the
        // transition into this screen.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        setContentView(R.layout.activity_user_guide);

        initView();// 初始化控件
        initData();// 初始化数据
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter makes ViewPager call destroyItem for every page it still holds,
        // which recycles the pages' guide bitmaps.
        mPager.setAdapter(null);
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    private void initData() {
        mAdapter = new MyAdapter();
        mPager.setAdapter(mAdapter);
        // The indicator is bound only after the pager has an adapter, because
        // CirclePageIndicator.setViewPager rejects a pager without one.
        mIndicator.setViewPager(mPager);
    }

    public static void startActivity(Context ctx) {
        CommonUtil.startActivity(ctx,
                new Intent(ctx, UserGuideActivity.class));
    }

    /**
     * 用户引导界面适配器
     */
    class MyAdapter extends PagerAdapter {
        /**
         * Index 4 is the last of the five GUIDE_PICS entries, so only the final page gets the exit
         * button and the tap-anywhere handler.
         */
        private final int BUTTON_PAGE_INDEX = 4;
        private final String CLICK_BUTTON_NAME = "guide_button.png";
        private final String GUIDE_PICS[] = {
                "assets://guide0.png",
                "assets://guide1.png",
                "assets://guide2.png",
                "assets://guide3.png",
                "assets://guide4.png"
        };

        @Override
        public int getCount() {
            return GUIDE_PICS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, because instantiateItem returns the same
            // view it adds to the pager.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = getLayoutInflater().inflate(R.layout.user_guide_item,
                    null);
            ImageView guide = (ImageView) view.findViewById(R.id.image_guide);
            ImageView click = (ImageView) view.findViewById(R.id.image_click);

            // 引导按钮
            if (click != null && position == BUTTON_PAGE_INDEX) {
                // The button image is loaded only for the last page. The click view is made
                // visible and clickable only when loading returns a bitmap; otherwise it keeps its
                // layout visibility.
                Bitmap bitmap = BitmapUtils.loadBitmapFromAssets(guide.getContext(),
                        CLICK_BUTTON_NAME);
                if (bitmap != null) {
                    click.setVisibility(View.VISIBLE);
                    click.setImageBitmap(bitmap);
                    click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enterToMain();
                        }
                    });
                }
            }

            // 区域外的点击事件
            if (position == BUTTON_PAGE_INDEX) {
                // Tapping anywhere on the last page also leaves the guide, so the page still works
                // when the button image failed to load.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enterToMain();
                    }
                });
            }

            // 加载引导图
            Bitmap bitmap = (Bitmap) guide.getTag();
            if (bitmap == null) {
                bitmap = BitmapUtils.loadBitmapFromAssets(guide.getContext(),
                        GUIDE_PICS[position]);
            }
            guide.setImageBitmap(bitmap);
            guide.setTag(bitmap);

            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (object instanceof View) {
                ImageView guide = (ImageView) ((View) object).findViewById(R.id.image_guide);
                // The image is cleared before recycling, so the ImageView never draws a recycled
                // bitmap. The tag is then cleared so the same bitmap cannot be recycled a second
                // time.
                guide.setImageBitmap(null);
                Bitmap bitmap = (Bitmap) guide.getTag();
                if (bitmap != null) {
                    bitmap.recycle();
                    guide.setTag(null);
                }
            }
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * 进入主界面
         */
        private void enterToMain() {
            // The flag is written to the SP_GUIDE store before navigating. finish() removes this
            // screen from the back stack, so pressing Back in MainActivity does not return to the
            // guide.
            new SPUtils("SP_GUIDE", getApplicationContext()).put(
                    "KEY_APP_GUIDE", true);

            Intent intent = new Intent(UserGuideActivity.this,
                    MainActivity.class);
            UserGuideActivity.this.startActivity(intent);
            UserGuideActivity.this.finish();
        }
    }
}
