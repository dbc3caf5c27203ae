/*
 * Fills the reward ViewPager with grid pages of 8 gifts each and keeps the dot indicator in step
 * with the pages. A page starts with built-in entries: a red-packet item, a watcher-pay item only
 * when live, and two local gifts. After them come the backend gifts whose image file exists on
 * disk, and the last page is padded with blank type -5 items. Every grid uses the listener shared
 * through GlobalOnItemClickManager. removeGift rebuilds every page from the remaining list.
 */
package com.valrirel.fangyan.act.view.rewardpanel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.RewardPagerAdapter;
import com.valrirel.fangyan.act.adapter.RewardPanelItemAdapter;
import com.valrirel.fangyan.act.model.LocalGiftData;
import com.valrirel.fangyan.act.model.RedPacketGiftData;
import com.valrirel.fangyan.act.model.WatcherPayGiftData;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.GiftData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RewardPanelController {
    private Context mContext;
    private boolean mIsLive;
    // 礼物page数据
    private List<GridView> mDatas;
    // 礼物数据
    private List<GiftData> mGiftData;
    // viewpager和indicator
    private ViewPager mRewardPager;
    /**
     * initIndicator is called only when there is more than one page; with a single page the
     * indicator is hidden.
     */
    private RewardPanelIndicatorView mIndicator;

    /**
     * initData builds the pages before initListener attaches the page-change listener, so both the
     * pager and the indicator exist by then.
     */
    public RewardPanelController(Context context, boolean mIsLive, ViewPager mRewardPager, RewardPanelIndicatorView indicator) {
        this.mContext = context;
        this.mIsLive = mIsLive;
        this.mRewardPager = mRewardPager;
        this.mIndicator = indicator;
        initData();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mGiftData = BackendBridge.getInstance().getUsableGiftData();
        initView(mGiftData);
    }

    /**
     * 初始化view
     */
    private void initView(List<GiftData> gifts) {
        // A null list from the backend is treated as empty. The built-in items still give at least
        // one page, so mDatas is never empty after this method.
        if (gifts == null) {
            gifts = new ArrayList<GiftData>();
        }

        mDatas = new ArrayList<GridView>();
        ArrayList<GiftData> panelItems = new ArrayList<GiftData>();

        int size = gifts.size();

        // The red packet always sits at position 0 of page 0; setRedPacketAmount relies on that.
        panelItems.add(new RedPacketGiftData(-3, 0));

        if (mIsLive) {
            panelItems.add(new WatcherPayGiftData(-6));
        }

        panelItems.add(new LocalGiftData(-4, "0.1", 1000, "送出了1个棒棒糖", R.drawable.lollipop));
        panelItems.add(new LocalGiftData(-4, "0.2", 1002, "送出了1个黄金便便", R.drawable.gold_faeces));

        // Example: when live there are 4 built-ins, so the first page fills after 4 usable gifts.
        // With 10 usable gifts, page 1 holds 4 + 4, and the remaining 6 go to page 2 with 2 blanks
        // added, giving 2 pages and a visible indicator.
        for (int i = 0; i < size; i++) {
            GiftData giftData = gifts.get(i);
            // A gift with an empty path or no file at that path is skipped and does not count
            // toward the page of 8.
            if (!TextUtils.isEmpty(giftData.imgPath) && new File(giftData.imgPath).isFile()) {
                panelItems.add(giftData);
                if (panelItems.size() == 8) {
                    //创建一个gridview
                    mDatas.add(createPanelGridView(panelItems));
                    panelItems = new ArrayList<GiftData>();
                }
            }
        }

        // 最后一页,若无8个,加空data对象
        if (panelItems.size() > 0) {
            // Example: 5 items left on the last page gives 3 blank items.
            int newSize = 8 - panelItems.size();
            for (int i = 0; i < newSize; i++) {
                GiftData data = new GiftData(-5);
                panelItems.add(data);
            }
            mDatas.add(createPanelGridView(panelItems));
        }

        // 设置indicator的显示或隐藏
        if (mDatas.size() > 1) {
            mIndicator.initIndicator(mDatas.size());
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
        }

        // A new adapter replaces the old pages each time this runs, including after removeGift.
        mRewardPager.setAdapter(new RewardPagerAdapter(mDatas));
    }

    /**
     * 移除已赠送的礼物
     */
    public void removeGift(int giftId) {
        // Removes only the first gift with a matching id. The break is needed because the list has
        // shrunk, so carrying on with the old size would index past its end.
        int size = mGiftData.size();
        for (int i = 0; i < size; i++) {
            GiftData data = mGiftData.get(i);
            if (data.gift_id == giftId) {
                mGiftData.remove(i);
                BackendBridge.getInstance().removeGiftData(data);
                initView(mGiftData);
                // initView rebuilt the indicator with dot 0 selected, so the remembered page is
                // reset to match.
                oldPagerPos = 0;
                break;
            }
        }
    }

    /**
     * Page shown before the latest page change; the indicator needs it to unhighlight that dot.
     */
    private int oldPagerPos = 0;

    private void initListener() {
        mRewardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                mIndicator.playByStartPointToNext(oldPagerPos, pos);
                oldPagerPos = pos;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public void setRedPacketAmount(int count) {
        // Assumes page 0 exists and that its first item is the red packet, both of which initView
        // guarantees.
        BaseAdapter adapter = (BaseAdapter) mDatas.get(0).getAdapter();
        RedPacketGiftData redPacketGiftData = (RedPacketGiftData) adapter.getItem(0);
        redPacketGiftData.setCount(count);
        adapter.notifyDataSetChanged();
    }

    /**
     * 建立一页礼物GridView并返回
     */
    private GridView createPanelGridView(ArrayList<GiftData> dataList) {
        GridView gridView = new GridView(mContext);
        gridView.setSelector(android.R.color.transparent);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setHorizontalFadingEdgeEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);

        gridView.setNumColumns(4);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setAdapter(new RewardPanelItemAdapter(mContext, dataList));

        // Every page gets its listener from the same manager instance, which is what lets a
        // selection on one page clear another page's selection.
        gridView.setOnItemClickListener(GlobalOnItemClickManager.getInstance().getOnItemClickListener());

        return gridView;
    }

    /**
     * 切换屏幕提供列数
     */
    public void changeScreenOrientation(boolean landscape) {
        for (GridView gridView : mDatas) {
            gridView.setNumColumns(landscape ? 4 : 8);
        }
    }
}
