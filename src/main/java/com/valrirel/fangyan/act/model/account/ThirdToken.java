/*
 * Holds the rongyun token string, which UserAccount persists on its own.
 */
package com.valrirel.fangyan.act.model.account;

public class ThirdToken {
    public String rongyun;//融云的token
}
