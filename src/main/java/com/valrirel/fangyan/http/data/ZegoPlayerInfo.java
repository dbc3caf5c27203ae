/*
 * Holds the player connection details carried in a video's player_info object, which VideoParser
 * fills field by field. When type is 2, VideoData.getUrl returns stream_id instead of the video
 * URL. toString lists every field.
 */
package com.valrirel.fangyan.http.data;

import java.io.Serializable;

public class ZegoPlayerInfo implements Serializable {

    public long app_id;

    public String app_key;

    public String channel_id;

    public String nick;

    public String stream_id;

    public int type;

    public String user_id;

    public String vid;

    @Override
    public String toString() {
        return "ZegoPlayerInfo{" +
                "app_id=" + app_id +
                ", app_key='" + app_key + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", nick='" + nick + '\'' +
                ", stream_id='" + stream_id + '\'' +
                ", type=" + type +
                ", user_id='" + user_id + '\'' +
                ", vid='" + vid + '\'' +
                '}';
    }
}
