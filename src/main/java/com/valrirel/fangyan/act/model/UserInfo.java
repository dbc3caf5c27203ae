/*
 * Profile data for one user: display fields, video, fans and focus counts, an income as a double,
 * and nested TicketIncome, TaskUserDetail and RichLevelData objects. toString lists every field in
 * one line.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.core.paymodel.RichLevelData;

public class UserInfo {
    public String avatar;
    public String nick;
    public String signature;
    //已认证
    public String auth_status;
    public String user_id;
    public int video_total;
    public int fans;
    public int focus;
    public TicketIncome virtualcoin_income;
    public double income;
    public TaskUserDetail task_user_detail;
    public RichLevelData rich_level;

    /**
     * Nested objects print through their own toString, so virtualcoin_income shows as
     * TicketIncome:{...}; a null nested field prints as null.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "income=" + income +
                ", focus=" + focus +
                ", fans=" + fans +
                ", avatar='" + avatar + '\'' +
                ", nick='" + nick + '\'' +
                ", signature='" + signature + '\'' +
                ", auth_status='" + auth_status + '\'' +
                ", user_id='" + user_id + '\'' +
                ", video_total=" + video_total +
                ", virtualcoin_income=" + virtualcoin_income +
                ", task_user_detail=" + task_user_detail +
                ", rich_level=" + rich_level +
                '}';
    }
}
