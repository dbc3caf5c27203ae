/*
 * Holds two integer switch values, pay and encryption.
 */
package com.valrirel.fangyan.act.model;

public class SwitchData {
    public int pay;
    public int encryption;
}
