/*
 * Task data whose two sender fields Jackson maps from the snake_case JSON keys named in
 * @JsonProperty. A Callback interface hands one instance to a listener.
 */
package com.valrirel.fangyan.act.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class VideoTaskInfo {
    @JsonProperty("sender_nick")
    public String senderNick;
    @JsonProperty("sender_avatar")
    public String senderAvatar;
    public int eta;
    public float income;

    public interface Callback {
        void onReceived(VideoTaskInfo taskInfo);
    }
}
