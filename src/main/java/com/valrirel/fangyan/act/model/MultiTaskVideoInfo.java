/*
 * Holds one video entry from a multi-task listing, and toVideoData copies it into a new VideoData.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.http.data.VideoData;

public class MultiTaskVideoInfo {
    public String vid;
    public int duration;
    public String vimgurl;
    public String title;
    public int watched_population;
    public String video_status;
    public int start_time;
    public int user_id;
    public String nick;
    public String avatar;
    public String verify;
    public String auth_desc;
    public String paid_price;
    public int free_num;
    public int ok_cnt;
    public int rank;
    public String reward;
    public String vtype;// '视频类型：1 短视频，2直播回放'
    
    /**
     * Maps the fields onto a new VideoData: user_id is written as a string to both owner and
     * auther, nick and avatar fill both the plain and auther_ fields, title becomes desc and
     * start_time becomes the time string. need_psw is always 0.
     */
    public VideoData toVideoData() {
        VideoData data = new VideoData();
        data.owner = "" + user_id;
        data.nick = nick;
        data.avatar = avatar;
        data.auther = "" + user_id;
        data.auther_nick = nick;
        data.auther_avatar = avatar;
        data.desc = title;
        data.time = "" + start_time;
        data.vid = vid;
        data.vimgUrl = vimgurl;
        // Integer.parseInt throws NumberFormatException for both null and non-numeric text, so "2"
        // gives vtype 2 while null or "x" leaves the VideoData default in place.
        try {
            data.vtype = Integer.parseInt(vtype);
        } catch (NumberFormatException ignored) {
        }
        data.okCnt = ok_cnt;
        data.liveCnt = watched_population;
        // Double.parseDouble throws NullPointerException on null, unlike Integer.parseInt, so both
        // exceptions are caught; "12.5" gives 12.5, while null or "abc" leaves reward unchanged.
        try {
            data.reward = Double.parseDouble(reward);
        } catch (NullPointerException | NumberFormatException ignored) {
        }
        data.need_psw = 0;
        return data;
    }

    @Override
    public String toString() {
        return "MultiTaskVideoInfo{" +
                "vid=" + vid +
                ", duration=" + duration +
                ", vimgurl='" + vimgurl + '\'' +
                ", title='" + title + '\'' +
                ", watched_population=" + watched_population +
                ", video_status='" + video_status + '\'' +
                ", audit_time='" + start_time + '\'' +
                ", user_id=" + user_id +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", verify='" + verify + '\'' +
                ", auth_desc='" + auth_desc + '\'' +
                ", paid_price='" + paid_price + '\'' +
                ", free_num=" + free_num +
                ", ok_cnt=" + ok_cnt +
                ", rank=" + rank +
                ", reward=" + reward +
                ", vtype='" + vtype + '\'' +
                '}';
    }
}
