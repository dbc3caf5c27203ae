/*
 * Map entry for a video, with coordinates, reward, and pay and lock state, which toVideoData turns
 * into a VideoData.
 */
package com.valrirel.fangyan.act.model.map;

import com.valrirel.fangyan.act.model.PayStatus;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.ZegoPlayerInfo;

public class MapVideoModel {
    public String vid;
    public String title;
    public int vtype;
    public int okcnt;
    public int cnt;
    public float reward;
    public ZegoPlayerInfo player_info;
    public String addr;
    public String halou;
    public String imgurl;

    public String create_time;

    public double latitude;
    public double longitude;

    /**
     * 需要此口令
     */
    public int need_pwd;

    public int lock_status;
    public int need_passwd;
    public PayStatus pay_status;

    /**
     * Copies eleven fields, renaming title to desc, cnt to liveCnt, okcnt to okCnt, need_passwd to
     * need_psw and create_time to time; the coordinates, halou, imgurl, lock_status and need_pwd
     * are not carried over.
     */
    public VideoData toVideoData(){
        VideoData videoData=new VideoData();
        videoData.desc=title;
        videoData.vid=vid;
        videoData.vtype=vtype;
        videoData.okCnt=okcnt;
        videoData.liveCnt=cnt;
        videoData.reward=reward;
        videoData.pay_status=pay_status;
        videoData.player_info=player_info;
        videoData.need_psw=need_passwd;
        videoData.time=create_time;
        videoData.addr=addr;
        return videoData;
    }


}
