package com.valrirel.fangyan.act.model;

/**
 * 录播任务 video info
 */
public class AmVodTaskVideoInfo {
    /**
     * 用户id
     */
    public String user_id;
    /**
     * 用户认证标示 0，没有认证，1，身份证，2，职业认证
     */
    public String verify;
    /**
     * 用户头像
     */
    public String avatar;

    /**
     *视频审核通过时间
     */
    public long audit_time;

    /**
     *用户昵称
     */
    public String nick;
    /**
     * 0 未审核， 1 审核中，2 审核通过，3，违规，4 私人，5 待审核
     */
    public String video_status;
    /**
     * 用户认证信息
     */
    public String auth_desc;
    /**
     * 观看人数
     */
    public int watched_population;
    /**
     * 视频id
     */
    public String vid;
    /**
     * 视频时间长度 秒
     */
    public int duration;
    /**
     * 视频标题
     */
    public String title;
    /**
     * 视频封面
     */
    public String vimgurl;
}
