/*
 * Per-user task summary: description, ids, price as a string, and order counts beside durations in
 * seconds, each split into total and done.
 */
package com.valrirel.fangyan.act.model;

public class TaskUserDetail {

    public String desc;
    public String user_id;
    public String verify_type;

    public String price;
    //总点蓝单数
    public int total_cnt;
    //总时长（秒）
    public int total_unit_cnt;
    //完成点蓝单数
    public int done_cnt;
    //完成时长（秒）
    public int done_unit_cnt;
    public String auth_desc;
}
