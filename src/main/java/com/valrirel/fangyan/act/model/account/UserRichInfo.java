/*
 * Holds a user's id, alias and numeric level, carried by UserRichInfoResult.
 */
package com.valrirel.fangyan.act.model.account;

public class UserRichInfo {
    public String user_id;
    public String alias;
    public int level;
}
