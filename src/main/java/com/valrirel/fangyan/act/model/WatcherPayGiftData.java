/*
 * Gift data subtype that only passes its amount on to the GiftData constructor.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.service.GiftData;

public class WatcherPayGiftData extends GiftData {

    public WatcherPayGiftData(int amount) {
        super(amount);
    }
}
