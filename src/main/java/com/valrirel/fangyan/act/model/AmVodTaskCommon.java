package com.valrirel.fangyan.act.model;

/**
 * 录播任务 common 信息
 * 任务信息
 */
public class AmVodTaskCommon {

    /**
     * 总价格，单位分
     */
    public String total_price;

    /**
     * 剩余赠送次数
     */
    public String free_num;

    /**
     * 已经支付过的金额
     */
    public String paid_price;

    /**
     * 1、进行中，2、已取消 3、已结束
     */
    public String status;

    /**
     * 任务类型，0、定时任务，1、循环任务
     */
    public String task_type;

    /**
     * 任务描述
     */
    public String task_desc;

    /**
     * 用户昵称
     */
    public String nick;

    /**
     * 用户头像
     */
    public String avatar;

    /**
     * 用户认证标识 0，没有认证，1，身份证，2，职业认证
     */
    public String verify;

    /**
     * 用户id
     */
    public String user_id;

    /**
     * 任务时长，分钟
     */
    public String task_duration;
}
