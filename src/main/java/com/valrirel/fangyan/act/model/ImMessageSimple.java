package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.TimeTools;

/**
 * One row of the conversation list: the other user (uid, avatar, nick as title), the last message
 * and its time in milliseconds. read is 0 until the row is opened. Rows sort newest first.
 */
public class ImMessageSimple implements Comparable<ImMessageSimple> {
    private String uid;
    private String userHead;
    private String msgTitle;
    private String msgContent;
    private long time;
    private int read;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The time as the list shows it: hours today, the date before.
     */
    public String getTimeTxt() {
        return TimeTools.getTimeTextDiffTodayYear(time);
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    @Override
    public int compareTo(ImMessageSimple another) {
        return time == another.time ? 0 : (time > another.time ? -1 : 1);
    }
}
