/*
 * Plain data holder for one ranked user, with id, nickname, avatar and award level, value and
 * name.
 */
package com.valrirel.fangyan.act.model;

public class LevelUser {
    public int user_id;
    public String user_nick;
    public String user_avatar;
    public int award_level;
    public String award;
    public String award_value;
    public String award_name;
}
