/*
 * Serializable anchor entry whose fields are all strings: id, avatar, nick, two description texts,
 * price, image, verify and online values.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class WaitAppointmentAnchor
        implements Serializable {
    public String user_id;
    public String avatar;
    public String nick;
    /**
     * 认证信息
     */
    public String desc;
    public String auth_desc;
    /**
     * 价格
     */
    public String price;
    public String img;
    public String verify;
    public String online;

}
