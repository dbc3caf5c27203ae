/*
 * Serializable holder for a receiver's profile fields, an auth text and curr_price as a float.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class RecordTaskReceiver implements Serializable {

    public String uid;
    public String nick;
    public String avatar;
    public int vaccount;
    public String auth_desc;
    public float curr_price;
}
