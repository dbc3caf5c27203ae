/*
 * Gift body for TYPE_I_GIFT_REWARD with gift id, type, combo and amounts, plus named constants for
 * gift types and ids. As a RoomBody it takes gid from group_id when present.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InGiftReward extends RoomBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_GIFT_REWARD;
    }

    public String describe;

    public int gift_type;

    public int gift_id;

    public int combo;

    public float amount;

    public float total;

    public float income;

    public float auther_income_income;

    public String gift_name;

    public String gift_url;

    public long time;

    public InGiftReward(){}

    /**
     * Builds a gift entry from the given fields; total, ct and the group ids stay at their
     * defaults.
     */
    public InGiftReward(String avatar, String uid, String nick, String describe, int combo, int gift_type,
                        int gift_id, float amount, String gift_name){
        this.avatar=avatar;
        this.uid=uid;
        this.nick=nick;
        this.describe=describe;
        this.combo=combo;
        this.gift_type=gift_type;
        this.gift_id=gift_id;
        this.amount=amount;
        this.gift_name = gift_name;
    }

    /**
     * False when amount or total is negative, such as the -1 default.
     */
    public boolean check() {
        return amount >= 0 && total >= 0;
    }

    public static final int COMMON_GIFT_TYPE = 1;

    public static final int DOUBLE_HIT_GIFT_TYPE = 2;

    public static final int EFFECT_HIT_GIFT_TYPE = 3;

    public static final int RED_PACKET_GIFT_TYPE = -3;//红包type设置为-3


    public static final int LOCAL_GIFT_TYPE = -4;

    public static final int SOON_GIFT_TYPE = -5;

    public static final int PAY_ALL_GIFT_TYPE = -6;



    public static final int LOLLIPOP_ID  = 1000; // 棒棒糖

    public static final int GOLD_FAECES_ID = 1002; // 黄金便便

    public static final int RED_PACKET_ID = -100; //红包ID


}
