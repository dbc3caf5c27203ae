/*
 * Shares one gift selection across every page of the reward panel, so that a gift picked on one
 * grid page clears the gift picked earlier on another page. All grids get their click listener
 * from the single instance returned by getInstance, and that listener keeps the last selected gift
 * and its adapter in two fields. Clicks do nothing until attachPanel has supplied the dialog. The
 * dialog decides through setCurrentGiftData whether a click selects the gift. reset drops the
 * dialog and the instance, so the next getInstance builds a fresh, empty manager.
 */
package com.valrirel.fangyan.act.view.rewardpanel;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.valrirel.fangyan.act.adapter.RewardPanelItemAdapter;
import com.valrirel.fangyan.act.view.RewardPanelDialog;
import com.valrirel.fangyan.service.GiftData;

public class GlobalOnItemClickManager {
    // 静态单例对象
    private static GlobalOnItemClickManager instance = null;

    /**
     * Builds the instance on the first call. The second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static GlobalOnItemClickManager getInstance() {
        if (instance == null) {
            synchronized (GlobalOnItemClickManager.class) {
                if (instance == null) {
                    instance = new GlobalOnItemClickManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until attachPanel is called, and null again after reset; the listener ignores every
     * click while it is null.
     */
    RewardPanelDialog mDialog;

    /**
     * The gift selected last, and the adapter of the page it sits on; both are set or cleared
     * together.
     */
    private GiftData mGiftData;
    private RewardPanelItemAdapter mRewardPanelItemAdapter;

    public void attachPanel(RewardPanelDialog dialog) {
        mDialog = dialog;
    }

    public boolean checkPanel() {
        return mDialog != null;
    }

    public void reset() {
        // Listeners handed out before this call keep pointing at this old instance, whose dialog
        // is now null, so their clicks are ignored afterwards.
        mDialog = null;
        instance = null;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (mDialog != null && adapter instanceof RewardPanelItemAdapter) {
                    // This local shadows the field of the same name, which is why the field is
                    // reached through GlobalOnItemClickManager.this below.
                    RewardPanelItemAdapter mRewardPanelItemAdapter = (RewardPanelItemAdapter) adapter;
                    GiftData data = (GiftData) mRewardPanelItemAdapter.getItem(position);
                    // Type -5 marks the blank filler cells that RewardPanelController pads the
                    // last page with, so clicking them changes nothing.
                    if (data.gift_type == -5) {
                        return;
                    }

                    if (mDialog.setCurrentGiftData(data)) {
                        data.setSelect(true);

                        // Clears the previous highlight. Its adapter is refreshed here only when
                        // it belongs to a different page, because the current page is refreshed
                        // just below anyway. Example: pick A on page 1, then B on page 2; A is
                        // unset, page 1 and page 2 both redraw, and B is remembered.
                        if (mGiftData != null && GlobalOnItemClickManager.this.mRewardPanelItemAdapter != null) {
                            mGiftData.setSelect(false);
                            if (GlobalOnItemClickManager.this.mRewardPanelItemAdapter != mRewardPanelItemAdapter) {
                                GlobalOnItemClickManager.this.mRewardPanelItemAdapter.notifyDataSetChanged();
                            }
                        }
                        mRewardPanelItemAdapter.notifyDataSetChanged();

                        GlobalOnItemClickManager.this.mRewardPanelItemAdapter = mRewardPanelItemAdapter;
                        mGiftData = data;
                    } else if (data.gift_type != -3 && data.gift_type != -6) {
                        data.setSelect(false);
                        mRewardPanelItemAdapter.notifyDataSetChanged();

                        mGiftData = null;
                        GlobalOnItemClickManager.this.mRewardPanelItemAdapter = null;
                    }
                }
            }
        };
    }

}
