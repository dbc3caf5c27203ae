/*
 * One search hit: user id, avatar, auth status and content as strings, plus fans and focus counts.
 */
package com.valrirel.fangyan.act.model;

public class SearchAnchor {
    public String user_id;
    public String avatar;
    public String auth_status;
    public String content;
    public int fans;
    public int focus;
}
