/*
 * A GiftData that also carries an int resID, passed after the four GiftData constructor arguments.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.service.GiftData;

public class LocalGiftData extends GiftData {

    public int resID;

    public LocalGiftData(int id, String name, int price, String imgUrl,
            int resID) {
        super(id, name, price, imgUrl);
        this.resID = resID;
    }

}
