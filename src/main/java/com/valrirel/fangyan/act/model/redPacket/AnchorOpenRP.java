/*
 * Plain data holder for a red packet opened by an anchor: amount, title, nickname and avatar.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class AnchorOpenRP {

    public String money;
    public String title;
    public String nick;
    public String avatar;
}
