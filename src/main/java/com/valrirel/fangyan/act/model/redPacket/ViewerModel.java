/*
 * One viewer's fetch of a red packet: who fetched it, the amount as a string, the fetch time and a
 * lucky value.
 */
package com.valrirel.fangyan.act.model.redPacket;

public class ViewerModel {
    public String avatar;
    public String ViewerId;
    public String money;
    public String FetchTime;
    public String nick;
    public int lucky;
}
