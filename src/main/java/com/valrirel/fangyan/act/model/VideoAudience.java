/*
 * Serializable profile of one viewer: uid, nick, avatar, vaccount and a RichLevelData.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.core.paymodel.RichLevelData;

import java.io.Serializable;

public class VideoAudience implements Serializable {
    public String uid;
    public String nick;
    public String avatar;
    public int vaccount;
    public RichLevelData rich_level;

    /**
     * rich_level prints through its own toString, or as null when absent.
     */
    @Override
    public String toString() {
        return "VideoAudience{" +
                "uid='" + uid + '\'' +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", vaccount=" + vaccount +
                ", rich_level=" + rich_level +
                '}';
    }
}
