/*
 * Plain data holder for one red packet the user sent, including sender details and creation time.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class MySendRP {

    public String avatar;
    public String nick;
    public int redpacket_id;
    public String title;
    public int create_time;

}
