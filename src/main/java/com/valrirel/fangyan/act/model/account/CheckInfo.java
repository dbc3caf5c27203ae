/*
 * Holds one type string, carried as data by CheckInfoResult.
 */
package com.valrirel.fangyan.act.model.account;

public class CheckInfo {
    public String type;
}
