/*
 * Plain holder of one anchor's user id, nick, avatar, verify value and auth text.
 */
package com.valrirel.fangyan.act.model;

/**
 * 录播任务 anchor
 */
public class AmVodTaskAnchor {
    public String user_id;
    public String nick;
    public String avatar;
    public String verify;
    public String auth_desc;
}
