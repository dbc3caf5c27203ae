/*
 * Builds one sample task and one sample video when the class first loads, and hands them out
 * through getters. The getters patch a few fields on each call and return the same instances.
 * Every caller therefore shares one object, and a later call changes what earlier callers hold.
 * getTestNick and getTestAvatar supply the fixed strings used by both samples.
 */
package com.valrirel.fangyan.core.util;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.data.TaskDetailData;
import com.valrirel.fangyan.http.data.VideoData;

import java.util.Date;

public class TestUtil {
    private static final TaskDetailData testTaskDetail;
    private static final VideoData testVideo;

    static {
        testTaskDetail = new TaskDetailData();
        testTaskDetail.taskId = "test_task_id";
        testTaskDetail.userId = "test_task_publisher_uid";
        testTaskDetail.nick = getTestNick();
        testTaskDetail.avatar = getTestAvatar();
        testTaskDetail.type = "live";
        testTaskDetail.latitude = "-1";
        testTaskDetail.longitude = "-1";
        testTaskDetail.description = "测试task的描述信息描述信息";
        testTaskDetail.status = "test_task_status";
        testTaskDetail.reward = 100;
        testTaskDetail.expire = 0;
        // Read once when the class initializes, so a userId set later is not reflected here or in
        // testVideo.auther.
        testTaskDetail.accUserId = AppGlobalInfor.sInfor.userId;
        testTaskDetail.accAvator = getTestAvatar();
        testTaskDetail.accUserStar = "5";
        testTaskDetail.accMax = "10";
        testTaskDetail.accCurr = "1";
        testTaskDetail.liveId = "1432638035723629";
        testTaskDetail.liveUrl = "rtmp://203.0.113.10:1935/online/1432638035723629";
        testTaskDetail.playUrl = "http://203.0.113.10:9002/online.m3u8?url=rtmp%3a%2f%2f203.0.113.10%3a1935%2fonline%2f1432638035723629";

        testVideo = new VideoData();
        testVideo.auther = AppGlobalInfor.sInfor.userId;
        testVideo.avatar = getTestAvatar();
        testVideo.desc = "测试video的描述信息描述信息";
        testVideo.vtype = 0;
        testVideo.vid = "";
        testVideo.vurl = "";
        testVideo.vimgUrl = "";
        testVideo.liveCnt = 10;
        testVideo.okCnt = 10;
    }

    public static String getTestNick(){
        return "123";
    }

    public static String getTestAvatar(){
        return "456";
    }

    /**
     * isLive picks type live or vod, and expire is reset to the current Unix time in seconds plus
     * 3600, so the returned task always expires one hour after this call.
     */
    public static TaskDetailData getTestTaskDetail(boolean isLive){
        testTaskDetail.type = isLive ? "live" : "vod";
        testTaskDetail.expire = (int)(new Date().getTime()/1000) + 3600;
        return testTaskDetail;
    }

    /**
     * Only the living flag changes per call, through setLiving on the shared instance.
     */
    public static VideoData getTestVideo(boolean isLiving){
        testVideo.setLiving(isLiving);
        return testVideo;
    }
}
