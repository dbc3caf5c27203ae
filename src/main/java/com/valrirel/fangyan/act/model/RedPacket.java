/*
 * Holds an avatar, a nick and a bonus amount as a double.
 */
package com.valrirel.fangyan.act.model;

public class RedPacket {
    public String avatar;
    public String nick;
    public double bonus;
}
