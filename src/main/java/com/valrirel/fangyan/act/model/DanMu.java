package com.valrirel.fangyan.act.model;

/**
 * One comment of a video's danmu list; id tells comments apart, ctime is in milliseconds.
 */
public class DanMu {
    public long id;
    public String senderNick;
    public String senderAvatar;
    public String content;
    public long ctime;
}
