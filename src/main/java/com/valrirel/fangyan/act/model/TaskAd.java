/*
 * Holds string fields title, vid, task_id, vtype, img and type.
 */
package com.valrirel.fangyan.act.model;

public class TaskAd {
    public String title;
    public String vid;
    public String task_id;
    public String vtype;
    public String img;
    public String type;
}
