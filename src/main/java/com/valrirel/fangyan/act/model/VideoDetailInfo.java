/*
 * Detail record for one video. toVideoData copies it field by field into a new VideoData. The
 * static createDurationStr helpers turn a count of seconds into an hours, minutes and seconds
 * label; the String overload parses its input with a fallback of 0, then defers to the int
 * overload.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.core.util.NumberUtil;
import com.valrirel.fangyan.http.data.VideoData;

public class VideoDetailInfo {

    public String vid;
    public int okcnt;
    /**
     * 0 "关注"  1 "公开"
     */
    public int vpublic;
    public int isaudit;
    public String owner;

    public String auther;
    public double reward;
    /**
     * 视频拍摄时间
     */
    public String create_time;
    /**
     * 视频录制时间秒
     */
    public long create_time2;
    public String desc;
    public String addr;
    public String auther_nick;
    public String auther_avatar;
    public String nick;
    public String avatar;
    /**
     * 视频时长
     */
    public int duration;
    /**
     * 视频开始时间
     */
    public long vstart;
    //vod url
    public String vurl;
    //img url
    public String vimgurl;
    public String lable_id;
    public String longitude;
    /**
     * 打赏金额
     */
    public String price;
    /**
     * base32 编码.
     * base32(36,1): zw
     * base32(21,1): zp
     */
    public String geohash;
    //视频类型，1直播，2短视频,3多刊拼接直播
    public int vtype;
    /**
     * 试听状态，0 无，1 有
     */
    public int lock_status;
    /**
     * 暂时无字段，本地生成
     */
    public int cnt;
    /**
     * 是否需要密码
     */
    public int need_passwd;
    /**
     * Lists most fields but leaves out vtype, lock_status, cnt and need_passwd; vid is printed
     * without quotes.
     */
    @Override
    public String toString() {
        return "VideoDetailInfo{" +
                "vid=" + vid +
                ", okcnt=" + okcnt +
                ", vpublic=" + vpublic +
                ", isaudit=" + isaudit +
                ", owner='" + owner + '\'' +
                ", auther='" + auther + '\'' +
                ", reward=" + reward +
                ", create_time='" + create_time + '\'' +
                ", create_time2=" + create_time2 +
                ", desc='" + desc + '\'' +
                ", addr='" + addr + '\'' +
                ", auther_nick='" + auther_nick + '\'' +
                ", auther_avatar='" + auther_avatar + '\'' +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", duration=" + duration +
                ", vstart=" + vstart +
                ", vurl='" + vurl + '\'' +
                ", vimgurl='" + vimgurl + '\'' +
                ", lable_id='" + lable_id + '\'' +
                ", longitude='" + longitude + '\'' +
                ", price='" + price + '\'' +
                ", geohash='" + geohash + '\'' +
                '}';
    }

    /**
     * Builds a new VideoData on each call: cnt goes to liveCnt, create_time to time, and the
     * string price is parsed to a double. duration, create_time2, geohash, longitude, lable_id and
     * lock_status are not copied.
     */
    public VideoData toVideoData() {
        VideoData videoData = new VideoData();
        videoData.addr = addr;
        videoData.owner = owner;
        videoData.nick = nick;
        videoData.avatar = avatar;
        videoData.auther = auther;
        videoData.auther_nick = auther_nick;
        videoData.auther_avatar = auther_avatar;
        videoData.desc = desc;
        videoData.time = create_time;
        videoData.vstart = vstart;
        videoData.vid = vid;
        videoData.vimgUrl = vimgurl;
        videoData.vurl = vurl;
        videoData.vtype = vtype;
        videoData.okCnt = okcnt;
        videoData.liveCnt = cnt;
        videoData.reward = reward;
        videoData.time = create_time;
        videoData.vpublic = vpublic;
        videoData.isAudit = isaudit;
        videoData.need_psw = need_passwd;
        videoData.price = NumberUtil.toDouble(price, 0D);
        return videoData;

    }

    /**
     * Parses dur with a fallback of 0 and formats the result, so "3725" gives "1小时2分05秒".
     */
    public static String createDurationStr(String dur) {
        int duration=  NumberUtil.toInt(dur, 0);
        return createDurationStr(duration);
    }

    /**
     * 时间格式 xx小时xx分xx秒
     * @param duration
     * @return
     */
    public static String createDurationStr(int duration) {
        // Whole hours come first; minutes are taken from what remains after removing them, and
        // seconds are duration modulo 60. For 3725: 1 hour, 125/60 = 2 minutes, 5 seconds.
        int hour = duration / 3600;
        int minute = (duration - hour * 60 * 60) / 60;
        int second = (duration % 60) % 60;
        StringBuilder stringBuilder = new StringBuilder();
        // Zero hours or minutes are left out entirely, so 65 gives "1分05秒" and 5 gives "05秒".
        if(hour > 0) {
            stringBuilder.append(String.format("%d", hour));
            stringBuilder.append("小时");
        }
        if(minute > 0) {
            stringBuilder.append(String.format("%d", minute));
            stringBuilder.append("分");
        }
        // Seconds are always printed, padded to two digits below 10, so 0 gives "00秒" and 3600
        // gives "1小时00秒".
        if(second >9) {
            stringBuilder.append(String.valueOf(second));
        } else {
            stringBuilder.append(String.format("0%d", second));
        }
        stringBuilder.append("秒");
        return stringBuilder.toString();
    }
}
