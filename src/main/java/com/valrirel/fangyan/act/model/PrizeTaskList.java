/*
 * One prize task row: id, title, logo, an is_new flag, and money, days-left and status kept as
 * strings.
 */
package com.valrirel.fangyan.act.model;

public class PrizeTaskList {
    public int id;
    public String title;
    public String logo;
    public boolean is_new;
    public String money;
    public String acc_curr;
    public String abst;
    public String left_days;
    public String status;
}
