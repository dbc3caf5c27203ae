/*
 * GiftData that keeps a count and the drawable id to show for it, with the constructor routing the
 * count through setCount.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.GiftData;

public class RedPacketGiftData extends GiftData {
    public int count;
    public int icon;

    public RedPacketGiftData(int id, int count) {
        super(id);
        setCount(count);
    }

    /**
     * Only a count of exactly 0 picks the disabled image; any other value, negatives included,
     * picks the available one. Writing count directly leaves icon unchanged.
     */
    public void setCount(int count) {
        this.count = count;
        if (count == 0) {
            icon = R.drawable.reward_to_anchor_tip_red_disabled;
        } else {
            icon = R.drawable.reward_to_anchor_tip_red_available;
        }
    }
}
