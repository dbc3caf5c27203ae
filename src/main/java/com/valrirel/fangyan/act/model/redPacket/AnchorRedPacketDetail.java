/*
 * Detail of an anchor's red packet: its title, its sender, the total and fetched counts, and the
 * viewers who fetched it.
 */
package com.valrirel.fangyan.act.model.redPacket;

import java.util.List;

public class AnchorRedPacketDetail {
    public String title;
    public String AnchorId;
    public String avatar;
    public String nick;
    public int total;// 总个数
    public int get;// 领取个数
    public List<ViewerModel> Viewer;
}
