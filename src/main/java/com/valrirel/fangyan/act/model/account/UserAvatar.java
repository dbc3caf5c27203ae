/*
 * Carries an avatar url and, by extending BaseResult, its own status fields too; it is nested as
 * data in UserAvatarResult.
 */
package com.valrirel.fangyan.act.model.account;

public class UserAvatar  extends BaseResult{
    public String url;
}
