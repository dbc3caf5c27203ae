package com.valrirel.fangyan.act.model;

import java.util.List;

/**
 * Full task description. status and join_type arrive as strings, so compare them as text.
 */
public class TaskDetails {

    public int id;
    public int cate_id;
    public String title;
    public String abst;
    public String desc;
    public String logo;
    public String recomd_img;
    public String award;
    public String award_attr;
    public String award_rules;

    public int is_recomd;
    public int acc_work;
    //比例分成时，当前用户比例
    public String acc_curr;

    /**
     * beg_time and end_time bound the task window as long values.
     */
    public long beg_time;
    public long end_time;
    /**
     * Running：进行中 end：已结束 wait：即将开始'
     * 描述状态；1未开始，2已开始，3已结束，4暂停
     */
    public String status;
    /**
     * 参与任务的类型 open: 公开 recomd:推荐 level_1:智能普通 level_2:高级 level_3:筛选指定用户
     */
    public String join_type;
    /**
     * level_3 用户列表，含普通、高级普通 、指定 用户
     */
    public List<LevelUser> level_3_users;
    public long create_time;

    //任务范围，None:不限制 City:指定城市
    public String addr_range;


}
