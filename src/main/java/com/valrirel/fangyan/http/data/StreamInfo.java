/*
 * Holds the stream details nested in LiveData: ids for the stream, live, channel and user, a nick,
 * an app id and key, the RTMP push url and the video title.
 */
package com.valrirel.fangyan.http.data;

import java.io.Serializable;

public class StreamInfo implements Serializable
{
	public String stream_id;
	public String live_id;
	public String channel_id;
	public String user_id;
	public String nick;
	public long app_id;
	public String app_key;
	public String rtmp_pushurl;
	public String video_title;

    /**
     * Lists all nine fields in declaration order, quoting the strings and leaving app_id unquoted.
     */
    @Override
    public String toString()
    {
        return "StreamInfo{" +
                "stream_id='" + stream_id + '\'' +
                ", live_id='" + live_id + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", nick='" + nick + '\'' +
                ", app_id=" + app_id +
                ", app_key='" + app_key + '\'' +
                ", rtmp_pushurl='" + rtmp_pushurl + '\'' +
                ", video_title='" + video_title + '\'' +
                '}';
    }
}
